/*
 * Shows the room-order web page in a Tencent X5 web view and links it to the app's stored sign-in
 * data. initEvent loads whatever url holds at that point (set through setData), or the default
 * order page when it is empty. Page scripts call the "androidTourWay" bridge, which posts to the
 * view's queue. The posted call then answers by loading a javascript: URL with the stored phone
 * number and token, but only while the current page has the default page's scheme and host. Back
 * presses walk the web history first, then close the hosting activity and this fragment.
 */
package com.hotel.ddms.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.WebRoomOrderActivity;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.AppManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.interfaces.OnHWebViewLoadListener;
import com.infrastructure.interfaces.OnHWebViewWechatPayListener;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.infrastructure.views.TencentX5WebView;

/**
 * 房间订单 web页
 */
public class WebRoomOrderFm extends BaseFragment implements View.OnClickListener {

    /**
     * web页url
     */
    private String url;

    /**
     * The default order page; the sign-in and the phone number go only to pages with its scheme
     * and host.
     */
    private static final String ROOM_ORDER_HOME_URL = "https://m.hotel.example/hotel/hotel-mobile/#/mine/roomOrder;fromClient=App";
    private TencentX5WebView webView;

    /**
     * 页面标题
     */
    private TextView titleTv;

    @Override
    protected int initLayoutId() {
        return R.layout.web_order;
    }

    @Override
    protected void initView(View view) {
        // The same title view is kept in titleTv so page titles reported later by the web view can
        // replace this initial text.
        setTitleText((TextView) view.findViewById(R.id.title_tv), getResources().getString(R.string.order));
        titleTv = (TextView) view.findViewById(R.id.title_tv);

        // 获取 web控件
        webView = (TencentX5WebView) view.findViewById(R.id.h_webview);
        // Page scripts reach the HandlerHTML methods through the global name "androidTourWay".
        webView.getWebView().addJavascriptInterface(new HandlerHTML(mainGroup), "androidTourWay");
    }

    @Override
    protected void initEvent(View view) {
        // 返回按钮点击监听
        view.findViewById(R.id.common_back).setOnClickListener(this);
        mainGroup.currFragmentTag = "WebRoomOrderFm";
        webView.setActivity(mainGroup);

        // Payment links reach onPay as a Uri. They are opened with an ACTION_VIEW intent only when
        // the package "com.tencent.mm" is installed; otherwise a toast is shown and nothing is
        // launched.
        webView.setOnHWebViewWechatPayListener(new OnHWebViewWechatPayListener() {// 监听 微信支付
            @Override
            public void onPay(Uri data) {
                // 校验 微信是否安装
                if (!CommonUtils.installed(mainGroup, "com.tencent.mm")) {
                    ToastUtils.showToast(mainGroup, getString(R.string.share_wechat_msg));
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(data);
                    startActivity(intent);
                }
            }
        });

        // onLoading hands the web view a new instance of this fragment together with the current
        // isNeedOpenNewFragment value. Because reserveShape clears that flag and toReserve sets
        // it, the page's latest bridge call decides the value passed here.
        webView.setOnHWebViewLoadListener(new OnHWebViewLoadListener() {
            @Override
            public void onLoading(String url) {
                // 根据 URL 跳转不同界面 (添加外部Fragment)
                webView.setFragment(new WebRoomOrderFm(), isNeedOpenNewFragment);
            }

            @Override
            public void onPageFinished() {

            }

            @Override
            public void finished() {

            }

            @Override
            public String onPagStart(String url) {
                // The URL is returned unchanged.
                return url;
            }

            @Override
            public void getTitle(String title) {
                // Titles that StringUtils treats as URLs are skipped, so the header keeps its
                // previous text.
                if (!StringUtils.isUrl(title))
                    titleTv.setText(title);
            }

            @Override
            public void onBack() {

            }
        });
        // 加载 url，为空时加载默认订单页
        if (StringUtils.isEmpty(url)) {
            webView.getWebView().loadUrl(ROOM_ORDER_HOME_URL);
        } else {
            webView.getWebView().loadUrl(url);
        }
    }

    @Override
    protected void setData() {
    }

    @Override
    public void setData(Object... params) {
        // params must hold at least two items: a String URL, then a boolean. Fewer items throw
        // ArrayIndexOutOfBoundsException, and a null or non-Boolean second item fails on the cast.
        super.setData(params);
        // 获取 URL 地址
        url = (String) params[0];
        isNeedOpenNewFragment = (boolean) params[1];
    }

