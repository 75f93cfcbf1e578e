package net.glxn.qrgen.android;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import net.glxn.qrgen.core.image.ImageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.EnumMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The QR code stand-in draws a bitmap that reads back as the text it was given, in the form the
 * app's QRCodeUtils asks for (UTF-8, JPG, 650x650).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodeTest {

    @Test
    public void bitmapEncodesTheGivenText() throws Exception {
        String text = "https://127.0.0.1/stamp/preview?id=42&name=图记";

        Bitmap bitmap = QRCode.from(text).withCharset("UTF-8").to(ImageType.JPG).withSize(650, 650).bitmap();

        assertEquals(650, bitmap.getWidth());
        assertEquals(650, bitmap.getHeight());
        // QRCodeUtils draws the company logo onto it.
        assertTrue(bitmap.isMutable());
        assertEquals(text, decode(bitmap));
    }

    @Test
    public void differentTextsGiveDifferentCodes() throws Exception {
        assertEquals("uid-1", decode(QRCode.from("uid-1").withSize(300, 300).bitmap()));
        assertEquals("uid-2", decode(QRCode.from("uid-2").withSize(300, 300).bitmap()));
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        Result result = new QRCodeReader().decode(binary, hints);
        return result.getText();
    }
}
