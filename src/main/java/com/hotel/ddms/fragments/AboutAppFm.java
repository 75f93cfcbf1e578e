/*
 * Shows one of two configured web pages in an HWebView. setData(Object...) stores a keyword, and
 * the no-argument setData then loads the URL that UrlConfigManager maps to "ABOUT_APP" or
 * "AGREEMENT".
 */
package com.hotel.ddms.fragments;

import android.view.View;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.net.URLData;
import com.infrastructure.net.UrlConfigManager;
import com.infrastructure.views.HWebView;

public class AboutAppFm extends BaseFragment implements View.OnClickListener {

    private HWebView hWebView;

    private TextView title;

    private String urlKeyWord;

    @Override
    public void initView(View view) {
        hWebView = (HWebView) view.findViewById(R.id.h_webview);
        title = (TextView)view.findViewById(R.id.title_tv);
    }

    @Override
    public void initEvent(View view) {
        // The back button uses the listener supplied by BaseFragment.
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
    }

    @Override
    protected void setData() {
        // urlKeyWord must already be set, or equals throws; any keyword other than the two handled
        // leaves the web view empty.
        if(urlKeyWord.equals("ABOUT_APP")) {
            URLData aboutData = UrlConfigManager.findURL(mainGroup, "ABOUT_APP");
            hWebView.getWebView().loadUrl(aboutData.getUrl());
        } else if (urlKeyWord.equals("AGREEMENT")) {
            URLData urlData = UrlConfigManager.findURL(mainGroup, "AGREEMENT");
            hWebView.getWebView().loadUrl(urlData.getUrl());
        }
    }

    @Override
    public void setData(Object... objs) {
        super.setData(objs);
        // Only a call with exactly one argument sets the keyword.
        if (objs != null && objs.length == 1) {
            urlKeyWord = (String)objs[0];
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.about_app;
    }
}
