/*
 * Shows the agreement page in an HWebView, loading the URL that UrlConfigManager finds under the
 * "AGREEMENT" key. The common back control finishes the activity.
 */
package com.hotel.moudle.user_moudle.activitys;

import android.view.View;

import com.hotel.moudle.user_moudle.R;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.net.URLData;
import com.infrastructure.net.UrlConfigManager;
import com.infrastructure.views.HWebView;

public class ShowAuthorityActivity extends BaseFragmentActivity implements View.OnClickListener {


    private HWebView hWebView;

    @Override
    protected int initLayoutId() {
        return R.layout.authority_show;
    }

    @Override
    protected void initView() {
        hWebView = (HWebView) findViewById(R.id.h_webview);
        URLData urlData = UrlConfigManager.findURL(this, "AGREEMENT");
        // Loading starts in initView, before initEvent wires the back control.
        hWebView.getWebView().loadUrl(urlData.getUrl());
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.common_back).setOnClickListener(this);
    }

    @Override
    protected void setData() {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.common_back) {
            finish();
        }
    }
}
