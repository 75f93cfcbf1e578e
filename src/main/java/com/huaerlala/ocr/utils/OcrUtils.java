/*
 * get and the setters build a request; exec copies the path and listener and starts a new thread
 * per call. That thread checks the file, runs Tesseract on it and hands text or an error to
 * deliver, which posts one callback to the main looper through the handler made in the
 * constructor. Several exec calls run side by side, each with its own Tesseract.
 */
package com.huaerlala.ocr.utils;

import android.content.Context;
import android.os.Handler;

import com.huaerlala.ocr.interfaces.OcrListener;

import net.sourceforge.tess4j.Tesseract;

import java.io.File;

/**
 * Recognises the text of a picture file, off the main thread, and reports it to an
 * {@link OcrListener} on the main thread:
 * {@code OcrUtils.get(context, path).setFilePath(path).setOcrListener(listener).exec();}
 * <p>
 * Recognition is done by Tesseract (tess4j over the system's libtesseract) in Simplified Chinese
 * and English, with the language data installed under {@link #TESSDATA_PATH}.
 */
public class OcrUtils {

    /** Tesseract's language data; it must be set before any call, or the native code crashes. */
    private static final String TESSDATA_PATH = "/usr/share/tesseract-ocr/5/tessdata";
    private static final String LANGUAGE = "chi_sim+eng";

    /**
     * Bound to the main looper of the context, so callbacks run on the main thread whatever thread
     * calls exec.
     */
    private final Handler mainHandler;
    private String filePath;
    private OcrListener ocrListener;

    private OcrUtils(Context context, String filePath) {
        this.mainHandler = new Handler(context.getMainLooper());
        this.filePath = filePath;
    }

    public static OcrUtils get(Context context, String filePath) {
        return new OcrUtils(context, filePath);
    }

    public OcrUtils setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public OcrUtils setOcrListener(OcrListener ocrListener) {
        this.ocrListener = ocrListener;
        return this;
    }

    /**
     * Starts recognition on a background thread. A missing or empty file, or one that is not a
     * picture, is reported through ocrError.
     */
    public void exec() {
        // Copies are taken now, so setter calls made after exec do not change a recognition that
        // is running.
        final String path = filePath;
        final OcrListener listener = ocrListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String text = null;
                String error = null;
                File file = path == null ? null : new File(path);
                // A null path, a directory or a zero-length file is reported as an error without
                // calling Tesseract.
                if (file == null || !file.isFile() || file.length() == 0) {
                    error = "No picture at " + path;
                } else {
                    try {
                        Tesseract tesseract = new Tesseract();
                        tesseract.setDatapath(TESSDATA_PATH);
                        tesseract.setLanguage(LANGUAGE);
                        // trim strips surrounding white space, so output of only blank lines
                        // becomes "".
                        text = tesseract.doOCR(file).trim();
                    } catch (Exception e) {
                        // Some exceptions carry no message; toString then gives at least the
                        // exception class.
                        error = e.getMessage() == null ? e.toString() : e.getMessage();
                    }
                }
                deliver(listener, text, error);
            }
        }, "OcrUtils").start();
    }

    private void deliver(final OcrListener listener, final String text, final String error) {
        // Without a listener the result is dropped.
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.ocrError(error);
                } else {
                    listener.ocrSuccess(text);
                }
            }
        });
    }
}
