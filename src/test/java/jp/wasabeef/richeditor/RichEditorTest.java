/*
 * Drives the stamp editor and the rich text editor together. openText taps a row, opens the
 * RichEditorActivity it asked for and keeps that request in asked; the test then changes the page
 * through EditorPage or the dictation and camera controls. done presses the menu control and hands
 * the activity's result back against the same request, so each done must follow its own openText.
 * The assertions then read the stamp editor's rows: the block texts and the types string.
 */
package jp.wasabeef.richeditor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.hotel.ddms.R;
import com.hotel.ddms.host.Host;
import com.hotel.ddms.models.StampGroupModel;
import com.hotel.ddms.stamps.compose.Editor;
import com.hotel.ddms.stamps.compose.Screens;
import com.huaerlala.ocr.activitys.CameraActivity;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import jp.wasabeef.richeditor.activitys.RichEditorActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A text block of a stamp is written in the rich text editor, by typing, by
 * dictation or from a photo of text, and goes back into the stamp below the row it was asked
 * for. The editor's page is played by {@link EditorPage}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorPage.class)
public class RichEditorTest {
    @Rule
    public final Screens screens = new Screens();

    /**
     * Set by openText and read by done, which replays the rich editor's result against this
     * request.
     */
    private ShadowActivity.IntentForResult asked;

    /** Taps a view of an editor row that opens the rich editor, and opens it. */
    private RichEditorActivity openText(Editor editor, int row, int viewId) {
        editor.tap(row, viewId);
        // getNextStartedActivityForResult takes the recorded start off the list; the tap must
        // start an activity for result, or the next line fails.
        asked = shadowOf(editor.activity).getNextStartedActivityForResult();
        assertEquals(RichEditorActivity.class.getName(), asked.intent.getComponent().getClassName());
        RichEditorActivity rich = screens.open(RichEditorActivity.class, asked.intent);
        Host.idleFor(600);
        return rich;
    }

    private static WebView page(RichEditorActivity rich) {
        return (WebView) rich.findViewById(jp.wasabeef.richeditor.R.id.editor);
    }

    /** "Done": the text goes back to the stamp editor. */
    private void done(Editor editor, RichEditorActivity rich) {
        Host.idleFor(100);
        // common_menu is the Done control; isFinishing shows that it called finish.
        rich.findViewById(jp.wasabeef.richeditor.R.id.common_menu).performClick();
        assertTrue(rich.isFinishing());
        // Robolectric does not pass results between activities by itself, so the rich editor's
        // result code and intent are handed to the stamp editor here, matched to the original
        // request.
        shadowOf(editor.activity).receiveResult(asked.intent, shadowOf(rich).getResultCode(), shadowOf(rich).getResultIntent());
    }

    private static void click(RichEditorActivity rich, int id) {
        rich.findViewById(id).performClick();
        Host.idleFor(100);
    }

    @Test
    public void typedTextBecomesABlockBelowTheRowAndEmptyingItTakesItOut() {
        Editor editor = Editor.open(screens, Screens.picture("text.jpg"));
        RichEditorActivity rich = openText(editor, 2, R.id.add_text_ll);
        // Row 2 was tapped and the new block goes below it, so the requested position is 3.
        assertEquals(3, asked.intent.getIntExtra("position", 0));
        EditorPage.type(page(rich), "<div>Morning mist over the lake</div>");
        done(editor, rich);
        // Compared with 04236, which the string returns to once the block is emptied, a 1 appears
        // at index 3, the requested position.
        assertEquals("042136", editor.types());
        StampGroupModel text = editor.data().get(3);
        // The block keeps the text without markup and, separately, the html with its tags.
        assertEquals("Morning mist over the lake", text.getStampTextModel().getBlockText());
        assertEquals("<div>Morning mist over the lake</div>", text.getStampTextModel().getHtmlContent());

        // tapping the block opens it again with its text; emptied, the block goes
        rich = openText(editor, 3, R.id.context_rl);
        // Tapping an existing block asks with addOrUpdate 2, and its html is loaded back into the
        // page through setHtml.
        assertEquals(2, asked.intent.getIntExtra("addOrUpdate", 0));
        assertEquals("<div>Morning mist over the lake</div>", EditorPage.content(page(rich)));
        EditorPage.type(page(rich), "");
        done(editor, rich);
        // An emptied block is removed, so the types string is back to 04236.
        assertEquals("04236", editor.types());
    }

