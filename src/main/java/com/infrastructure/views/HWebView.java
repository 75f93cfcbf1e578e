/*
 * Wraps a platform WebView in a FrameLayout, which also serves as the full-screen container of the
 * video chrome client. The view client decides for each link whether to load it, divert it or hold
 * it, and a held link is stored in loadingUrl. The chrome client passes title, progress, window
 * closing and file choosing to the listeners. The host answers each onLoading with setFragment,
 * which reads loadingUrl, so a second link reported before that answer replaces the first. Every
 * listener is optional and is checked for null when its callback fires.
 */
package com.infrastructure.views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.interfaces.OnHWebViewFileChooserListener;
import com.infrastructure.interfaces.OnHWebViewLoadListener;
import com.infrastructure.interfaces.OnHWebViewWechatPayListener;

/**
 * A layout view holding an android.webkit.WebView (JavaScript and DOM storage on) with a
 * VideoEnabledWebChromeClient.
 * <p>
 * Navigation: a weixin:// link goes to the WeChat pay listener and is not loaded. While clicks are
 * off (setCanClick(false)) other links are not followed. With a load listener set, a link is held
 * back and reported through onLoading(url); the listener then calls setFragment(..), which opens
 * the URL in a new fragment through the activity given to setActivity(..), or loads it in place.
 * Without a load listener links load in place.
 */
public class HWebView extends FrameLayout {
    /**
     * This prefix is checked before the click switch, so payment links are diverted even while
     * clicks are off.
     */
    private static final String WECHAT_SCHEME = "weixin://";

    private WebView webView;
    /**
     * Kept as the subclass so that getWebChromeClient can hand out the video client, for example
     * for its onBackPressed.
     */
    private HWebChromeClient webChromeClient;
    private BaseFragmentActivity activity;
    private boolean canClick = true;
    /**
     * The link last held back and reported through onLoading.
     */
    private String loadingUrl;
    private OnHWebViewLoadListener onHWebViewLoadListener;
    private OnHWebViewWechatPayListener onHWebViewWechatPayListener;
    private OnHWebViewFileChooserListener onHWebViewFileChooserListener;

    public HWebView(Context context) {
        this(context, null);
    }

    public HWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        // Added full size to this frame. The same frame is given to the chrome client as the video
        // container, so a full-screen video is laid over the web view.
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new HWebViewClient());
        // Must run after webView is assigned, because the HWebChromeClient constructor passes
        // webView on as the view to hide.
        webChromeClient = new HWebChromeClient();
        webView.setWebChromeClient(webChromeClient);
    }

    public WebView getWebView() {
        return webView;
    }

    public VideoEnabledWebChromeClient getWebChromeClient() {
        return webChromeClient;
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
     * Whether links in the page are followed (true by default).
     */
    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    /**
     * Goes on with the link just reported through onLoading. When isNeedOpenNewFragment is true,
     * fragment is added to the activity, tagged with its full class name, with
     * setData(url, data, isNeedOpenNewFragment); otherwise the URL that onPagStart(url) gives is
     * loaded in this view.
     */
    public void setFragment(BaseFragment fragment, Object data, boolean isNeedOpenNewFragment) {
        if (isNeedOpenNewFragment) {
            // With no activity set or a null fragment, nothing happens and the held link is not
            // opened.
            if (activity != null && fragment != null) {
                activity.addFragment(fragment, fragment.getClass().getName(), loadingUrl, data, isNeedOpenNewFragment);
            }
        } else if (loadingUrl != null) {
            // The listener's onPagStart decides the URL actually loaded; with no listener the held
            // link loads as it is.
            webView.loadUrl(onHWebViewLoadListener == null ? loadingUrl : onHWebViewLoadListener.onPagStart(loadingUrl));
        }
    }

    public void setOnHWebViewLoadListener(OnHWebViewLoadListener listener) {
        this.onHWebViewLoadListener = listener;
    }

    public void setOnHWebViewWechatPayListener(OnHWebViewWechatPayListener listener) {
        this.onHWebViewWechatPayListener = listener;
    }

    public void setOnHWebViewFileChooserListener(OnHWebViewFileChooserListener listener) {
        this.onHWebViewFileChooserListener = listener;
    }

    private class HWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null url skips the payment check and goes on to the other rules.
            if (url != null && url.startsWith(WECHAT_SCHEME)) {
                if (onHWebViewWechatPayListener != null) {
                    onHWebViewWechatPayListener.onPay(Uri.parse(url));
                }
                // Returning true tells the WebView not to load the link itself.
                return true;
            }
            // With clicks off the link is swallowed and the current page stays.
            if (!canClick) {
                return true;
            }
            if (onHWebViewLoadListener != null) {
                // Stored before onLoading so that a listener calling setFragment from inside
                // onLoading already sees this link.
                loadingUrl = url;
                onHWebViewLoadListener.onLoading(url);
                return true;
            }
            // Returning false lets the WebView follow the link in this view.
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

    private class HWebChromeClient extends VideoEnabledWebChromeClient {
        HWebChromeClient() {
            // The web view is the view hidden during full screen, and this HWebView frame is the
            // group the video view is added to.
            super(webView, HWebView.this);
        }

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
            // finished fires on every progress report of 100, separately from onPageFinished,
            // which comes from the view client.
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
         * File choosing on Android 3.0 (called by the WebView, not declared by WebChromeClient).
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            if (onHWebViewFileChooserListener != null) {
                onHWebViewFileChooserListener.onOpen(uploadMsg);
            } else {
                // Without a listener the callback is answered with null at once, so the page's
                // file request does not stay open.
                uploadMsg.onReceiveValue(null);
            }
        }

        /**
         * File choosing on Android 3.x.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (onHWebViewFileChooserListener != null) {
                onHWebViewFileChooserListener.onOpen(uploadMsg, acceptType);
            } else {
                uploadMsg.onReceiveValue(null);
            }
        }

        /**
         * File choosing on Android 4.1 to 4.4.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (onHWebViewFileChooserListener != null) {
                onHWebViewFileChooserListener.onOpen(uploadMsg, acceptType, capture);
            } else {
                uploadMsg.onReceiveValue(null);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            if (onHWebViewFileChooserListener != null) {
                return onHWebViewFileChooserListener.onShow(webView, filePathCallback, fileChooserParams);
            }
            // Without a listener the default WebChromeClient handling applies.
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }
}
