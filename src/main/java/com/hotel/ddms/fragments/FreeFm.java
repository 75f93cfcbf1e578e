/*
 * Hosts a web page inside a fragment and bridges it to the native app. initEvent loads the page
 * with a ';fromClient=App' suffix, wires the load, payment and touch listeners, and registers
 * HandlerHTML so page script can ask for login, tab visibility and the share panel. Login state
 * flows both ways: page calls start LoginActivity or BindPhoneNumberActivity, and after a
 * successful result h5Login pushes the phone and token back into the page. After each page load,
 * onPageFinished reads ';key=value' pairs from the URL into a per-token ShareModel cache, which
 * getShareData fills from the network and share() hands to ShareApi.
 */
package com.hotel.ddms.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.activitys.BindPhoneNumberActivity;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.adapters.StampPreviewShareAdapter;
import com.hotel.ddms.models.FreeModel;
import com.hotel.ddms.models.ShareModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.platform.share.OnShareListener;
import com.hotel.ddms.platform.share.ShareApi;
import com.hotel.ddms.tasks.RefreshTask;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.interfaces.OnHWebViewLoadListener;
import com.infrastructure.interfaces.OnHWebViewWechatPayListener;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.infrastructure.views.TencentX5WebView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Receives clicks for the back button and the title share button; the WebView is also registered
 * but has no case of its own in onClick.
 */
public class FreeFm extends BaseFragment implements View.OnClickListener {

    private TextView titleTv;
    private ImageView shareTitleLeftIv, shareTitleRightIv;
    private RelativeLayout commonBack;
    private SuperRecyclerView superRv;
    private LinearLayout shareLl, shareAndSynchronizeLl;

    private StampPreviewShareAdapter adapter;

    private TencentX5WebView webView;

    /**
     * url is the page address before the client suffix is added; activityId and participantId are
     * refreshed from the URL after each load; isIndex is the last value the page passed to
     * checkAppLogin and drives tab visibility on resume.
     */
    private String url, activityId, participantId, isIndex;

    //是否在当前Fragment下弹出新的Fragment
    private boolean isNeedOpenNewFragment = true, isHiddenStatusBar = true;

    private FreeModel freeModel;

    private List<ShareModel> dataList = new ArrayList<>();
    /**
     * initEvent builds one grid cell per name, so these five names fill exactly one row of the
     * five-column grid set up in initView.
     */
    private String[] sharePlatform = new String[]{"WECHAT", "WECHATMONENTS", "FACEBOOK", "SINA", "TOURWAY"};
    private ShareModel shareModel;
    private boolean isBottomShareShowing = false;

    /**
     * Keyed by "activityId" plus the current access token, so a cached share target belongs to one
     * login; the logged-out branch of onPageFinished puts null under the current key.
     */
    private Map<String, ShareModel> shareModelMap = new HashMap<>();

    @Override
    protected int initLayoutId() {
        return R.layout.ddms_fm;
    }

    @Override
    protected void initView(View view) {
        setTitleText((TextView) view.findViewById(R.id.title_tv)
                , getString(R.string.free));
        view.findViewById(R.id.show_rl).setVisibility(View.VISIBLE);
        commonBack = (RelativeLayout) view.findViewById(R.id.common_back);
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        webView = (TencentX5WebView) view.findViewById(R.id.h_web_view);
        gestureDetector = new GestureDetector(mainGroup, onGestureListener);
        webView.getWebView().addJavascriptInterface(new HandlerHTML(mainGroup), "androidTourWay");

        shareAndSynchronizeLl = (LinearLayout) view.findViewById(R.id.share_and_synchronize_ll);
        shareTitleLeftIv = (ImageView) view.findViewById(R.id.share_title_left_iv);
        shareTitleRightIv = (ImageView) view.findViewById(R.id.share_title_right_iv);

        shareLl = (LinearLayout) view.findViewById(R.id.share_ll);
        // The tag must hold a Boolean before any click, because onClick and callShare cast it to
        // boolean to decide whether to show or hide the panel.
        shareLl.setTag(false);

        superRv = (SuperRecyclerView) view.findViewById(R.id.share_srv);
        superRv.setLayoutManager(new GridLayoutManager(mainGroup, 5));
        adapter = new StampPreviewShareAdapter(mainGroup, this, dataList);
        superRv.setAdapter(adapter);
    }

