package com.infrastructure.interfaces;

/**
 * Loading events of HWebView and TencentX5WebView.
 */
public interface OnHWebViewLoadListener {
    /**
     * The page navigated to url and the web view held the navigation back. The listener decides
     * what to do, usually through setFragment(..), which opens url in a new fragment or in place.
     */
    void onLoading(String url);

    /**
     * The web view client finished loading a page.
     */
    void onPageFinished();

    /**
     * The page's loading progress reached 100.
     */
    void finished();

    /**
     * Gives the URL to load when a held navigation is loaded in place.
     */
    String onPagStart(String url);

    /**
     * The page's title.
     */
    void getTitle(String title);

    /**
     * The page asked to close itself (window.close()).
     */
    void onBack();
}
