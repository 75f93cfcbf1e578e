/*
 * Shows a product page in an HWebView and bridges the page's buy action to native screens.
 * setData(Object...) receives the URL first. setData() then inserts client and access-token
 * parameters before "#details", shows the page title in the header and loads the page. The page
 * calls goBuy through the "androidTourWay" JavaScript object, which asks for login or phone
 * binding before opening ProductBuyActivity. A successful login result triggers
 * RefreshTask.refreshMine.
 */
package com.hotel.ddms.fragments;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.BindPhoneNumberActivity;
import com.hotel.ddms.activitys.ProductBuyActivity;
import com.hotel.ddms.tasks.RefreshTask;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.interfaces.OnHWebViewLoadListener;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.infrastructure.views.HWebView;

import timber.log.Timber;

public class ProductDetailFm extends BaseFragment implements View.OnClickListener {

    private HWebView webView;

    private TextView titleTv;

    private String url;

    @Override
    protected int initLayoutId() {
        return R.layout.product_detail;
    }

    @Override
    public void initView(View v) {
        webView = (HWebView) v.findViewById(R.id.h_webview);
        // Registered in initView, before setData loads the URL, so the page's scripts can reach
        // goBuy under the "androidTourWay" name.
        webView.getWebView().addJavascriptInterface(new HandlerHTML(mainGroup), "androidTourWay");
        titleTv = (TextView) v.findViewById(R.id.title_tv);

    }

    @Override
    public void initEvent(View v) {
        v.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
    }

    @Override
    protected void setData() {
        if (!StringUtils.isEmpty(url)) {
            //在链接中附加客户端及登录参数
            String token = PreferencesUtils.getString(mainGroup, "access_token");
            if (!StringUtils.isEmpty(token)) {
                // Parameters are inserted only when the URL holds "#details". For example,
                // "p?id=5#details" with token "abc" becomes
                // "p?id=5&fromClient=Android&u=abc#details".
                if (url.contains("#details")) {
                    url = url.replace("#details", "&fromClient=Android&u=" + token + "#details");
                }
            } else {//未登录
                if (url.contains("#details")) {
                    // Without a token the same parameters are inserted with an empty u value.
                    url = url.replace("#details", "&fromClient=Android&u=" + "#details");
                }
            }

        } else {
            // An empty URL pops this fragment off the back stack.
            getFragmentManager().popBackStack();
        }
        webView.setOnHWebViewLoadListener(new OnHWebViewLoadListener() {
            @Override
            public void onLoading(String url) {

            }

            @Override
            public void finished() {

            }

            @Override
            public void getTitle(String title) {
                titleTv.setText(title);
            }

            @Override
            public void onPageFinished() {
            }

            @Override
            public String onPagStart(String url) {
                // Returns the URL unchanged.
                return url;
            }

            @Override
            public void onBack() {

            }
        });
        webView.getWebView().loadUrl(url);
    }

    @Override
    public void setData(Object... object) {
        super.setData(object);
        // Only a call with exactly one argument sets the URL. Any other arity leaves it unset, and
        // setData() then pops the back stack.
        if (object != null && object.length == 1) {
            url = (String) object[0];
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    public void login(int requestCode) {

        // The tag is recorded and LoginActivity is started from the host activity with the
        // caller's request code. The FROM_PAGE extra names this page.
        mainGroup.currFragmentTag = "ProductDetailFm";

        Intent intent = new Intent(mainGroup, LoginActivity.class);

        intent.putExtra("FROM_PAGE", "ProductDetailFm");

        mainGroup.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case RequestCodeUtil.PRODUCT_DETAIL_RC://登录成功
                // A refresh needs both result code 1011 and a true isLoginSuccess extra; any other
                // result is ignored.
                if (resultCode == 1011 && intent != null && intent.getBooleanExtra("isLoginSuccess", false)) {
                    //刷新我的页面数据
                    RefreshTask.refreshMine();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops this class from the AppFragmentManager stack so later getStrackFragment lookups no
        // longer return it.
        AppFragmentManager.getAppManager().removeFragment(ProductDetailFm.class);
    }

    final class HandlerHTML {
        private Context context;
        private String dataJson;

        public HandlerHTML(Context context) {
            this.context = context;
        }

        /**
         * Called from page JavaScript, which WebView runs off the UI thread. That is why the
         * purchase screen is opened through runOnUiThread.
         */
        @JavascriptInterface
        public void goBuy(String productId) {
            if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {//未登录
                login(RequestCodeUtil.PRODUCT_DETAIL_RC);
            } else if (!PreferencesUtils.getString(mainGroup, "is_bind_mobile_phone").equals("true")) {//未绑定手机
                startActivity(new Intent(mainGroup, BindPhoneNumberActivity.class));
            } else {
                if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))
                        && StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "mobile_phone_num"))) {
                    ToastUtils.showToast(mainGroup, getString(R.string.login_invalid));
                    login(RequestCodeUtil.PRODUCT_DETAIL_RC);
                } else {
                    mainGroup.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty product ID from the page is ignored.
                            if (!StringUtils.isEmpty(productId)) {
                                Timber.d("----productId----" + productId);
                                Intent intent = new Intent(mainGroup, ProductBuyActivity.class);
                                intent.putExtra("productId", productId);
                                mainGroup.openActivity(intent);
                            }
                        }
                    });
                }
            }

        }


    }
}