    /**
     * 控件点击事件回调
     *
     * @param v 点击的控件
     */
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
        // Only an instance added with the tag "WebRoomOrderFm" steps back through web history and
        // then closes. Any other instance just pops the fragment back stack. super.onBackPressed
        // runs first in both cases.
        if ("WebRoomOrderFm".equals(getTag())) {
            // 根据 WebView 是否可返回
            if (webView.isCanGoBack()) {
                webView.getWebView().goBack();
            } else {
                closeCurrFm();
            }
        } else {
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        // 判断是否是 订单详情页
        if (webView.getWebView().getUrl().contains("mine/roomOrderDetail")) {
            // 重新加载 WebView
            webView.getWebView().reload();
        }
        super.onResume();
    }

    /************* 自定义方法 Field ***********/

    /**
     * 关闭当前 Fragment 方法
     */
    private void closeCurrFm() {
        // Runs only while attached. It finishes every WebRoomOrderActivity held by AppManager and
        // removes this fragment class from AppFragmentManager.
        if (getActivity() != null && isAdded()) {
            AppManager.getAppManager().finishActivity(WebRoomOrderActivity.class);
            AppFragmentManager.getAppManager().removeFragment(WebRoomOrderFm.class);
        }
    }

    /**
     * 是否需要添加新打开的 Fragment
     */
    private boolean isNeedOpenNewFragment = true;

    /**
     * JS用于回调的方法
     *
     */
    final class HandlerHTML {
        private Context context;    // 上下文
        private String dataJson;

        public HandlerHTML(Context context) {
            this.context = context;
        }

        /**
         * 把 App 的登录信息传给 H5
         *
         * @param orderId 未使用
         */
        @JavascriptInterface
        public void checkAppLogin(String orderId) {
            // orderId is ignored and h5Login receives a null type. String.valueOf then turns that
            // into the text "null", so the page gets 'null' as its third argument.
            webView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            h5Login(null);
                        }
                    }
            );
        }

        /**
         * 判断是否有自己的手机号
         */
        @JavascriptInterface
        public void checkMobile() {
            webView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            reserveShape();
                        }
                    }
            );
        }

        /**
         * 判断是否有自己的手机号
         */
        @JavascriptInterface
        public void checkMobileToReserve() {
            webView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            toReserve();
                        }
                    }
            );
        }


        /**
         * 把 App 的登录信息连同类型参数传给 H5
         *
         * @param type 原样传回 H5 的类型参数
         */
        @JavascriptInterface
        public void getLoginInfoFromApp(String type) {
            webView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            h5Login(type);
                        }
                    }
            );
        }
    }


    /**
     * H5登录
     */
    public void h5Login(String type) {
        // The page must share scheme and host with ROOM_ORDER_HOME_URL; otherwise nothing is sent
        // to it.
        if (!CommonUtils.isSameSite(webView.getWebView().getUrl(), ROOM_ORDER_HOME_URL)) {
            return;
        }
        String phoneNumber = PreferencesUtils.getString(mainGroup, "mobile_phone_num");
        String token = PreferencesUtils.getString(mainGroup, "access_token");
        // An empty phone number or token is replaced by null, so the concatenation below writes
        // the bare script literal null. Both values are inserted without quotes.
        if (StringUtils.isEmpty(phoneNumber)) {
            phoneNumber = null;
        }

        if (StringUtils.isEmpty(token)) {
            token = null;
        }

        // Only type goes inside quotes, so only type is escaped.
        webView.getWebView().loadUrl("javascript:h5Login(" + phoneNumber + ","
                + token + ",'" + escapeJsString(String.valueOf(type)) + "')");
    }

    /**
     * 转义 JS 单引号字符串中的特殊字符
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '%'
                    || c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 判断是否有自己的手机号码
     */
    public void reserveShape() {
        if (!CommonUtils.isSameSite(webView.getWebView().getUrl(), ROOM_ORDER_HOME_URL)) {
            return;
        }
        // No empty-to-null step is done here, so an empty stored number produces
        // "javascript:reserveShape()", a call with no argument.
        isNeedOpenNewFragment = false;
        String phoneNumber = PreferencesUtils.getString(mainGroup, "mobile_phone_num");
        webView.getWebView().loadUrl("javascript:reserveShape(" + phoneNumber + ")");
    }


    /**
     * 判断是否有自己的手机号码
     */
    public void toReserve() {
        if (!CommonUtils.isSameSite(webView.getWebView().getUrl(), ROOM_ORDER_HOME_URL)) {
            return;
        }
        // Sets the flag back to true before calling the page's toReserve, using the same
        // phone-number handling as reserveShape.
        isNeedOpenNewFragment = true;
        String phoneNumber = PreferencesUtils.getString(mainGroup, "mobile_phone_num");
        webView.getWebView().loadUrl("javascript:toReserve(" + phoneNumber + ")");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the last AppFragmentManager entry of this class after the base class has been
        // destroyed.
        AppFragmentManager.getAppManager().removeLastFragment(WebRoomOrderFm.class);
    }
}
