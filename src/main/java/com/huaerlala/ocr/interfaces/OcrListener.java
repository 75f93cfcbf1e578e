package com.huaerlala.ocr.interfaces;

/**
 * Result of a text recognition started by {@link com.huaerlala.ocr.utils.OcrUtils}; called on the
 * main thread.
 */
public interface OcrListener {

    /**
     * The recognised text, lines separated by "\n"; "" when the picture holds none.
     */
    void ocrSuccess(String text);

    /**
     * The picture could not be read or recognised.
     */
    void ocrError(String msg);
}