    @Override
    protected void initEvent(View view) {
        // Records this fragment as current in the host activity, as login() also does before
        // leaving for LoginActivity.
        mainGroup.currFragmentTag = FreeFm.class.getSimpleName();
        webView.setOnClickListener(this);

        if (null != sharePlatform) {
            for (int i = 0, size = sharePlatform.length; i < size; i++) {
                ShareModel model = new ShareModel();
                model.setName(sharePlatform[i]);
                dataList.add(model);
            }
        }
        adapter.setData(dataList);
        view.findViewById(R.id.title_webview_share_tv).setOnClickListener(this);
        view.findViewById(R.id.common_back).setOnClickListener(this);
        //是否隐藏状态栏
        if (null != freeModel) {
            // A model passed in through setData decides the status bar; without one, the default
            // true hides the status bar spacer.
            isHiddenStatusBar = freeModel.isHiddenStatusBar();
        }
        if (isHiddenStatusBar) {
            view.findViewById(R.id.status_bar_v).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.status_bar_v).setVisibility(View.VISIBLE);
        }

        // Returning the detector's result means the WebView only loses an event when onSingleTapUp
        // consumed it to close the share panel; otherwise scrolling and taps reach the page as
        // usual.
        webView.getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //让Gesture能拿到MotionEvent
                return gestureDetector.onTouchEvent(event);
            }
        });

        webView.setOnHWebViewWechatPayListener(new OnHWebViewWechatPayListener() {
            @Override
            public void onPay(Uri uri) {
                // If the package is missing, the user sees a toast and the URI is dropped;
                // otherwise the URI is handed to whichever app handles ACTION_VIEW for it.
                if (!CommonUtils.installed(mainGroup, "com.tencent.mm")) {
                    if (mainGroup != null) {
                        ToastUtils.showToast(mainGroup, getString(R.string.share_wechat_msg));
                    }
                    return;
                }

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        webView.setOnHWebViewLoadListener(new OnHWebViewLoadListener() {
            @Override
            public void onBack() {
                onBackPressed();
            }

            @Override
            public void onLoading(String url) {
                // The parameter shadows the field, so the suffix goes only onto the child page's
                // URL; the child shows its status bar and is opened by the web view with the
                // current isNeedOpenNewFragment flag.
                url = url + ";fromClient=App";
                FreeModel model = new FreeModel();
                model.setUrl(url);
                model.setUserId(model.getUserId());
                model.setHiddenStatusBar(false);
                webView.setFragment(new FreeFm(), model, isNeedOpenNewFragment);
            }

            @Override
            public void finished() {
            }

            @Override
            public String onPagStart(String url) {
                return url;
            }

            @Override
            public void getTitle(String title) {
                // Titles that look like a URL are ignored, so the header keeps the previous title.
                if (!StringUtils.isUrl(title)) {
                    titleTv.setText(title);
                }
            }

            @Override
            public void onPageFinished() {
                //                已登录
                if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
                    // A null map means the URL has no ';' part; the method then returns and leaves
                    // the share button as it was.
                    Map<String, String> params = getShareParamMap();
                    if (params == null) {
                        return;
                    }
                    activityId = params.get("activityId");
                    participantId = params.get("participantId");
                    Timber.e("shareParamMap.get(activityId)" + activityId);
                    Timber.e("shareParamMap.get(participantId)" + participantId);
                    // The cached model for this token is reused, so an activityId seen on an
                    // earlier page is kept when the current URL carries only participantId.
                    ShareModel shareModelMap1 = shareModelMap.get("activityId" + PreferencesUtils.getString(mainGroup, "access_token"));
                    if (null == shareModelMap1) {
                        shareModelMap1 = new ShareModel();
                    }
                    if (!StringUtils.isEmpty(activityId)) {
                        shareModelMap1.setActivityId(activityId);
                        shareModelMap.put("activityId" + PreferencesUtils.getString(mainGroup,
                                "access_token"), shareModelMap1);
                    }
                    // The share button appears only on pages that carry a participantId; a missing
                    // one is stored as an empty string, so the check below fails.
                    if (!StringUtils.isEmpty(participantId)) {
                        view.findViewById(R.id.title_webview_share_tv).setVisibility(View.VISIBLE);
                    } else {
                        participantId = "";
                        view.findViewById(R.id.title_webview_share_tv).setVisibility(View.INVISIBLE);
                    }
                    shareModelMap1.setParticipantId(participantId);

                    // Both ids must be present before the request is made; for example
                    // ';activityId=7;participantId=3' triggers getShareData, while ';activityId=7'
                    // alone only hides the button.
                    if (!StringUtils.isEmpty(shareModelMap1.getParticipantId())
                            && !StringUtils.isEmpty(shareModelMap1.getActivityId())
                            ) {
                        getShareData();
                    }
                } else {
                    participantId = "";
                    // In the logged-out case, the entry under the current key is cleared and the
                    // share button hidden.
                    shareModelMap.put("activityId" + PreferencesUtils.getString(mainGroup, "access_token"), null);
                    view.findViewById(R.id.title_webview_share_tv).setVisibility(View.INVISIBLE);
                }

            }
        });

        if (StringUtils.isEmpty(url)) {

            url = "https://m.travel-site.example/hotel/hotel-mobile/#/activity";
        }
        // The suffix is always appended, so getShareParamMap finds a ';' on the first page; it
        // only reaches the load when no FreeModel came from setData, since a supplied model's URL
        // is loaded as it is.
        url = url + ";fromClient=App";
        if (freeModel == null) {
            freeModel = new FreeModel();
            freeModel.setUrl(url);
        }
        webView.getWebView().loadUrl(freeModel.getUrl());
    }

    @Override
    public void onResume() {
        // Pages whose URL contains 'mine/roomOrderDetail' are reloaded on return so they show
        // current data; the tab state last reported by the page is then applied again.
        if (webView != null && !StringUtils.isEmpty(webView.getWebView().getUrl()) && webView.getWebView().getUrl().contains("mine/roomOrderDetail")) {
            webView.getWebView().reload();
        }
        Timber.e("isIndex" + isIndex);
        showOrHiddenTabs(isIndex);
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Removes this fragment's entry from AppFragmentManager before the base teardown.
        AppFragmentManager.getAppManager().removeLastFragment(FreeFm.class);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back first closes the share panel, then goes back in page history if it can; otherwise a
        // fragment tagged with this class name pops itself off the back stack, and any other
        // instance hands the key to the activity with isFreeNeedBack set to false.
        if (isBottomShareShowing) {
            hideButtomShowLl();
        }
        Timber.e("onBackPressed");
        Timber.e("(webView.isCanGoBack()" + webView.isCanGoBack());
        if (webView.isCanGoBack()) {
            ((MainGroupActivity) mainGroup).isFreeNeedBack = true;
            webView.getWebView().goBack();
            Timber.e("webView.getWebView().goBack()");
        } else if (!StringUtils.isEmpty(getTag())
                && getTag().equals(getClass().getName())) {
            ((MainGroupActivity) mainGroup).isFreeNeedBack = true;
            getFragmentManager().popBackStack();
            Timber.e("getFragmentManager().popBackStack()");
        } else {
            ((MainGroupActivity) mainGroup).isFreeNeedBack = false;
            ((MainGroupActivity) mainGroup).onKeyDown(KeyEvent.KEYCODE_BACK, null);
            Timber.e("onKeyDown(KeyEvent.KEYCODE_BACK, null)");
        }
    }

    @Override
    protected void setData() {
        webView.setActivity(mainGroup);
    }

    @Override
    public void setData(Object... objs) {
        super.setData(objs);
        // Expects exactly [String url, FreeModel model, Boolean openNew]; a shorter array or other
        // types throw, and a null third element fails on unboxing. The values only affect loading
        // if they are set before initEvent runs.
        url = (String) objs[0];
        freeModel = (FreeModel) objs[1];
        isNeedOpenNewFragment = (boolean) objs[2];
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back:
                onBackPressed();
                break;
            case R.id.title_webview_share_tv:
                // The tag toggles the panel: true means it is shown, so a second tap slides it
                // away.
                if ((boolean) shareLl.getTag()) {
                    hideButtomShowLl();
                } else {
                    showBottomShowLl();
                }
                break;
            default:
                break;
        }
    }

    public void showOrHiddenTabs(String isHidden) {
        Timber.e("FreeFm isHiddenTabs" + isHidden);
        // Only acts when the host activity's tabIndex is 1. A value of '0' shows this fragment's
        // back button and hides the tab bar and bottom container; any other value, including null,
        // does the reverse.
        if (((MainGroupActivity) mainGroup).tabIndex != 1) {
            return;
        }
        if ("0".equals(isHidden)) {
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
     * 前往预订
     */
    public void toReserve() {
        isNeedOpenNewFragment = true;
        String phone = PreferencesUtils.getString(mainGroup, "mobile_phone_num");
        // Runs the page's toReserve function with the stored phone number placed directly into the
        // call text.
        webView.getWebView().loadUrl("javascript:toReserve(" + phone + ")");
    }

    /**
     * 把登录信息传给H5页面
     */
    public void h5Login(String type) {
        isNeedOpenNewFragment = true;
        String phone = PreferencesUtils.getString(mainGroup, "mobile_phone_num");
        String accessToken = PreferencesUtils.getString(mainGroup, "access_token");

        // Empty values become Java null, which string concatenation writes as the JavaScript
        // literal null, so the page receives null rather than an empty value.
        phone = StringUtils.isEmpty(phone) ? null : phone;
        accessToken = StringUtils.isEmpty(accessToken) ? null : accessToken;

        // type is escaped by toJsStringContent and wrapped in single quotes; a null type arrives
        // as the text 'null', because String.valueOf turns it into that string.
        webView.getWebView().loadUrl("javascript:h5Login(" + phone + "," + accessToken + ",'"
                + toJsStringContent(String.valueOf(type)) + "')");
    }

    private static String toJsStringContent(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            }
        }
        return sb.toString();
    }

    /**
     * Starts LoginActivity through the host activity with the given request code; 1027 is the code
     * onActivityResult checks before sending login data to the page.
     */
    public void login(int requestCode) {
        mainGroup.currFragmentTag = FreeFm.class.getSimpleName();
        Intent intent = new Intent(mainGroup, LoginActivity.class);
        intent.putExtra("FROM_PAGE", FreeFm.class.getSimpleName());
        mainGroup.startActivityForResult(intent, requestCode);
    }

    /**
     * Holds the type from the page's last getLoginInfoFromApp call, so it survives the login round
     * trip and is sent again by onActivityResult; checkAppLogin resets it to null.
     */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request 1027 with result code 1011 and isLoginSuccess true pushes the
        // login into the page and then calls RefreshTask.refreshMine.
        if (requestCode == 1027
                && resultCode == 1011 && data != null
                && data.getBooleanExtra("isLoginSuccess", false)) {
            h5Login(getType());
            Timber.e(" h5Login(type) getType " + getType());
            RefreshTask.refreshMine();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Exposed to page script as androidTourWay; methods that touch views or the WebView post that
     * work through webView so it runs on the UI thread.
     */
    final class HandlerHTML {
        private Context context;
        private String dataJson;

        public HandlerHTML(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void checkMobileToReserve() {
            if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
                login(1027);
            } else if (!PreferencesUtils.getString(mainGroup, "is_bind_mobile_phone").equals("true")) {
                startActivity(new Intent(mainGroup, BindPhoneNumberActivity.class));
            } else if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))
                    && StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "mobile_phone_num"))
                    ) {
                ToastUtils.showToast(mainGroup, getString(R.string.login_invalid));
                login(1027);
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        toReserve();
                    }
                });
            }
        }

        @JavascriptInterface
        public void getLoginInfoFromApp(String type) {
            setType(type);
            if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
                login(1027);
            } else if (!PreferencesUtils.getString(mainGroup, "is_bind_mobile_phone").equals("true")) {
                startActivity(new Intent(mainGroup, BindPhoneNumberActivity.class));
            } else if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))
                    && StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "mobile_phone_num"))
                    ) {
                ToastUtils.showToast(mainGroup, getString(R.string.login_invalid));
                login(1027);
            } else {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        h5Login(getType());
                    }
                });
            }
        }

        @JavascriptInterface
        public void checkAppLogin(String isIndex) {
            setType(null);
            FreeFm.this.isIndex = isIndex;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    showOrHiddenTabs(isIndex);
                    h5Login(type);
                }
            });
        }

        @JavascriptInterface
        public void callShare() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if ((boolean) shareLl.getTag()) {
                        hideButtomShowLl();
                    } else {
                        showBottomShowLl();
                    }
                }
            });
        }
    }

    /**
     * Needs share data from getShareData first. With none, it starts that request and returns, so
     * the user must tap again once the data arrives; the progress dialog is closed by the
     * request's callbacks or early returns.
     */
    public void share(String platformName) {

        showProgressDialog(getString(R.string.loading));
        if (null == shareModel) {
            Timber.e("shareModel == null" + (null == shareModel) + "");
            getShareData();
            return;
        }
        // Fills each platform's fields from the server's title, image and description; only the
        // microblog text also gets the current page URL appended.
        shareModel.setName(platformName);
        shareModel.setShareH5Page(webView.getWebView().getUrl());
        shareModel.setShareImageUrl(shareModel.getShareImg());
        shareModel.setWeiboShareImg(shareModel.getShareImg());
        shareModel.setWechatFriendContent(shareModel.getShareDes());
        shareModel.setMomentsContent(shareModel.getShareDes());
        shareModel.setMicroBlogSinaContent(shareModel.getShareDes() + shareModel.getShareH5Page());
        shareModel.setFacebookContent(shareModel.getShareDes());
        Timber.d("----share----" + shareModel.getShareTitle());
        Timber.d("----share----" + shareModel.getShareImageUrl());
        Timber.d("----share----" + shareModel.getShareDes());

        if (shareModel != null) {
            shareModel.setName(shareModel.getName());
            shareModel.setResourceId(shareModel.getResourceId());
            ShareApi shareApi = new ShareApi(mainGroup, FreeFm.this, shareModel);
            shareApi.setOnShareListener(new OnShareListener() {
                @Override
                public void onSharing() {
                    // The dialog and panel close as soon as sharing starts; the other callbacks
                    // only report the outcome.
                    cancelProgressDialog();
                    hideButtomShowLl();
                }

                @Override
                public void onCancel() {
                    ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.share_cancel));
                }

                @Override
                public void onError() {
                    ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.share_error));
                }

                @Override
                public void onComplete() {
                    ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.share_success));

                }
            });
            shareApi.share();
        }
    }

    private void closeCurrFm() {
        if (getActivity() != null && isAdded()) {
            AppFragmentManager.getAppManager().removeFragment(FreeFm.class);
        }
    }

    private void showBottomShowLl() {
        webView.getWebView().getUrl();

        isBottomShareShowing = true;
        shareLl.setVisibility(View.VISIBLE);
        shareAndSynchronizeLl.setVisibility(View.VISIBLE);
        shareTitleLeftIv.setVisibility(View.VISIBLE);
        shareTitleRightIv.setVisibility(View.VISIBLE);

        shareLl.setTag(true);
        // Hiding moves the panel down by its own height but leaves it VISIBLE, so showing only
        // needs to bring translationY back to 0.
        shareLl.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    private void hideButtomShowLl() {
        isBottomShareShowing = false;
        shareLl.setTag(false);
        shareLl.animate().translationY(shareLl.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    private GestureDetector gestureDetector;
    /**
     * Every handler returns false except a tap that closes the panel, so the WebView keeps
     * receiving touches; any vertical drag while the panel is shown hides it.
     */
    private GestureDetector.OnGestureListener onGestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2
                        , float distanceX, float distanceY) {
                    //上下滑动
                    if (Math.abs(e1.getY() - e2.getY()) > 0
                            && isBottomShareShowing) {
                        hideButtomShowLl();
                    }
                    return false;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2
                        , float velocityX, float velocityY) {
                    return false;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (isBottomShareShowing) {
                        hideButtomShowLl();
                        return true;
                    }
                    return false;
                }
            };

    /**
     * Reads ';key=value' pairs after the first ';' in the current URL; for example
     * 'page;fromClient=App;activityId=7' gives {fromClient=App, activityId=7}. The empty piece
     * before the first ';' and pieces without '=' are skipped, 'a=b=c' keeps only b, and the
     * method returns null when there is no ';'.
     */
    public Map<String, String> getShareParamMap() {
        Map<String, String> shareParamMap = new HashMap<>();
        // 截取参数，转换成map
        String webHTML = webView.getWebView().getUrl();
        if (webHTML.indexOf(";") < 0) {
            return null;
        }
        String[] webParame = webHTML.substring(webHTML.indexOf(";")).split(";");
        if (webParame != null && webParame.length > 0) {
            for (int i = 0; i < webParame.length; i++) {
                String[] pa = webParame[i].split("=");
                if (pa != null && pa.length > 1 && pa[0] != null && pa[1] != null) {
                    shareParamMap.put(pa[0], pa[1]);
                }
            }
        }
        return shareParamMap;
    }

    /**
     * 退出登录
     */
    public void loginOut() {
        // Calls the page's h5Logout function; no native state is changed here.
        webView.getWebView().loadUrl("javascript:h5Logout()");
        Timber.e("webView.getWebView().loadUrl(\"javascript:h5Logout()\");");
    }

    /**
     * Requests share data for the cached model of the current token; with no participantId or no
     * cached model, it only closes the progress dialog that share() may have opened.
     */
    public void getShareData() {
        if (StringUtils.isEmpty(participantId)) {
            cancelProgressDialog();
            return;
        }
        final ShareModel shareModel = shareModelMap.get("activityId" + PreferencesUtils.getString(mainGroup, "access_token"));
        if (shareModel == null) {
            cancelProgressDialog();
            return;
        }
        Timber.d("----getParticipantId----" + shareModel.getParticipantId());
        unsubscribe();
        // The call runs on a new thread and is delivered on the main thread, where the progress
        // dialog is closed on every outcome.
        subscription = Network.getDdmsApi().getFreeLiveShareData(RequestUtil.getFreeShareData(mainGroup, shareModel.getParticipantId(), shareModel.getActivityId()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {

                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        // Only code 200 with data replaces shareModel, which share() then uses;
                        // other codes show the server message, or server_error when the message is
                        // empty.
                        if (baseModel.getCode() == 200) {
                            if (baseModel.getData() != null) {
                                FreeFm.this.shareModel = (ShareModel) baseModel.getData();
                                Timber.e(FreeFm.this.shareModel.toString());
                                shareModelMap.put("activityId" + PreferencesUtils.getString(mainGroup, "access_token"), shareModel);

                            }
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ?
                                    getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }
}
