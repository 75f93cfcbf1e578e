package net.glxn.qrgen.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import net.glxn.qrgen.core.AbstractQRCode;
import net.glxn.qrgen.core.exception.QRGenerationException;
import net.glxn.qrgen.core.image.ImageType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for QRGen's Android module (net.glxn.qrgen:android, not served). The served QRGen core
 * and zxing encode the text; this class draws the matrix as an android.graphics.Bitmap.
 */
public class QRCode extends AbstractQRCode {

    private final String text;

    protected QRCode(String text) {
        this.text = text;
        qrWriter = new QRCodeWriter();
    }

    /**
     * Starts a QR code for the given text (defaults: 125x125, PNG, zxing's default charset).
     */
    public static QRCode from(String text) {
        return new QRCode(text);
    }

    @Override
    public QRCode to(ImageType imageType) {
        super.to(imageType);
        return this;
    }

    @Override
    public QRCode withSize(int width, int height) {
        super.withSize(width, height);
        return this;
    }

    @Override
    public QRCode withCharset(String charset) {
        super.withCharset(charset);
        return this;
    }

    @Override
    public QRCode withErrorCorrection(ErrorCorrectionLevel level) {
        super.withErrorCorrection(level);
        return this;
    }

    /**
     * The code as a mutable bitmap of the set size: black modules on white.
     */
    public Bitmap bitmap() {
        try {
            BitMatrix matrix = createMatrix(text);
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int row = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[row + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException e) {
            throw new QRGenerationException("Failed to create QR image from text due to underlying exception", e);
        }
    }

    @Override
    public File file() {
        try {
            File file = createTempFile();
            writeToFile(file);
            return file;
        } catch (IOException e) {
            throw new QRGenerationException("Failed to create QR image file", e);
        }
    }

    @Override
    public File file(String name) {
        try {
            File file = createTempFile(name);
            writeToFile(file);
            return file;
        } catch (IOException e) {
            throw new QRGenerationException("Failed to create QR image file", e);
        }
    }

    private void writeToFile(File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            writeToStream(out);
        } finally {
            out.close();
        }
    }

    /**
     * Android writes JPEG and PNG only, so GIF and BMP come out as PNG.
     */
    @Override
    protected void writeToStream(OutputStream stream) throws IOException {
        Bitmap.CompressFormat format = imageType == ImageType.JPG
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        bitmap().compress(format, 100, stream);
        stream.flush();
    }
}
