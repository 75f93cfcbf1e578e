/*
 * Shows the coupon web page inside a Tencent X5 web view hosted by this fragment, loading either a
 * URL passed in through setData or the default coupon page. The page calls back through a
 * JavaScript object named androidTourWay. Each callback is posted to the UI thread and answers by
 * running a javascript: URL that hands the page the stored phone number, or the phone number and
 * access token. These answers are sent only while the current page shares the coupon page's site.
 * Back presses step through the web history first, then close the fragment and its activity.
 */
package com.hotel.ddms.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MyCouponActivity;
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

import java.util.Locale;

/**
 * 功能：我的优惠卷
 */
public class MyCouponFm extends BaseFragment implements View.OnClickListener{

    private TencentX5WebView webView;
    private TextView titleTv;
    /**
     * Handed to the web view on every page load. setData can set it, reserveShape clears it and
     * toReserve sets it again.
     */
    private boolean isNeedOpenNewFragment = true;
    /**
     * Set only by setData. When null or empty, initEvent loads COUPON_HOME_URL instead.
     */
    private String url;

    /**
     * The default coupon page; the sign-in and the phone number go only to pages with its scheme
     * and host.
     */
    private static final String COUPON_HOME_URL = "https://m.hotel.example/hotel/hotel-mobile/#/mine/coupon;fromClient=App";

    @Override
    protected int initLayoutId() {
        return R.layout.web_order;
    }

    @Override
    protected void initView(View view) {
        setTitleText((TextView) view.findViewById(R.id.title_tv), getResources().getString(R.string.my_coupon));
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        webView = (TencentX5WebView) view.findViewById(R.id.h_webview);
        // The page reaches HandlerHTML under the name androidTourWay.
        webView.getWebView().addJavascriptInterface(new HandlerHTML(mainGroup), "androidTourWay");
    }

