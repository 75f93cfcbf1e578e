/*
 * setUp registers and signs in a phone account, opens the "mine" tab and keeps its access token,
 * so TestAccounts.profile can read the account as the server holds it. It waits until the tab has
 * cached its profile, then opens PersonalInfoFm. The tests cover three edits. The nickname dialog
 * refuses empty and emoji names before saving. A picked picture goes through a simulated crop and
 * is read back from the server's file store. The gender sheet switches to the other value. png()
 * writes solid-colour images for the picker and crop results; text() reads a TextView.
 */
package com.hotel.ddms.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.fragments.ChangeSexFm;
import com.hotel.ddms.fragments.PersonalInfoFm;
import com.hotel.ddms.host.Host;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing the avatar, the nickname and the gender: from the "mine" tab's profile header to
 * the profile screen, with the server and the header kept in step.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {
    private ApiServer server;
    private MainGroupActivity main;
    private PersonalInfoFm info;
    /**
     * Used to check the server's copy of the profile apart from what the screens show.
     */
    private String token;

    @Before
    public void setUp() {
        server = Host.server();
        Host.signIn(TestAccounts.registerPhone("info1234"), "info1234");
        main = Screens.openMine();
        token = PreferencesUtils.getString(main, "access_token");
        // The profile screen draws what the "mine" tab has loaded.
        Host.waitFor(() -> !PreferencesUtils.getString(main, "cache_mine", "").isEmpty());
        main.findViewById(R.id.user_info_ll).performClick();
        info = Screens.top(PersonalInfoFm.class);
    }

    @Test
    public void aNewNicknameIsSavedAndShownOnBothScreens() {
        assertEquals(TestAccounts.profile(token).get("userNickname").getAsString(), text(info.getView(), R.id.nick_name_tv));
        info.getView().findViewById(R.id.update_nickname_rl).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText field = (EditText) dialog.getCustomView().findViewById(R.id.nick_name_et);
        // The dialog opens filled with the nickname currently shown.
        assertEquals(text(info.getView(), R.id.nick_name_tv), field.getText().toString());

        field.setText("");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(main.getString(R.string.nickname_non_empty), ShadowToast.getTextOfLatestToast());
        // The escaped surrogate pair is one character outside the Basic Multilingual Plane; it
        // triggers nickname_has_emoji and leaves the dialog open for another try.
        field.setText("Lake \uD83D\uDE00");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(main.getString(R.string.nickname_has_emoji), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        field.setText("Lake Walker");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // A valid name closes the dialog at once; the toast waited for below marks the end of the
        // save.
        assertFalse(dialog.isShowing());
        Host.waitFor(() -> main.getString(R.string.update_suceess).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("Lake Walker", TestAccounts.profile(token).get("userNickname").getAsString());
        assertEquals("Lake Walker", text(info.getView(), R.id.nick_name_tv));
        // Both screens show the new name; the tab's view is found under tab4_fm because the id is
        // shared.
        assertEquals("Lake Walker", text(main.findViewById(R.id.tab4_fm), R.id.nick_name_tv));
    }

    @Test
    public void aPickedPictureIsCroppedSquareAndUploadedAsTheAvatar() throws IOException {
        // Granted beforehand, so tapping the row goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        info.getView().findViewById(R.id.update_head_img_rl).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        // The picker is asked for a single picture.
        assertEquals(1, picker.intent.getIntExtra("max_select_count", 0));
        // 300 by 200, not square, so the flow must go on to the crop step.
        File picked = png(new File(main.getCacheDir(), "picked.png"), 300, 200, Color.RED);
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(picked.getPath()))));

        // The crop screen (a library's) answers with the square it wrote to the output asked for.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 200 by 200 square at the output the crop intent asked for, then answers as the
        // crop screen would.
        png(new File(output.getPath()), 200, 200, Color.RED);
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

        // The upload is done once the profile holds a non-empty photo URL.
        Host.waitFor(() -> !TestAccounts.profile(token).get("userProfilePhoto").getAsString().isEmpty());
        String photo = TestAccounts.profile(token).get("userProfilePhoto").getAsString();
        // The photo URL is server.url() plus "files/" plus the stored name; cutting off that
        // prefix leaves the name getFile takes.
        byte[] stored = server.getFile(photo.substring((server.url() + "files/").length()));
        assertNotNull(stored);
        Bitmap avatar = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The stored avatar is 512 by 512, not the 200 by 200 of the cropped file.
        assertEquals(512, avatar.getWidth());
        assertEquals(512, avatar.getHeight());
        Host.waitFor(() -> main.getString(R.string.update_suceess).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void choosingAGenderSavesItAtOnceAndClosesTheSheet() {
        info.getView().findViewById(R.id.update_sex_rl).performClick();
        ChangeSexFm sheet = Screens.top(ChangeSexFm.class);
        String before = TestAccounts.profile(token).get("userGender").getAsString();
        // Chooses the opposite of the current value so the change always shows; for example,
        // "female" before means tapping male.
        String choice = "female".equals(before) ? "male" : "female";
        sheet.getView().findViewById("female".equals(choice) ? R.id.select_female_tv : R.id.select_male_tv).performClick();
        // Tapping a choice saves it with no confirm step, and the sheet removes itself.
        Host.waitFor(() -> !sheet.isAdded());

        assertEquals(choice, TestAccounts.profile(token).get("userGender").getAsString());
        assertEquals(main.getString("female".equals(choice) ? R.string.female : R.string.male), text(info.getView(), R.id.show_sex_tv));
        assertEquals(main.getString(R.string.update_suceess), ShadowToast.getTextOfLatestToast());
        // With the sheet gone, the profile screen is the current fragment again.
        assertSame(info, AppFragmentManager.getAppManager().currentFragment());
    }

    private static File png(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Creates the folder first, since an output path such as the crop's may not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect on the image.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
