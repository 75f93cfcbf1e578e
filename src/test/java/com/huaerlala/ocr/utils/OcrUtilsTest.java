/*
 * Runs OcrUtils on real image files under Robolectric and checks both its answer and the thread it
 * answers on. Each test writes its input file into a temporary folder. Then run starts recognition
 * through the get, setFilePath, setOcrListener, exec chain and pumps the main looper until the
 * listener has stored a text or an error in the instance fields. The assertions read those fields
 * afterwards, so recognition must call ocrSuccess or ocrError within 60 s.
 */
package com.huaerlala.ocr.utils;

import android.app.Application;
import android.os.Looper;

import com.huaerlala.ocr.interfaces.OcrListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Text recognition of a picture, as the rich text editor runs it after the camera returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OcrUtilsTest {

    /**
     * Gives each test a fresh directory that is deleted after it, so no image file outlives its
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** What the listener got, and whether it ran on the main thread. */
    private String text;
    /**
     * text and error start null in every test, since JUnit makes a new instance per test method;
     * run's wait loop takes both being null to mean no answer yet.
     */
    private String error;
    private boolean onMainThread;

    @Test
    public void recognisesDrawnTextOnMainThread() throws Exception {
        File png = folder.newFile("page.png");
        // A white 640 by 120 canvas with 48-point black text; the baseline at y 80 keeps the
        // glyphs inside the 120 pixel height.
        BufferedImage image = new BufferedImage(640, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 48));
        g.drawString("Hello OCR 2024", 20, 80);
        g.dispose();
        assertTrue(ImageIO.write(image, "png", png));

        run(png.getAbsolutePath());

        assertNull(error);
        // Exact match, so any extra space or line break in the recognised text fails the test.
        assertEquals("Hello OCR 2024", text);
        assertTrue(onMainThread);
    }

    @Test
    public void emptyCameraFileReportsError() throws Exception {
        // The camera stand-in returns without a picture: the temp file stays empty.
        File empty = folder.newFile("camera.jpg");

        // A zero-byte file must end in ocrError, not in an empty success.
        run(empty.getAbsolutePath());

        assertNull(text);
        assertNotNull(error);
        assertTrue(onMainThread);
    }

    private void run(String path) throws InterruptedException {
        OcrUtils.get(RuntimeEnvironment.getApplication(), path)
                .setFilePath(path)
                .setOcrListener(new OcrListener() {
                    @Override
                    public void ocrSuccess(String resultSb) {
                        onMainThread = Looper.myLooper() == Looper.getMainLooper();
                        text = resultSb;
                    }

                    @Override
                    public void ocrError(String msg) {
                        onMainThread = Looper.myLooper() == Looper.getMainLooper();
                        error = msg;
                    }
                })
                .exec();
        // Sleeping gives recognition on other threads time to progress, and idling the main looper
        // runs any callback already posted there; a callback posted to the main thread reaches the
        // fields only through this idle.
        long deadline = System.currentTimeMillis() + 60000;
        while (text == null && error == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("no OCR callback within 60 s", text != null || error != null);
    }
}
