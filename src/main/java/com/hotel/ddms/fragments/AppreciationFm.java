/*
 * Shows an H5 page in an HWebView with a title bar. setData(Object...) takes either a single
 * keyword or a ready URL, user id and flag. For the keyword, setData() builds the withdrawals page
 * URL from BaseNetwork.getBaseH5WebUrl() and the access_token in preferences. The load listener is
 * set before the URL loads, and back presses move through web history before closing.
 */
package com.hotel.ddms.fragments;

import android.view.View;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.AppManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.interfaces.OnHWebViewLoadListener;
import com.infrastructure.net.BaseNetwork;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.views.HWebView;

public class AppreciationFm extends BaseFragment implements View.OnClickListener {


    public boolean isNeedOpenNewFragment = true;//是否需要打开一个新Fragment

    private HWebView hWebView;
    private TextView titleTv;

    private String url;
    private String userId;
    private String urlKeyWord;

    @Override
    protected int initLayoutId() {
        return R.layout.appreciation;
    }

    @Override
    public void initView(View contentView) {
        hWebView = (HWebView) contentView.findViewById(R.id.h_webview);
        titleTv = (TextView) contentView.findViewById(R.id.title_tv);
        // Read from preferences; the three-argument form of setData(Object...) also writes this
        // field.
        userId = PreferencesUtils.getString(mainGroup, "access_token");
    }

    @Override
    public void initEvent(View contentView) {
        contentView.findViewById(R.id.common_back).setOnClickListener(this);
    }

    @Override
    protected void setData() {
        hWebView.setActivity(mainGroup);
        // Registers the listener before loadUrl so the first page's callbacks reach it.
        loadData();
        // Only the APPRECIATION keyword builds a URL here; otherwise the URL given to
        // setData(Object...) is loaded.
        if ("APPRECIATION".equals(urlKeyWord)) {//打赏
            url = BaseNetwork.getBaseH5WebUrl();
            url = url + "/views/withdrawals/index?userId=" + userId;
        }

        hWebView.getWebView().loadUrl(url);
    }


    @Override
    public void setData(Object... obj) {
        super.setData(obj);
        // One argument is read as a keyword; any other count is read as URL, user id and
        // new-fragment flag, in that order.
        if (obj != null && obj.length == 1) {
            urlKeyWord = (String) obj[0];
        } else {
            url = (String) obj[0];
            userId = (String) obj[1];
            isNeedOpenNewFragment = (boolean) obj[2];
        }
    }

    private void loadData() {
        hWebView.setOnHWebViewLoadListener(new OnHWebViewLoadListener() {
            @Override
            public void onLoading(String nextUrl) {
                // Each onLoading call asks HWebView to open a new AppreciationFm with the current
                // user id and true.
                hWebView.setFragment(new AppreciationFm(), userId, true);
            }

            @Override
            public void getTitle(String titleText) {
                // Titles that StringUtils.isUrl accepts are not shown in the title bar.
                if (!StringUtils.isUrl(titleText)) {
                    titleTv.setText(titleText);
                }
            }

            @Override
            public void finished() {

            }

            @Override
            public void onBack() {

            }

            @Override
            public String onPagStart(String url) {
                return url;
            }

            @Override
            public void onPageFinished() {
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When this fragment's tag equals its class simple name, back moves through web history
        // first. With no history left, it finishes every activity except MainGroupActivity. With
        // any other tag, the fragment manager's back stack is popped.
        if (getClass().getSimpleName().equals(getTag())) {
            if (hWebView.isCanGoBack()) {//webview可以返回
                hWebView.getWebView().goBack();
            } else {
                closeCurrFm();
            }
        } else {
            getFragmentManager().popBackStack();
        }
    }

    private void closeCurrFm() {
        AppManager.getAppManager().finishAllActivityExceptSomebody(MainGroupActivity.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeLastFragment is used because onLoading can open further AppreciationFm instances.
        AppFragmentManager.getAppManager().removeLastFragment(AppreciationFm.class);
    }
}