    @Override
    protected void initEvent(View view) {
        // onBackPressed compares the fragment tag with this same literal, so the two must match.
        mainGroup.currFragmentTag = "MyCouponFm";
        view.findViewById(R.id.common_back).setOnClickListener(this);
        webView.setActivity(mainGroup);
        //微信支付接口
        webView.setOnHWebViewWechatPayListener(new OnHWebViewWechatPayListener() {
            @Override
            public void onPay(Uri mUri) {
                //微信APP
                if (!CommonUtils.installed(mainGroup, "com.tencent.mm")){
                    ToastUtils.showToast(mainGroup, getString(R.string.share_wechat_msg));
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(mUri);
                startActivity(intent);
            }
        });
        webView.setOnHWebViewLoadListener(new OnHWebViewLoadListener() {
            @Override
            public void onLoading(String newUrl) {

                // Passes a fresh MyCouponFm and whichever value the flag holds at this moment.
                webView.setFragment(new MyCouponFm(), isNeedOpenNewFragment);
            }

            @Override
            public void finished() {

            }

            @Override
            public void onPageFinished() {

            }

            @Override
            public void getTitle(String title) {
                // A title that looks like a URL is skipped, so the previous header text stays.
                if (!StringUtils.isUrl(title)){
                    titleTv.setText(title);
                }
            }

            @Override
            public String onPagStart(String url) {
                return url;
            }

            @Override
            public void onBack() {

            }
        });
        // The URL stored by setData is read here, so setData has to run before this point to take
        // effect.
        if (StringUtils.isEmpty(url)){
            webView.getWebView().loadUrl(COUPON_HOME_URL);
        }else{
            webView.getWebView().loadUrl(url);
        }

    }

    @Override
    public void setData(Object... objects) {
        super.setData(objects);
        // Requires at least two arguments: a String URL and then a boolean. A missing or null
        // second element fails on the cast or on unboxing.
        url = (String) objects[0];
        isNeedOpenNewFragment = (boolean) objects[1];
    }

    @Override
    protected void setData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.common_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Under the expected tag, the web history is walked back one page per press before the
        // screen closes. Any other tag just pops the fragment back stack.
        if ("MyCouponFm".equals(getTag())) {
            if (webView.isCanGoBack()) {
                webView.getWebView().goBack();
            } else {
                closeCurrFm();
            }
        }else{
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onResume() {
        String currentUrl = webView.getWebView().getUrl();
        // An order detail page is reloaded on return, so it shows current data.
        if (currentUrl != null && currentUrl.contains("mine/roomOrderDetail")) {
            webView.getWebView().reload();
        }
        super.onResume();
    }


    // 关闭当前页面
    private void closeCurrFm() {
        // The check skips the cleanup if the fragment is no longer attached to an activity.
        if (getActivity() != null && isAdded()) {
            AppFragmentManager.getAppManager().removeFragment(MyCouponFm.class);
            AppManager.getAppManager().finishActivity(MyCouponActivity.class);
        }
    }

    public void h5Login(String loginType) {
        // The page is left unchanged unless the current URL passes the site check against
        // COUPON_HOME_URL.
        if (!CommonUtils.isSameSite(webView.getWebView().getUrl(), COUPON_HOME_URL)) {
            return;
        }
        String phone = PreferencesUtils.getString(mainGroup,
                "mobile_phone_num");
        String token = PreferencesUtils.getString(mainGroup,
                "access_token");
        // An empty stored value is sent as the JavaScript word null.
        phone = StringUtils.isEmpty(phone) ? null:phone;
        token = StringUtils.isEmpty(token) ? null:token;
        webView.getWebView().loadUrl(
                "javascript:h5Login(" + phone + "," + token +
                        "," + jsStringLiteral(loginType) + ")");
    }

    private static String jsStringLiteral(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2).append('\'');
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }

    public void reserveShape() {
        if (!CommonUtils.isSameSite(webView.getWebView().getUrl(), COUPON_HOME_URL)) {
            return;
        }
        // Clearing the flag here affects the fragment handed over on the next page load.
        isNeedOpenNewFragment = false;
        String phone = PreferencesUtils.getString(mainGroup,
                "mobile_phone_num");
        webView.getWebView().loadUrl("javascript:reserveShape(" + phone + ")");
    }

    public void toReserve() {
        if (!CommonUtils.isSameSite(webView.getWebView().getUrl(), COUPON_HOME_URL)) {
            return;
        }
        // Sets the flag back to true, undoing reserveShape.
        isNeedOpenNewFragment = true;
        String phone = PreferencesUtils.getString(mainGroup,
                "mobile_phone_num");
        webView.getWebView().loadUrl("javascript:toReserve(" + phone + ")");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this class's entry from the app's fragment registry when the fragment is
        // destroyed.
        AppFragmentManager.getAppManager().removeLastFragment(MyCouponFm.class);
    }

    final class HandlerHTML {
        private Context context;
        private String dataJson;

        public HandlerHTML(Context mContext) {
            context = mContext;
        }

        /**
         * 检测app是否登录
         */
        @JavascriptInterface
        public void checkAppLogin(final String loginType) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Sends null rather than the page's loginType, so the page receives the quoted
                    // text 'null'.
                    h5Login(null);
                }
            });

        }

        /**
         * 检测设备手机号码
         */
        @JavascriptInterface
        public void checkMobile() {

            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Runs the site-checked reply that sends the phone number without a quoted
                    // literal.
                    reserveShape();
                }
            });
        }

        /**
         * 获取设备手机号码后去预订
         */
        @JavascriptInterface
        public void checkMobileToReserve() {

            webView.post(new Runnable() {
                @Override
                public void run() {
                    toReserve();
                }
            });
        }

        //获取页面传过来的值 用于区分用户的登录方式
        @JavascriptInterface
        public void getLoginInfoFromApp(final String loginType) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Unlike checkAppLogin, this passes the page's loginType through to h5Login.
                    h5Login(loginType);
                }
            });
        }

    }
}
