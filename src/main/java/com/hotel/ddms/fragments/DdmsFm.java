/*
 * Hosts a hybrid web page inside MainGroupActivity and links it with native login, phone binding,
 * payment and back navigation. initView finds the views and registers HandlerHTML with the page
 * under the name androidTourWay. initEvent then wires the web view listeners and loads the model's
 * URL with a client marker appended. Page script calls HandlerHTML to check login state, which
 * either opens a native screen or sends credentials back by running toReserve or h5Login script.
 * Links the page opens become new DdmsFm instances that carry a DdmsModel, and back presses walk
 * web history first, then the fragment stack, then the activity.
 */
package com.hotel.ddms.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.BindPhoneNumberActivity;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.models.DdmsModel;
import com.hotel.ddms.tasks.RefreshTask;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.interfaces.OnHWebViewLoadListener;
import com.infrastructure.interfaces.OnHWebViewWechatPayListener;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.infrastructure.views.TencentX5WebView;

import timber.log.Timber;

public class DdmsFm extends BaseFragment implements View.OnClickListener {
    private TencentX5WebView webView;
    private RelativeLayout commonBack;
    private TextView titleTv;
    private String url;
    // 是不是需要打开新页面
    private boolean isNeedOpenNewFragment = true;
    /**
     * Supplied by setData for pages opened from another DdmsFm; if it is still null in initEvent,
     * a default model for the index page is built.
     */
    private DdmsModel ddmsModel;
    /**
     * Last value the page sent to checkAppLogin; onResume passes it to showOrHiddenTabs, and it is
     * null until the page calls.
     */
    private String isIndex;
    private boolean isHiddenStatusBar = true;
    private View statusBar;
    private GestureDetector gestureDetector;
    /**
     * Every callback returns false, so the touch listener in initEvent never consumes an event and
     * the web view still scrolls and clicks normally.
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            Math.abs(motionEvent.getY() - motionEvent1.getY());
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }
    };

    @Override
    protected int initLayoutId() {
        return R.layout.ddms_fm;
    }

    @Override
    protected void initView(View view) {
        // Only the starting title; getTitle later replaces it with the page's own title.
        setTitleText((TextView) view.findViewById(R.id.title_tv), getString(R.string.ddms));
        view.findViewById(R.id.show_rl).setVisibility(View.VISIBLE);
        commonBack = view.findViewById(R.id.common_back);
        titleTv = view.findViewById(R.id.title_tv);
        webView = view.findViewById(R.id.h_web_view);
        statusBar = view.findViewById(R.id.status_bar_v);
        gestureDetector = new GestureDetector(mainGroup, onGestureListener);
        mainGroup.currFragmentTag = "DdmsFm";
        // Script on the page reaches the HandlerHTML methods through window.androidTourWay.
        webView.getWebView().addJavascriptInterface(new HandlerHTML(mainGroup), "androidTourWay");
    }

    @Override
    protected void initEvent(View view) {
        // Set again here as well as in initView, so the activity's current tag names this fragment
        // once events are wired.
        mainGroup.currFragmentTag = "DdmsFm";
        webView.setOnClickListener(this);
        view.findViewById(R.id.common_back).setOnClickListener(this);
        // A model from setData decides the status bar; otherwise the default true hides it.
        if (ddmsModel != null) {
            isHiddenStatusBar = ddmsModel.isHiddenStatusBar();
        }
        if (isHiddenStatusBar) {
            statusBar.setVisibility(View.GONE);
        } else {
            statusBar.setVisibility(View.VISIBLE);
        }
        webView.getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returns false, as every gesture callback does, so the event continues to the web
                // view.
                return gestureDetector.onTouchEvent(motionEvent);
            }
        });
        webView.setOnHWebViewWechatPayListener(new OnHWebViewWechatPayListener() {
            @Override
            public void onPay(Uri uri) {
                // If the required app is missing, a toast is shown; otherwise the payment URI is
                // handed to the system as an ACTION_VIEW intent.
                if (!CommonUtils.installed(mainGroup, "com.tencent.mm")) {
                    if (mainGroup != null) {
                        ToastUtils.showToast(mainGroup, getString(R.string.share_wechat_msg));
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });
        webView.setOnHWebViewLoadListener(new OnHWebViewLoadListener() {
            @Override
            public void onLoading(String url) {
                // Each navigation opens a new DdmsFm with the status bar shown, rather than
                // loading in place.
                String realUrl = url + ";fromClient=App";
                DdmsModel ddmsModel = new DdmsModel();
                ddmsModel.setUrl(realUrl);
                ddmsModel.setUserId(ddmsModel.getUserId());
                ddmsModel.setHiddenStatusBar(false);
                webView.setFragment(new DdmsFm(), ddmsModel, isNeedOpenNewFragment);
            }

            @Override
            public void onPageFinished() {

            }

            @Override
            public void onBack() {
                DdmsFm.this.onBackPressed();
            }

            @Override
            public void getTitle(String title) {
                // A title that looks like a URL is ignored, so the bar keeps its previous text.
                if (!StringUtils.isUrl(title)) {
                    titleTv.setText(title);
                }
            }

            @Override
            public void finished() {

            }

            @Override
            public String onPagStart(String url) {
                return url + ";fromClient=App";
            }
        });
        // The default model copies the current isHiddenStatusBar, which stays true here because no
        // model was supplied.
        if (ddmsModel == null) {
            ddmsModel = new DdmsModel();
            ddmsModel.setHiddenStatusBar(isHiddenStatusBar);
            ddmsModel.setUrl("https://m.hotel-app.example/hotel/hotel-mobile/#/index;fromClient=App");
        }
        webView.getWebView().loadUrl(ddmsModel.getUrl() + ";fromClient=App");
    }


    @Override
    public void onResume() {
        // Returning to a room order detail page reloads it so the page fetches its state again.
        if (webView.getWebView().getUrl().contains("mine/roomOrderDetail")) {
            webView.getWebView().reload();
        }
        // Uses the last isIndex from the page; with null, the tabs are shown whenever tab 2 is
        // current.
        showOrHiddenTabs(isIndex);
        super.onResume();
    }

    @Override
    public void onDestroy() {
        AppFragmentManager.getAppManager().removeLastFragment(DdmsFm.class);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The isDdmsNeedBack flag on the activity records whether the press was handled here
        // (true) or passed up through onKeyDown with a null event (false). Order: web history,
        // then popping this fragment when its tag equals the class name, then the activity.
        super.onBackPressed();
        Timber.e("onBackPressed");
        Timber.e("(webView.isCanGoBack()" + webView.isCanGoBack());
        if (webView.isCanGoBack()) {
            ((MainGroupActivity) mainGroup).isDdmsNeedBack = true;
            webView.getWebView().goBack();
            Timber.e("webView.getWebView().goBack()");
        } else {
            if (!StringUtils.isEmpty(getTag()) && getTag().equals(getClass().getName())) {
                ((MainGroupActivity) mainGroup).isDdmsNeedBack = true;
                getFragmentManager().popBackStack();
                Timber.e("getFragmentManager().popBackStack()");
            } else {
                ((MainGroupActivity) mainGroup).isDdmsNeedBack = false;
                ((MainGroupActivity) mainGroup).onKeyDown(KeyEvent.KEYCODE_BACK, null);
                Timber.e("onKeyDown(KeyEvent.KEYCODE_BACK, null)");
            }
        }
    }

    @Override
    protected void setData() {
        // Gives the web view wrapper the hosting activity before pages run.
        webView.setActivity(mainGroup);
    }

    @Override
    public void setData(Object... datas) {
        super.setData(datas);
        // Callers must pass exactly a String, a DdmsModel and a boolean in this order; a shorter
        // array or other types throw here.
        url = (String) datas[0];
        ddmsModel = (DdmsModel) datas[1];
        isNeedOpenNewFragment = (boolean) datas[2];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 关闭
            case R.id.common_back:
                onBackPressed();
                break;
        }
    }

    /**
     * Acts only while the activity's tabIndex is 2. "0" shows the back button and hides the tabs
     * and bottom container; any other value, null included, does the reverse.
     */
    public void showOrHiddenTabs(String isIndex) {
        Timber.e("DDMS isHiddenTabs" + isIndex);
        if (((MainGroupActivity) mainGroup).tabIndex != 2) {
            return;
        }
        if ("0".equals(isIndex)) {
            commonBack.setVisibility(View.VISIBLE);

            ((MainGroupActivity) mainGroup).getTabs().setVisibility(View.GONE);
            ((MainGroupActivity) mainGroup).getBottomContainer().setVisibility(View.GONE);
        } else {
            commonBack.setVisibility(View.GONE);
            ((MainGroupActivity) mainGroup).getTabs().setVisibility(View.VISIBLE);
            ((MainGroupActivity) mainGroup).getBottomContainer().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击预订
     */
    public void toReserve() {
        isNeedOpenNewFragment = true;
        // The phone number is inserted without quotes, so the page receives it as a script
        // literal; an empty preference gives toReserve().
        String phoneNum = PreferencesUtils.getString(mainGroup, "mobile_phone_num");
        webView.getWebView().loadUrl("javascript:toReserve(" + phoneNum + ")");
    }

    /**
     * h5登录
     */
    public void h5Login(String type) {
        // Empty phone, token or type values are turned into null. Example: with no token and type
        // "" the script becomes h5Login(phone,null,'null'), because type is quoted and the others
        // are not.
        isNeedOpenNewFragment = true;
        String phoneNum = PreferencesUtils.getString(mainGroup, "mobile_phone_num");
        String token = PreferencesUtils.getString(mainGroup, "access_token");
        phoneNum = StringUtils.isEmpty(phoneNum) ? null : phoneNum;
        token = StringUtils.isEmpty(token) ? null : token;
        type = StringUtils.isEmpty(type) ? null : type;
        webView.getWebView().loadUrl("javascript:h5Login(" + phoneNum + "," + token + ",'" + type + "')");
    }

    /**
     * h5退出登录
     */
    public void loginOut() {
        // Only tells the page to log out; no native preferences are changed here.
        webView.getWebView().loadUrl("javascript:h5Logout()");
        Timber.e("webView.getWebView().loadUrl(\"javascript:h5Logout()\");");
    }

    /**
     * 登录界面
     */
    public void login(int reqCode) {
        // The activity starts LoginActivity for a result, and the FROM_PAGE extra marks this
        // fragment as the caller.
        mainGroup.currFragmentTag = "DdmsFm";
        Intent intent = new Intent(mainGroup, LoginActivity.class);
        intent.putExtra("FROM_PAGE", "DdmsFm");
        mainGroup.startActivityForResult(intent, reqCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 1027 is the request code every login call in HandlerHTML uses; only result 1011 with
            // isLoginSuccess true counts as success.
            case 1027:
                switch (resultCode) {
                    case 1011:
                        if (null != data) {
                            if (data.getBooleanExtra("isLoginSuccess", false)) {
                                Timber.e(" h5Login(type)" + type);
                                // Replays the type saved by the last getLoginInfoFromApp call, so
                                // the page gets its credentials after the native login.
                                h5Login(type);
                                RefreshTask.refreshMine();
                            }
                        }
                        break;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void closeCurrFm() {
        // Removes the entry only while the fragment is still attached to an activity.
        if (getActivity() != null && isAdded()) {
            AppFragmentManager.getAppManager().removeLastFragment(DdmsFm.class);
        }
    }

    /**
     * Its methods are called by page script rather than on the UI thread, so any work that touches
     * views or the web view is posted back to it.
     */
    final class HandlerHTML {
        private Context context;
        private String dataJson;

        public HandlerHTML(Context c) {
            context = c;
        }

        /**
         * 预定
         */
        @JavascriptInterface
        public void checkMobileToReserve() {
            // Checks run in order: no token opens login; an unbound phone opens
            // BindPhoneNumberActivity; a token with no saved phone shows a toast and opens login;
            // only then is reservation script sent.
            if (StringUtils.isEmpty
                    (PreferencesUtils.getString(mainGroup, "access_token"))) {
                login(1027);
            } else {
                if (!PreferencesUtils.getString(mainGroup, "is_bind_mobile_phone")
                        .equals("true")) {
                    startActivity(new Intent(mainGroup, BindPhoneNumberActivity.class));
                } else {
                    // 登录已经失效，需要手动进入登录界面
                    if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))
                            && StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "mobile_phone_num"))) {
                        ToastUtils.showToast(mainGroup, getString(R.string.login_invalid));
                        DdmsFm.this.login(1027);
                    } else {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                toReserve();
                            }
                        });
                    }
                }
            }
        }

        @JavascriptInterface
        public void getLoginInfoFromApp(String type) {
            // Stored in the fragment so onActivityResult can still send it after a login that this
            // call triggers.
            DdmsFm.this.type = type;
            Timber.e(DdmsFm.this.type);
            if (
                    StringUtils.isEmpty
                            (PreferencesUtils.getString(mainGroup, "access_token"))
                    ) {
                login(1027);
            } else {
                if (!PreferencesUtils.getString(mainGroup, "is_bind_mobile_phone")
                        .equals("true")) {
                    startActivity(new Intent(mainGroup, BindPhoneNumberActivity.class));
                } else {
                    // 登录已经失效，需要手动进入登录界面
                    if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))
                            && StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "mobile_phone_num"))) {
                        ToastUtils.showToast(mainGroup, getString(R.string.login_invalid));
                        DdmsFm.this.login(1027);
                    } else {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Here type is this method's parameter, captured when the runnable
                                // is posted.
                                h5Login(type);
                            }
                        });
                    }
                }
            }
        }

        @JavascriptInterface
        public void checkAppLogin(String isIndex) {
            // Clears the saved type, so the posted h5Login sends 'null' as the type unless
            // getLoginInfoFromApp sets a new one before the runnable runs.
            DdmsFm.this.isIndex = isIndex;
            Timber.e("DdmsFm.this.isIndex" + isIndex);
            DdmsFm.this.type = "";
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // Here isIndex is the parameter, while type is the fragment field read when
                    // the runnable runs.
                    showOrHiddenTabs(isIndex);
                    h5Login(type);
                }
            });
        }
    }

    /**
     * Shared by HandlerHTML and onActivityResult; it holds the page's login type, and
     * checkAppLogin clears it to "".
     */
    private String type;

}
