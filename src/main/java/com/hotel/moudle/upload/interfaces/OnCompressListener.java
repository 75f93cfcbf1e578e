/*
 * Callbacks reporting when file compression starts, succeeds with a file, or fails.
 */
package com.hotel.moudle.upload.interfaces;

import java.io.File;

public interface OnCompressListener {
    /**
     * 开始压缩
     */
    void onStart();
    /**
     * 压缩成功
     */
    void onSuccess(File file);
    /**
     * 压缩错误
     */
    void onError(Throwable e);
}