    @Test
    public void dictationIsWrittenInTheChosenStyle() {
        Editor editor = Editor.open(screens, Screens.picture("voice.jpg"));
        RichEditorActivity rich = openText(editor, 1, R.id.add_text_ll);
        // The style panel is opened and bold chosen before dictating, so the dictated words are
        // written in bold.
        click(rich, jp.wasabeef.richeditor.R.id.stamp_edit_text_style_rl);
        click(rich, jp.wasabeef.richeditor.R.id.bold_ibt);
        // The two segments join into 湖边的早晨 under the same first-candidate rule that JsonParserTest
        // checks.
        SpeechRecognizer.setTestResult("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":["
                + "{\"bg\":0,\"cw\":[{\"sc\":0.0,\"w\":\"湖边\"}]},{\"bg\":0,\"cw\":[{\"sc\":0.0,\"w\":\"的早晨\"}]}]}");
        rich.findViewById(jp.wasabeef.richeditor.R.id.stamp_edit_text_voice_rl).performClick();
        // The voice panel shows as soon as the control is clicked, before the looper runs; after
        // the idle it is gone again.
        assertEquals(View.VISIBLE, rich.findViewById(jp.wasabeef.richeditor.R.id.voice_rl).getVisibility());
        Host.idleFor(200);
        // the words are in, bold; the toolbar is back
        assertTrue(EditorPage.content(page(rich)), EditorPage.content(page(rich)).contains("<b>湖边的早晨</b>"));
        assertEquals(View.GONE, rich.findViewById(jp.wasabeef.richeditor.R.id.voice_rl).getVisibility());
        done(editor, rich);
        assertEquals("湖边的早晨", editor.data().get(2).getStampTextModel().getBlockText());
        // Row 1 was tapped, so the block sits at index 2 and the 1 appears there: 04236 becomes
        // 041236.
        assertEquals("041236", editor.types());
    }

    /** A camera app is on the phone. */
    private static void cameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Registers one app for ACTION_IMAGE_CAPTURE, so package manager queries for a camera find
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The camera screen the editor asked for, and the file it is to leave its picture in. */
    private static ShadowActivity.IntentForResult camera(RichEditorActivity rich) {
        // The recognition control must start CameraActivity for result; the returned request
        // carries the output file path.
        click(rich, jp.wasabeef.richeditor.R.id.stamp_edit_text_recognition_rl);
        ShadowActivity.IntentForResult shot = shadowOf(rich).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), shot.intent.getComponent().getClassName());
        return shot;
    }

    /** Runs the main looper until recognition (Tesseract, slow on its first call) has answered. */
    private static void recognised(Callable<Boolean> condition) {
        // An AssertionError from any of the first four calls to Host.waitFor is taken as
        // recognition still running; a failure on the fifth call fails the test.
        for (int i = 0; i < 4; i++) {
            try {
                Host.waitFor(condition);
                return;
            } catch (AssertionError stillRunning) {
                // keep waiting, up to 80 s
            }
        }
        Host.waitFor(condition);
    }

    @Test
    public void theTextOnAPhotoIsRecognisedIntoTheBlock() throws IOException {
        cameraApp();
        Editor editor = Editor.open(screens, Screens.picture("ocr.jpg"));
        RichEditorActivity rich = openText(editor, 2, R.id.add_text_ll);
        ShadowActivity.IntentForResult shot = camera(rich);
        File photo = new File(shot.intent.getStringExtra("outputFilePath"));
        BufferedImage image = new BufferedImage(640, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 48));
        g.drawString("Lake View 2019", 20, 80);
        g.dispose();
        // the camera leaves a JPEG
        assertTrue(ImageIO.write(image, "jpg", photo));

        // RESULT_OK with null data: the picture is passed through the file named in
        // outputFilePath, not through the intent.
        shadowOf(rich).receiveResult(shot.intent, Activity.RESULT_OK, null);
        WebView page = page(rich);
        // page is held in a local variable so the lambda can read it while the looper runs.
        recognised(() -> EditorPage.content(page).contains("Lake View 2019"));
        // the photo is not kept
        assertFalse(photo.exists());
        done(editor, rich);
        // Row 2 was tapped, so the recognised block is at index 3.
        assertEquals("Lake View 2019", editor.data().get(3).getStampTextModel().getBlockText());
    }

    @Test
    public void aPhotoWithoutTextAddsNothing() {
        cameraApp();
        Editor editor = Editor.open(screens, Screens.picture("blank.jpg"));
        RichEditorActivity rich = openText(editor, 2, R.id.add_text_ll);
        ShadowActivity.IntentForResult shot = camera(rich);
        // the camera came back without a picture
        shadowOf(rich).receiveResult(shot.intent, Activity.RESULT_OK, null);
        recognised(() -> rich.getString(jp.wasabeef.richeditor.R.string.no_text).equals(ShadowToast.getTextOfLatestToast()));
        done(editor, rich);
        // The types string is unchanged, so no block was added.
        assertEquals("04236", editor.types());
    }

    @Test
    public void moreThan5000CharactersAreNotKept() {
        Editor editor = Editor.open(screens, Screens.picture("long.jpg"));
        RichEditorActivity rich = openText(editor, 2, R.id.add_text_ll);
        // The short text is accepted first, so there is a last accepted version to go back to.
        EditorPage.type(page(rich), "<div>Short and kept</div>");
        Host.idleFor(100);
        StringBuilder longText = new StringBuilder("<div>");
        // "<div>" is 5 characters and each "lake " adds 5, so the loop stops after 1019 appends at
        // length 5100; with "</div>" the html is 5106 characters and the text inside is about
        // 5094. Both are over 5000.
        while (longText.length() < 5100) {
            longText.append("lake ");
        }
        EditorPage.type(page(rich), longText.append("</div>").toString());
        Host.idleFor(100);
        assertEquals(rich.getString(jp.wasabeef.richeditor.R.string.max_length_5000), ShadowToast.getTextOfLatestToast());
        // the page is put back to the text last accepted
        assertEquals("<div>Short and kept</div>", EditorPage.content(page(rich)));
        done(editor, rich);
        assertEquals("Short and kept", editor.data().get(3).getStampTextModel().getBlockText());
    }
}
