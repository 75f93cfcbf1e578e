/*
 * Same file-choosing contract as OnHWebViewFileChooserListener, typed with the Tencent X5 SDK's
 * ValueCallback, WebChromeClient and WebView so that TencentX5WebView can forward its chooser
 * events.
 */
package com.infrastructure.interfaces;

import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * File choosing requested by a page in TencentX5WebView, with the X5 types.
 */
public interface OnX5WebViewFileChooserListener {
    void onOpen(ValueCallback<Uri> uploadMsg);

    void onOpen(ValueCallback<Uri> uploadMsg, String acceptType);

    void onOpen(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

    /**
     * @return true when the listener will answer filePathCallback itself
     */
    boolean onShow(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
}
