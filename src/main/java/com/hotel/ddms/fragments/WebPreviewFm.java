/*
 * Previews a web page. setData(Object...) stores datas[0] as the URL, and the no-argument setData
 * later loads it into the HWebView found in initView. The reused about_app layout must contain the
 * h_webview, title_tv and common_back views.
 */
package com.hotel.ddms.fragments;

import android.view.View;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.views.HWebView;

/**
 * @desc: 网页预览
 */
public class WebPreviewFm extends BaseFragment implements View.OnClickListener {

    private HWebView hWebView;
    private String url;

    @Override
    protected int initLayoutId() {
        return R.layout.about_app;
    }

    @Override
    public void initView(View mainView) {
        setTitleText((TextView) mainView.findViewById(R.id.title_tv), getResources().getString(R.string.preview));
        hWebView = (HWebView) mainView.findViewById(R.id.h_webview);
    }

    @Override
    public void initEvent(View mainView) {
        mainView.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
    }

    @Override
    protected void setData() {
        // Needs url stored by setData(Object...) and hWebView found by initView before it runs.
        hWebView.getWebView().loadUrl(url);
    }

    @Override
    public void setData(Object... datas) {
        super.setData(datas);
        // Any object is accepted through toString; a null first argument throws a
        // NullPointerException.
        url = datas[0].toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

}
