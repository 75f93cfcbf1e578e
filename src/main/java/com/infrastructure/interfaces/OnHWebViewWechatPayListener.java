package com.infrastructure.interfaces;

import android.net.Uri;

/**
 * Told when the page navigates to a WeChat link (weixin://, e.g. an H5 payment), which the web
 * view does not load itself.
 */
public interface OnHWebViewWechatPayListener {
    void onPay(Uri uri);
}
