/*
 * Counterpart of HWebView built on the X5 WebView classes of com.tencent.smtt.sdk instead of
 * android.webkit. It has no click switch and no video chrome client, so every link that is not a
 * payment link is either held for the load listener or loaded in place. Held links are stored in
 * loadingUrl, which both setFragment overloads read; both fall back to loadInPlace when the flag
 * is false. File choosing goes to an OnX5WebViewFileChooserListener, whose callbacks carry the X5
 * ValueCallback and FileChooserParams types.
 */
package com.infrastructure.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.interfaces.OnHWebViewLoadListener;
import com.infrastructure.interfaces.OnHWebViewWechatPayListener;
import com.infrastructure.interfaces.OnX5WebViewFileChooserListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * A layout view holding a Tencent X5 WebView (JavaScript and DOM storage on). It handles links the
 * way HWebView does: weixin:// links go to the WeChat pay listener; with a load listener set, a
 * link is held back and reported through onLoading(url), and setFragment(..) then opens it in a
 * new fragment or loads it in place.
 */
public class TencentX5WebView extends FrameLayout {
    /**
     * Checked first, so payment links never reach the load listener.
     */
    private static final String WECHAT_SCHEME = "weixin://";

    private WebView webView;
    private BaseFragmentActivity activity;
    /**
     * The link last held back and reported through onLoading.
     */
    private String loadingUrl;
    private OnHWebViewLoadListener onHWebViewLoadListener;
    private OnHWebViewWechatPayListener onHWebViewWechatPayListener;
    private OnX5WebViewFileChooserListener onX5WebViewFileChooserListener;

    public TencentX5WebView(Context context) {
        this(context, null);
    }

    public TencentX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new X5WebViewClient());
        // A plain X5 chrome client subclass; no full-screen video handling is added here.
        webView.setWebChromeClient(new X5WebChromeClient());
    }

    public WebView getWebView() {
        return webView;
    }

    public boolean isCanGoBack() {
        return webView.canGoBack();
    }

    /**
     * The activity that new fragments are opened in.
     */
    public void setActivity(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Goes on with the link just reported through onLoading: a new fragment with
     * setData(url, isNeedOpenNewFragment), or the link loaded in place when the flag is false.
     */
    public void setFragment(BaseFragment fragment, boolean isNeedOpenNewFragment) {
        if (isNeedOpenNewFragment) {
            if (activity != null && fragment != null) {
                // This overload passes no data to addFragment; the other overload adds the data
                // argument.
                activity.addFragment(fragment, fragment.getClass().getName(), loadingUrl, isNeedOpenNewFragment);
            }
        } else {
            // A false flag loads the held link in this view instead of a new fragment.
            loadInPlace();
        }
    }

    /**
     * Goes on with the link just reported through onLoading: a new fragment (tagged with its full
     * class name) with setData(url, data, isNeedOpenNewFragment), or, when the flag is false, the
     * URL that onPagStart(url) gives loaded in this view.
     */
    public void setFragment(BaseFragment fragment, Object data, boolean isNeedOpenNewFragment) {
        if (isNeedOpenNewFragment) {
            if (activity != null && fragment != null) {
                activity.addFragment(fragment, fragment.getClass().getName(), loadingUrl, data, isNeedOpenNewFragment);
            }
        } else {
            loadInPlace();
        }
    }

    /**
     * Shared by both setFragment overloads. A call before any link was held finds loadingUrl null
     * and does nothing.
     */
    private void loadInPlace() {
        if (loadingUrl != null) {
            // onPagStart may give a different URL to load; without a load listener the held link
            // loads unchanged.
            webView.loadUrl(onHWebViewLoadListener == null ? loadingUrl : onHWebViewLoadListener.onPagStart(loadingUrl));
        }
    }

    public void setOnHWebViewLoadListener(OnHWebViewLoadListener listener) {
        this.onHWebViewLoadListener = listener;
    }

    public void setOnHWebViewWechatPayListener(OnHWebViewWechatPayListener listener) {
        this.onHWebViewWechatPayListener = listener;
    }

    /**
     * Takes the X5 listener and stores it in onX5WebViewFileChooserListener.
     */
    public void setOnHWebViewFileChooserListener(OnX5WebViewFileChooserListener listener) {
        this.onX5WebViewFileChooserListener = listener;
    }

    private class X5WebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith(WECHAT_SCHEME)) {
                if (onHWebViewWechatPayListener != null) {
                    onHWebViewWechatPayListener.onPay(Uri.parse(url));
                }
                return true;
            }
            if (onHWebViewLoadListener != null) {
                // Stored before onLoading so that a setFragment call made inside onLoading reads
                // this link.
                loadingUrl = url;
                onHWebViewLoadListener.onLoading(url);
                return true;
            }
            // Returning false lets the X5 WebView follow the link in place.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (onHWebViewLoadListener != null) {
                onHWebViewLoadListener.onPageFinished();
            }
        }
    }

    private class X5WebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (onHWebViewLoadListener != null) {
                onHWebViewLoadListener.getTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // finished fires on every progress report of 100, separately from onPageFinished.
            if (newProgress == 100 && onHWebViewLoadListener != null) {
                onHWebViewLoadListener.finished();
            }
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
            if (onHWebViewLoadListener != null) {
                onHWebViewLoadListener.onBack();
            }
        }

        /**
         * File choosing of the older kernels (not declared by the X5 WebChromeClient).
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            if (onX5WebViewFileChooserListener != null) {
                onX5WebViewFileChooserListener.onOpen(uploadMsg);
            } else {
                // Answering null releases the page's pending file request when no listener is set.
                uploadMsg.onReceiveValue(null);
            }
        }

        /**
         * File choosing of the older kernels (not declared by the X5 WebChromeClient).
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (onX5WebViewFileChooserListener != null) {
                onX5WebViewFileChooserListener.onOpen(uploadMsg, acceptType);
            } else {
                uploadMsg.onReceiveValue(null);
            }
        }

        /**
         * Unlike the two overloads above, this signature is declared by the X5 WebChromeClient,
         * hence the override.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (onX5WebViewFileChooserListener != null) {
                onX5WebViewFileChooserListener.onOpen(uploadMsg, acceptType, capture);
            } else {
                uploadMsg.onReceiveValue(null);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            if (onX5WebViewFileChooserListener != null) {
                return onX5WebViewFileChooserListener.onShow(webView, filePathCallback, fileChooserParams);
            }
            // Without a listener the X5 default file chooser handling applies.
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }
}
