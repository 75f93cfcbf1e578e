/*
 * Callback contract that lets the host answer a page's file input in HWebView. The onOpen
 * overloads pass a single-Uri callback, as the older openFileChooser forms do, while onShow passes
 * a Uri-array callback and the chooser parameters.
 */
package com.infrastructure.interfaces;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * File choosing requested by a page in HWebView: the openFileChooser variants of older WebViews
 * and onShowFileChooser.
 */
public interface OnHWebViewFileChooserListener {
    void onOpen(ValueCallback<Uri> uploadMsg);

    void onOpen(ValueCallback<Uri> uploadMsg, String acceptType);

    void onOpen(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

    /**
     * @return true when the listener will answer filePathCallback itself
     */
    boolean onShow(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
