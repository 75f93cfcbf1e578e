/*
 * Hosts the app's main screen: a four-tab TabHost with a custom bottom bar, a floating add button,
 * and a banner that tracks a background stamp upload. initView builds the tabs, registers four
 * broadcast receivers and starts a version check, and onDestroy unregisters the same four. Most
 * state changes come from broadcasts. StampReceiver turns upload status codes into progress and
 * retry UI, and PayResultReceiver routes payment outcomes using order data cached in preferences.
 * WifiReceiver keeps netInfo and isConnectivityAvailable current, and UpdateVersionReceiver offers
 * to install a downloaded APK. onKeyDown reads tabIndex, currFragmentTag and the back flags that
 * switchTab and the click handler maintain.
 */
package com.hotel.ddms.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.fragments.ActivityInfoShowWebFm;
import com.hotel.ddms.fragments.DdmsFm;
import com.hotel.ddms.fragments.FavoriteImageFm;
import com.hotel.ddms.fragments.FavoriteImageSearchFm;
import com.hotel.ddms.fragments.FavoriteImageTypeFm;
import com.hotel.ddms.fragments.FreeFm;
import com.hotel.ddms.fragments.MineFm;
import com.hotel.ddms.fragments.NetWorkErrorFm;
import com.hotel.ddms.fragments.ProductBuyFm;
import com.hotel.ddms.fragments.ProductOrderDetailsFm;
import com.hotel.ddms.fragments.ProductOrderListFm;
import com.hotel.ddms.fragments.RoomOrderListFm;
import com.hotel.ddms.fragments.SelectStampOrTravelGuideFm;
import com.hotel.ddms.fragments.StampPreviewFm;
import com.hotel.ddms.fragments.TravelGuideEditFm;
import com.hotel.ddms.fragments.TravelGuideFm;
import com.hotel.ddms.fragments.TravelGuideSelectMobilePhotoOrFavoriteImageFm;
import com.hotel.ddms.interfaces.VersionListener;
import com.hotel.ddms.models.ActivityModel;
import com.hotel.ddms.models.SplashImageModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.models.VersionModel;
import com.hotel.ddms.services.StampService;
import com.hotel.ddms.services.download.SilentDownloadService;
import com.hotel.ddms.tasks.RefreshTask;
import com.hotel.ddms.tasks.VersionTask;
import com.hotel.ddms.utils.BaiduTongJiUtil;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.huaerlala.cu.utils.BigDecimalUtils;
import com.huaerlala.cu.utils.FileUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.ScreenUtils;
import com.huaerlala.cu.utils.ServiceUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.AppManager;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.shape.RectLightShape;

/**
 * Also serves as the Runnable that StampReceiver posts through mHandler; its run() hides the
 * upload banner once the delay has passed.
 */
public class MainGroupActivity extends BaseFragmentActivity implements View.OnClickListener, Runnable {

    /**
     * Broadcast actions handled by PayResultReceiver. All three go into one filter in
     * registerReceiver, and PAY_CANCEL and PAY_FAIL both lead to payCancelOrFail.
     */
    public static final String PAY_SUCCESS = "com.hotel.ddms.MainGroupActivity.buy_success";
    public static final String PAY_CANCEL = "com.hotel.ddms.MainGroupActivity.pay_cancel";
    public static final String PAY_FAIL = "com.hotel.ddms.MainGroupActivity.pay_fail";
    /**
     * The upload banner views below are changed only by StampReceiver, run() and the banner's own
     * click listeners.
     */
    private LinearLayout stampUploadLl;
    private RelativeLayout stampProgressRl;
    private SimpleDraweeView stampUploadSdv;
    private TextView stampSendTipTv;
    private TextView stampImageUploadingTv;
    private ProgressBar stampSendPb;
    public RelativeLayout bottomContainer;
    private TabHost tabHost;
    private TabWidget tabs;
    /**
     * Counts back presses at the root for the press-twice-to-exit rule. A Timer resets it to 0 two
     * seconds after the first press.
     */
    private int keyBackClickCount = 0;
    /**
     * Holds the last connectivity state WifiReceiver saw. The travel guide upload is then
     * cancelled only on the change from connected to disconnected, not on every repeated
     * no-network broadcast.
     */
    public boolean isConnectivityAvailable = true;
    /**
     * The receivers are kept as fields so onDestroy can unregister the same instances that
     * registerReceiver added.
     */
    private WifiReceiver wifiReceiver;
    private StampReceiver stampReceiver;

    public RelativeLayout getBottomContainer() {
        return bottomContainer;
    }

    public TabWidget getTabs() {
        return tabs;
    }

    /**
     * Latest active network from WifiReceiver. It is null until a connectivity broadcast arrives,
     * and also when no network is active. updateVersion reads it to choose between a silent
     * download and an update dialog.
     */
    public NetworkInfo netInfo;
    private ConnectivityManager mConnectivityManager;
    private UpdateVersionReceiver updateVersionReceiver;
    private PayResultReceiver payResultReceiver;

    /**
     * Created with the activity, so run() posted through it executes on the thread that owns the
     * banner views.
     */
    private Handler mHandler = new Handler();
    private ImageView stampUploadCloseIv;

    /**
     * Nothing in this class assigns this field. When it is set, tapping the add button hides it
     * and stores finding_help_create as true.
     */
    public LinearLayout helpNowCreate;

    private ImageView find;
    private ImageView mine;
    private ImageView ddms;
    private ImageView free;
    private TextView findText;
    private TextView mineText;
    private TextView ddmsText;
    private TextView freeText;

    // 当前游标
    public int tabIndex;

    /**
     * Binds the views first because switchTab, called at the end, recolours the bottom-bar icons
     * and labels found here. The receivers are registered before the version check, and onDestroy
     * expects all four of them to exist.
     */
    @Override
    protected void initView() {
        stampUploadLl = (LinearLayout) findViewById(R.id.stamp_upload_ll);
        stampProgressRl = (RelativeLayout) findViewById(R.id.stamp_progress_rl);
        stampUploadSdv = (SimpleDraweeView) findViewById(R.id.stamp_upload_sdv);
        stampSendTipTv = (TextView) findViewById(R.id.stamp_send_tip_tv);
        stampImageUploadingTv = (TextView) findViewById(R.id.stamp_image_uploading_tv);
        stampUploadCloseIv = (ImageView) findViewById(R.id.stamp_upload_close_iv);
        stampSendPb = (ProgressBar) findViewById(R.id.stamp_send_pb);
        tabs = (TabWidget) findViewById(android.R.id.tabs);
        bottomContainer = (RelativeLayout) findViewById(R.id.bottom_container);

        find = (ImageView) findViewById(R.id.find_iv);
        mine = (ImageView) findViewById(R.id.mine_image_iv);
        ddms = (ImageView) findViewById(R.id.ddms_image_iv);
        free = (ImageView) findViewById(R.id.free_iv);
        findText = (TextView) findViewById(R.id.find_tv);
        mineText = (TextView) findViewById(R.id.mine_text_tv);
        ddmsText = (TextView) findViewById(R.id.ddms_text_tv);
        freeText = (TextView) findViewById(R.id.free_tv);

        // A TabHost obtained with findViewById must have setup() called before any addTab.
        tabHost = (TabHost) findViewById(R.id.root_container);
        tabHost.setup();

        // Each tab needs its own indicator view, because one inflated view cannot be attached to
        // four parents.
        View tab01Indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        View tab02Indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        View tab03Indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        View tab04Indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        // The tab ids tab01 to tab04 are matched by the change listener in initEvent, which maps
        // them to switchTab indices 0 to 3.
        tabHost.addTab(tabHost.newTabSpec("tab01").setIndicator(tab01Indicator).setContent(R.id.tab1_fm));
        tabHost.addTab(tabHost.newTabSpec("tab02").setIndicator(tab02Indicator).setContent(R.id.tab2_fm));
        tabHost.addTab(tabHost.newTabSpec("tab03").setIndicator(tab03Indicator).setContent(R.id.tab3_fm));
        tabHost.addTab(tabHost.newTabSpec("tab04").setIndicator(tab04Indicator).setContent(R.id.tab4_fm));
        // switchTab(0) is called directly so the bottom bar shows the first item selected whether
        // or not the change listener fires for this.
        tabHost.setCurrentTab(0);

        switchTab(0);
        registerReceiver();
        // 检查更新
        updateVersion();
    }

    /**
     * Tab changes from the TabWidget or from setCurrentTab come back here as tab ids and are
     * mapped to switchTab. Unknown ids are ignored.
     */
    @Override
    protected void initEvent() {
        findViewById(R.id.add_stamp_ll).setOnClickListener(this);

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if ("tab01".equals(tabId)) {
                    switchTab(0);
                } else if ("tab02".equals(tabId)) {
                    switchTab(1);
                } else if ("tab03".equals(tabId)) {
                    switchTab(2);
                } else if ("tab04".equals(tabId)) {
                    switchTab(3);
                }
            }
        });
    }

    @Override
    protected int initLayoutId() {
        return R.layout.main_group;
    }

    /**
     * Handles launch extras and startup checks: a splash promotion, a pending phone binding,
     * restarting the stamp upload service, and a home-screen shortcut. The checks are independent,
     * so one launch can open several fragments or activities.
     */
    @Override
    protected void setData() {
        Intent intent = getIntent();
        // app启动页图片
        SplashImageModel splashModel = (SplashImageModel) intent.getParcelableExtra("splash_model");
        // Only a splash of type 1 with a non-empty link opens the web fragment. The splash's extra
        // id and title become the ActivityModel's activity id and title.
        if (splashModel != null) {
            if (!StringUtils.isEmpty(splashModel.getLink()) && splashModel.getTypeId() == 1) {
                ActivityModel activityModel = new ActivityModel();
                activityModel.setTitle(splashModel.getExtraTitle());
                activityModel.setActivityId(splashModel.getExtraId());
                activityModel.setPageUrl(splashModel.getLink());
                addFragment(new ActivityInfoShowWebFm(), activityModel);
            }
        }

        // 是否绑定了手机号码
        boolean isBindMobilePhone = PreferencesUtils.getString(this, "is_bind_mobile_phone", "").equals("false");
        // True only when the stored string is exactly "false". A missing key returns the empty
        // default, so a user with no stored value is not sent to binding.
        if (isBindMobilePhone) {
            startActivity(new Intent(this, BindPhoneNumberActivity.class));
        }
        // 判断是否有印集上传任务
        boolean running = ServiceUtils.isServiceRunning("com.hotel.ddms.services.StampService");
        // StampService.sendStamp is called only when the service is not already running, so a live
        // upload is not started a second time.
        if (!running) {
            StampService.sendStamp(this);
        }
        // 是否从桌面快捷方式打开
        if (intent.hasExtra("OPEN_SOURCE")) {
            String openSource = intent.getStringExtra("OPEN_SOURCE");
            // The shortcut path opens the stamp-or-guide picker with the extra argument true,
            // while the add button opens it with no arguments.
            if ("shortcut".equals(openSource)) {
                addFragment(new SelectStampOrTravelGuideFm(), "SelectStampOrTravelGuideFm", new Object[]{true});
            }
        }
    }

    /**
     * Of the ids below, initEvent attaches this listener only to add_stamp_ll.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_stamp_ll:
                // Marks the add flow as open, which makes onKeyDown skip the tab-root back
                // handling for the free and ddms tabs. Nothing in this class sets it back to
                // false.
                isAddStamp = true;
                BaiduTongJiUtil.baiduEventTJ(MainGroupActivity.this, BaiduTongJiUtil.CLICK_NAV_ADD,
                        getString(R.string.baidu_event_tj_click_nav_add));
                // Dismisses the creation hint and records finding_help_create as true in
                // preferences.
                if (helpNowCreate != null) {
                    helpNowCreate.setVisibility(View.GONE);
                    PreferencesUtils.putBoolean(this, "finding_help_create", true);
                }

                this.addFragment(new SelectStampOrTravelGuideFm(), "SelectStampOrTravelGuideFm");
                break;
            // The menu cases pass indices straight to switchTab. That only restyles the bottom bar
            // and updates tabIndex; it does not call tabHost.setCurrentTab.
            case R.id.find_menu_rl:
                switchTab(0);
                break;
            case R.id.free_menu_rl:
                switchTab(1);
                break;
            case R.id.ddms_rl:
                switchTab(3);
                break;
            case R.id.mine_menu_rl:
                switchTab(2);
                break;
            default:
                break;
        }
    }

    /**
     * Every icon and label is first reset to its default image and gray_9, then only the chosen
     * one gets its selected image and blue_sky, so at most one item looks selected. Indices 1 and
     * 2 also set currFragmentTag, which onKeyDown and onActivityResult read. Indices 0 and 3 send
     * an analytics click event and leave currFragmentTag unchanged. Any other index leaves every
     * item in the default style.
     */
    private void switchTab(int index) {
        this.tabIndex = index;

        find.setImageResource(R.mipmap.find_def);
        mine.setImageResource(R.mipmap.mine_def);
        ddms.setImageResource(R.mipmap.ddms_def);
        free.setImageResource(R.mipmap.free_def);
        ddmsText.setTextColor(getResources().getColor(R.color.gray_9));
        findText.setTextColor(getResources().getColor(R.color.gray_9));
        mineText.setTextColor(getResources().getColor(R.color.gray_9));
        freeText.setTextColor(getResources().getColor(R.color.gray_9));
        if (index == 0) {
            BaiduTongJiUtil.baiduEventTJ(MainGroupActivity.this, BaiduTongJiUtil.CLICK_NAV_FIND,
                    getString(R.string.baidu_event_tj_click_nav_find));
            find.setImageResource(R.mipmap.find_selected);
            findText.setTextColor(getResources().getColor(R.color.blue_sky));
        } else if (index == 1) {
            currFragmentTag = "FreeFm";
            free.setImageResource(R.mipmap.free_selected);
            freeText.setTextColor(getResources().getColor(R.color.blue_sky));
        } else if (index == 2) {
            currFragmentTag = "DdmsFm";
            ddms.setImageResource(R.mipmap.ddms_selected);
            ddmsText.setTextColor(getResources().getColor(R.color.blue_sky));
        } else if (index == 3) {
            BaiduTongJiUtil.baiduEventTJ(MainGroupActivity.this, BaiduTongJiUtil.CLICK_NAV_MINE,
                    getString(R.string.baidu_event_tj_click_nav_mine));
            mine.setImageResource(R.mipmap.mine_selected);
            mineText.setTextColor(getResources().getColor(R.color.blue_sky));
        }
    }

    /**
     * Both overrides only call super, so tabIndex, the back flags and isAddStamp are not written
     * to the bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * SETTING_RC results are handled here. Any other request code is passed to the fragment tagged
     * currFragmentTag, and if no fragment has that tag the result is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // activity
        if (requestCode == RequestCodeUtil.SETTING_RC) {
            // Only result code 1011 with isLoginSuccess true refreshes the mine tab. A null data
            // intent or any other code does nothing.
            if (resultCode == 1011) {
                if (data != null) {
                    // 登录
                    if (data.getBooleanExtra("isLoginSuccess", false)) {
                        RefreshTask.refreshMine();
                    }
                }
            }
        } else {
            // fragment
            Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currFragmentTag);
            // switchTab sets currFragmentTag only for indices 1 and 2, so after tab 0 or 3 is
            // chosen the tag still names the previously selected fragment.
            if (currentFragment != null) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * While true, these flags let the ddms and free tab fragments receive the back key. onKeyDown
     * sets both back to true when a press reaches root handling.
     */
    public boolean isDdmsNeedBack = true;
    public boolean isFreeNeedBack = true;
    public boolean isAddStamp = false;

    /**
     * The back key goes to the first match, checked in order. First is the current tracked
     * fragment if it is one of the listed editor or gallery types. Next is the DdmsFm or FreeFm
     * tab root when tag, tab index and flags allow. Last is the root rule. Returning false after
     * delegating skips super.onKeyDown, so the activity's own back handling never starts for that
     * press.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Each branch reads currentFragment again. The instanceof test already excludes null, and
        // the actual handling is left to that fragment's onBackPressed.
        if (AppFragmentManager.getAppManager().currentFragment() instanceof TravelGuideEditFm) {
            TravelGuideEditFm fm = (TravelGuideEditFm) AppFragmentManager.getAppManager().currentFragment();
            if (fm != null) {
                fm.onBackPressed();
                return false;
            }
        } else if (AppFragmentManager.getAppManager().currentFragment() instanceof TravelGuideFm) {
            TravelGuideFm fm = (TravelGuideFm) AppFragmentManager.getAppManager().currentFragment();
            if (fm != null) {
                // This branch removes the fragment from the tracked stack before calling its
                // onBackPressed.
                AppFragmentManager.getAppManager().removeFragment(TravelGuideFm.class);
                fm.onBackPressed();
                return false;
            }
        } else if (AppFragmentManager.getAppManager().currentFragment() instanceof ActivityInfoShowWebFm) {
            ActivityInfoShowWebFm fm = (ActivityInfoShowWebFm) AppFragmentManager.getAppManager().currentFragment();
            if (fm != null) {
                AppFragmentManager.getAppManager().removeFragment(TravelGuideFm.class);
                fm.onBackPressed();
                return false;
            }
        } else if (AppFragmentManager.getAppManager().currentFragment() instanceof TravelGuideSelectMobilePhotoOrFavoriteImageFm) {
            TravelGuideSelectMobilePhotoOrFavoriteImageFm fm = (TravelGuideSelectMobilePhotoOrFavoriteImageFm) AppFragmentManager.getAppManager().currentFragment();
            if (fm != null) {
                fm.onBackPressed();
                return false;
            }
        } else if (AppFragmentManager.getAppManager().currentFragment() instanceof FavoriteImageTypeFm) {
            FavoriteImageTypeFm fm = (FavoriteImageTypeFm) AppFragmentManager.getAppManager().currentFragment();
            if (fm != null) {
                fm.onBackPressed();
                return false;
            }
        } else if (AppFragmentManager.getAppManager().currentFragment() instanceof FavoriteImageFm) {
            FavoriteImageFm fm = (FavoriteImageFm) AppFragmentManager.getAppManager().currentFragment();
            if (fm != null) {
                fm.onBackPressed();
                return false;
            }
        } else if (AppFragmentManager.getAppManager().currentFragment() instanceof FavoriteImageSearchFm) {
            FavoriteImageSearchFm fm = (FavoriteImageSearchFm) AppFragmentManager.getAppManager().currentFragment();
            if (fm != null) {
                fm.onBackPressed();
                return false;
            }
        } else if ("DdmsFm".equals(currFragmentTag) && isDdmsNeedBack && this.tabIndex == 2 && !isAddStamp) {
            DdmsFm fm = (DdmsFm) AppFragmentManager.getAppManager().getStrackFragment(DdmsFm.class);
            if (fm != null) {
                fm.onBackPressed();
                return false;
            }
        } else if ("FreeFm".equals(currFragmentTag) && isFreeNeedBack && this.tabIndex == 1 && !isAddStamp) {
            FreeFm fm = (FreeFm) AppFragmentManager.getAppManager().getStrackFragment(FreeFm.class);
            if (fm != null) {
                fm.onBackPressed();
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Reached only for back presses that no branch above handled. Both delegation flags
            // are re-armed for the next press.
            isFreeNeedBack = true;
            isDdmsNeedBack = true;

            // With an empty back stack the press-twice rule applies. The first press (count 0)
            // shows a toast and schedules a reset for two seconds later; a second press while the
            // count is 1 calls exitBackgroudRun. For example, presses at 0 s and 1.5 s exit, while
            // presses at 0 s and 2.5 s show the toast twice.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count == 0) {
                switch (keyBackClickCount++) {
                    case 0:
                        ToastUtils.showToast(this, R.string.press_again_exit);
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                keyBackClickCount = 0;
                            }
                        }, 2000);
                        break;
                    case 1:
                        CommonUtils.exitBackgroudRun();
                        break;
                }

                return true;
            } else {
                // 在免费页和印集页不允许返回
                if ((this.tabIndex == 1 || this.tabIndex == 2) && !isAddStamp) {
                    // With fragments on the back stack, the free and ddms tabs consume the press
                    // unless the add flow is open. Other tabs fall through to super.onKeyDown.
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 检查更新
     */
    private void updateVersion() {
        // The listener decides what to do with the result. If the new APK is already downloaded,
        // the install dialog is shown. Otherwise, if netInfo is non-null, SilentDownloadService
        // starts with the version model; with no network info the update dialog is shown instead.
        // When no update is needed, the version folder under the save path is deleted.
        VersionTask versionTask = new VersionTask(this);
        versionTask.setOnVersionListener(new VersionListener() {
            @Override
            public void version(boolean isVersionNeedUpdate, boolean isForceUpdate, VersionModel newVersionModel) {
                if (isVersionNeedUpdate) {
                    if (VersionTask.isNewVersionDownloaded(newVersionModel)) {
                        VersionTask.installApkDialogClickShowVersionLog(MainGroupActivity.this, newVersionModel);
                    } else if (netInfo != null) {
                        Intent intent = new Intent(MainGroupActivity.this, SilentDownloadService.class);
                        intent.putExtra("VERSION_MODEL", newVersionModel);
                        startService(intent);
                    } else {
                        VersionTask.addUpdateDialog(MainGroupActivity.this, newVersionModel);
                    }
                } else {
                    FileUtils.deleteCacheFile(new File(CommonUtils.getSavePath() + "/version"));
                }
            }
        });
        versionTask.getVersion();
    }

    /**
     * 跟新MineFm 数量
     */
    private void updateMineFmNumbers() {
        // Asks the tracked MineFm, if there is one, to reload its stamp counts. StampReceiver
        // calls this after a successful upload.
        MineFm fm = (MineFm) AppFragmentManager.getAppManager().getStrackFragment(MineFm.class);
        if (fm != null) {
            fm.setStampNumsModel();
        }
    }

    /**
     * 注册广播接收者
     */
    private void registerReceiver() {
        // 监听网络changed
        wifiReceiver = new WifiReceiver();
        // All four receivers are registered dynamically with SYSTEM_HIGH_PRIORITY and stay active
        // until onDestroy. This list and the unregister calls must stay in step, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(wifiReceiver, filter);

        // 版本下载成功之后静默安装提示
        updateVersionReceiver = new UpdateVersionReceiver();
        // This action string must equal the one tested in UpdateVersionReceiver.onReceive.
        IntentFilter updateVersionFilter = new IntentFilter();
        updateVersionFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        updateVersionFilter.addAction("com.hotel.stamp.activitys.MainGroupActivity.UpdateVersionReceiver");
        registerReceiver(updateVersionReceiver, updateVersionFilter);

        // 订单支付结果广播
        payResultReceiver = new PayResultReceiver();
        IntentFilter payResultFilter = new IntentFilter();
        payResultFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        payResultFilter.addAction(PAY_SUCCESS);
        payResultFilter.addAction(PAY_CANCEL);
        payResultFilter.addAction(PAY_FAIL);
        registerReceiver(payResultReceiver, payResultFilter);

        // Stamp Receiver 注册
        IntentFilter intentFilter = new IntentFilter();
        // StampReceiver listens for one custom action whose intents carry an SSR_TYPE status code
        // plus optional path, size, position and model extras.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction("com.hotel.stamp.activitys.MainGroupActivity.StampReceiver");
        stampReceiver = new StampReceiver();
        registerReceiver(stampReceiver, intentFilter);
    }

    /**
     * 支付取消或者失败时数据处理
     */
    private void payCancelOrFail() {
        // Finds which page started the payment from cache_order_id_from_page and ends that page's
        // pending state: its progress dialog is cancelled and the matching order list is
        // refreshed. For ProductBuyFm and StampPreviewFm, the buying screen is closed and the
        // order details activity for cache_order_id is opened. For the list and detail pages,
        // cache_model_user_pay_success_cache is cleared. An empty or unknown page does nothing,
        // and the caller clears the order keys afterwards.
        String fromPage = PreferencesUtils.getString(this, "cache_order_id_from_page");
        if (!StringUtils.isEmpty(fromPage)) {
            if ("ProductBuyFm".equals(fromPage)) {
                ProductBuyFm fm = (ProductBuyFm) AppFragmentManager.getAppManager().getStrackFragment(ProductBuyFm.class);
                if (fm != null) {
                    fm.cancelProgressDialog();
                }
                Intent intent = new Intent(this, ProductOrderDetailsActivity.class);
                intent.putExtra("orderId", PreferencesUtils.getString(this, "cache_order_id"));
                openActivity(intent);
                AppManager.getAppManager().finishActivity(ProductBuyActivity.class);
                AppFragmentManager.getAppManager().removeFragment(ProductBuyFm.class);
                RefreshTask.refreshProductOrderListFm();
            } else if ("ProductOrderDetailsFm".equals(fromPage)) {
                ProductOrderDetailsFm fm = (ProductOrderDetailsFm) AppFragmentManager.getAppManager().getStrackFragment(ProductOrderDetailsFm.class);
                if (fm != null) {
                    fm.cancelProgressDialog();
                }
                PreferencesUtils.putString(this, "cache_model_user_pay_success_cache", "");
                RefreshTask.refreshProductOrderListFm();
            } else if ("ProductOrderListFm".equals(fromPage)) {
                ProductOrderListFm fm = (ProductOrderListFm) AppFragmentManager.getAppManager().getStrackFragment(ProductOrderListFm.class);
                if (fm != null) {
                    fm.cancelProgressDialog();
                }
                PreferencesUtils.putString(this, "cache_model_user_pay_success_cache", "");
                RefreshTask.refreshProductOrderListFm();
            } else if ("StampPreviewFm".equals(fromPage)) {
                StampPreviewActivity stampPreviewActivity = (StampPreviewActivity) AppManager.getAppManager().getStrackLastActivity(StampPreviewActivity.class);
                if (stampPreviewActivity != null) {
                    stampPreviewActivity.cancelDialog();
                }
                StampPreviewFm fm = (StampPreviewFm) AppFragmentManager.getAppManager().getStrackFragment(StampPreviewFm.class);
                if (fm != null) {
                    fm.onBackPressed();
                }

                Intent intent = new Intent(this, RoomOrderDetailsActivity.class);
                intent.putExtra("orderId", PreferencesUtils.getString(this, "cache_order_id"));
                openActivity(intent);
                RefreshTask.refreshRoomOrderListFm();
            } else if ("RoomOrderListFm".equals(fromPage)) {
                RoomOrderListFm fm = (RoomOrderListFm) AppFragmentManager.getAppManager().getStrackFragment(RoomOrderListFm.class);
                if (fm != null) {
                    fm.cancelProgressDialog();
                }
                PreferencesUtils.putString(this, "cache_model_user_pay_success_cache", "");
                RefreshTask.refreshRoomOrderListFm();
            } else if ("RoomOrderDetailsFm".equals(fromPage)) {
                RoomOrderDetailsActivity fm = (RoomOrderDetailsActivity) AppManager.getAppManager().getStrackActivity(RoomOrderDetailsActivity.class);
                if (fm != null) {
                    fm.cancelDialog();
                }
                PreferencesUtils.putString(this, "cache_model_user_pay_success_cache", "");
                RefreshTask.refreshRoomOrderListFm();
            }
        }
    }

    /**
     * Adds NetWorkErrorFm with the error message and the argument 1 unless a tracked instance is
     * already visible. If a tracked instance exists but is not visible, a new one is still added.
     */
    public void onError(Throwable e) {
        NetWorkErrorFm networkErrorFm = (NetWorkErrorFm) AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class);
        if (networkErrorFm == null) {
            addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
        } else if (!networkErrorFm.isVisible()) {
            addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
        }
    }

    /**
     * 监听网络链接状态
     */
    class WifiReceiver extends BroadcastReceiver {
        /**
         * Refreshes netInfo on every connectivity broadcast. When the network is lost and the
         * previous state was connected, a tracked TravelGuideEditFm with a task gets
         * setCancel(true). isConnectivityAvailable then records the new state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                mConnectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                netInfo = mConnectivityManager.getActiveNetworkInfo();
                if (netInfo == null || !netInfo.isAvailable()) {
                    // 没有连接网络，取消未完成的上传任务
                    TravelGuideEditFm fm = (TravelGuideEditFm) AppFragmentManager.getAppManager().getStrackFragment(TravelGuideEditFm.class);
                    if (fm != null && isConnectivityAvailable) {
                        if (fm.task != null) {
                            fm.task.setCancel(true);
                        }
                    }
                    isConnectivityAvailable = false;
                } else {
                    isConnectivityAvailable = true;
                }
            }
        }
    }

    /**
     * 新版本下载完成后提示安装
     */
    class UpdateVersionReceiver extends BroadcastReceiver {
        /**
         * Offers installation only when the APK at the version model's path exists and its size
         * equals VERSION_LENGTH. If that extra is missing, the default 0 matches only an empty
         * file. A partial download of a different length is ignored without any message.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.hotel.stamp.activitys.MainGroupActivity.UpdateVersionReceiver")) {
                VersionModel versionModel = intent.getParcelableExtra("VERSION_MODEL");
                long apkLength = intent.getLongExtra("VERSION_LENGTH", 0);
                File file = new File(VersionTask.getNewVersionApkPath(versionModel));
                if (file.exists()) {
                    if (apkLength == file.length()) {
                        VersionTask.installApkDialogClickShowVersionLog(MainGroupActivity.this, versionModel);
                    }
                }
            }
        }
    }

    /**
     * Posted by StampReceiver five seconds after a successful upload to hide the banner. The close
     * icon can hide it sooner.
     */
    @Override
    public void run() {
        stampUploadLl.setVisibility(View.GONE);
    }

    /**
     * Shows a one-time highlight over the add button with a help layout next to it. first_activity
     * is set to true only when the overlay is removed, so the overlay appears again on the next
     * call until it has been dismissed once.
     */
    public void showTipView() {
        boolean first_activity = PreferencesUtils.getBoolean(this, "first_activity", false);

        if (first_activity) {
            return;
        }
        HighLight mHightLight = new HighLight(this)
                .autoRemove(true)
                .intercept(true)
                .intercept(true)
                .addHighLight(R.id.add_stamp_ll, R.layout.help_create_stamp_now_layout, new HighLight.OnPosCallback() {
                            @Override
                            public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                // Centres a 240dp span horizontally and moves the tip up from the
                                // highlighted rect by the rect's height plus 5dp. Example: a
                                // 1080px-wide screen at density 3 gives 240dp = 720px, so the left
                                // margin is (1080 − 720) / 2 = 180px.
                                marginInfo.leftMargin = (ScreenUtils.getScreenWidth(MainGroupActivity.this) - ScreenUtils.dip2px(MainGroupActivity.this, 240f)) / 2;
                                marginInfo.bottomMargin = bottomMargin + rectF.height() + ScreenUtils.dip2px(MainGroupActivity.this, 5f);
                            }
                        }, new RectLightShape() {
                    @Override
                    protected void resetRectF4Shape(RectF rectF, float offset, float offset1) {
                        // Treats the offsets as dp and converts them to pixels before insetting
                        // the highlight rect, so positive values shrink it on every side.
                        rectF.inset(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offset, getResources().getDisplayMetrics()),
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offset1, getResources().getDisplayMetrics()));
                    }

                    @Override
                    protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                        // Draws the highlight as an oval filling the rect, with a SOLID blur of
                        // radius 15px that keeps the inside opaque and softens the edge outward.
                        Canvas mCanvas = new Canvas(bitmap);
                        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                        mPaint.setDither(true);
                        mPaint.setAntiAlias(true);
                        mPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.SOLID));
                        mCanvas.drawOval(viewPosInfo.rectF, mPaint);
                    }
                });
        mHightLight.setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
            @Override
            public void onRemove() {
                PreferencesUtils.putBoolean(MainGroupActivity.this, "first_activity", true);
            }
        });
        mHightLight.show();
    }

    /**
     * Stamp Receiver
     */
    class StampReceiver extends BroadcastReceiver {

        /**
         * Each broadcast first shows the banner with a white background and dark text, then styles
         * it by SSR_TYPE. Progress runs 2, 4 and 5 for the start and setup codes, then from 5 to
         * 95 across the image uploads, 97 for 3001, and 100 with the success text for 3002.
         * Failure codes swap the bar for a retry tip and a close icon. Unknown types get only the
         * reset styling.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!action.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                    && action.equals("com.hotel.stamp.activitys.MainGroupActivity.StampReceiver")) {
                // 状态
                String type = intent.getStringExtra("SSR_TYPE");
                Timber.d("**** type = " + type + "****");
                // Resetting to white and #333333 undoes the teal success styling from an earlier
                // 3002, so a new upload starts in the normal colours.
                stampUploadLl.setVisibility(View.VISIBLE);
                stampUploadLl.setBackgroundColor(Color.parseColor("#FFFFFF"));
                stampSendTipTv.setTextColor(Color.parseColor("#333333"));
                if ("1000".equals(type)) { // 开始上传, 进度条2%
                    stampProgressRl.setVisibility(View.VISIBLE);
                    stampUploadCloseIv.setVisibility(View.GONE);
                    stampSendTipTv.setVisibility(View.GONE);
                    stampSendPb.setProgress(2);
                } else if ("1001".equals(type)) { // 提交信息成功,进度条4%
                    stampProgressRl.setVisibility(View.VISIBLE);
                    stampUploadCloseIv.setVisibility(View.GONE);
                    stampSendTipTv.setVisibility(View.GONE);
                    stampSendPb.setProgress(4);
                } else if ("1002".equals(type)) { // 上传封面图成功进度条,5%
                    stampProgressRl.setVisibility(View.VISIBLE);
                    stampUploadCloseIv.setVisibility(View.GONE);
                    stampSendTipTv.setVisibility(View.GONE);
                    stampSendPb.setProgress(5);
                } else if ("1003".equals(type) || "1004".equals(type) || "1005".equals(type) || "1006".equals(type)) { // 提交信息失败,封面图上传失败,印集上传失败，清空进度条
                    // Codes 1003 to 1006 hide the progress bar and show a tap-to-retry tip.
                    // Tapping the tip calls StampService.sendStamp again; tapping close hides the
                    // banner and clears the stored stampId.
                    stampProgressRl.setVisibility(View.GONE);
                    stampSendTipTv.setVisibility(View.VISIBLE);
                    stampUploadCloseIv.setVisibility(View.VISIBLE);
                    stampUploadCloseIv.setBackgroundResource(R.mipmap.stamp_upload_close_blue);
                    stampSendTipTv.setText(getString(R.string.stamp_upload_error_click_retry));
                    // 重新上传
                    stampSendTipTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StampService.sendStamp(MainGroupActivity.this);
                        }
                    });
                    // Clears the same stampId preference that the 3002 success path clears after
                    // removing its cache.
                    stampUploadCloseIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            stampUploadLl.setVisibility(View.GONE);
                            // 重置
                            PreferencesUtils.putString(MainGroupActivity.this, "com.hotel.stamp.services.stampId", "");
                        }
                    });
                } else if ("2001".equals(type) || "2002".equals(type)) { // 正在上传单图，显示缩略图
                    // For 2001 and 2002 the thumbnail shows the file at SSR_UPLOAD_IMG_PATH,
                    // downsampled towards 120x120 and auto-rotated. The old controller is passed
                    // to the builder so Fresco can reuse it.
                    stampProgressRl.setVisibility(View.VISIBLE);
                    stampUploadCloseIv.setVisibility(View.GONE);
                    stampSendTipTv.setVisibility(View.GONE);

                    String uploadImagePath = "";
                    if (intent.hasExtra("SSR_UPLOAD_IMG_PATH")) {
                        uploadImagePath = intent.getStringExtra("SSR_UPLOAD_IMG_PATH");
                    }
                    if (!StringUtils.isEmpty(uploadImagePath)) {
                        ImageRequest request = ImageRequestBuilder
                                .newBuilderWithSource(Uri.fromFile(new File(uploadImagePath)))
                                .setResizeOptions(new ResizeOptions(120, 120))
                                .setAutoRotateEnabled(true).build();

                        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setOldController(stampUploadSdv.getController())
                                .setImageRequest(request).build();

                        stampUploadSdv.setController(controller);
                    } else {
                        stampUploadSdv.setImageURI(Uri.parse(""));
                    }
                } else if ("2003".equals(type) || "2004".equals(type) || "2005".equals(type)) { // 重试 点击重新上传
                    // Codes 2003 to 2005 keep the progress bar visible and attach the retry action
                    // to the tip.
                    stampProgressRl.setVisibility(View.VISIBLE);
                    stampUploadCloseIv.setVisibility(View.GONE);
                    stampSendTipTv.setVisibility(View.GONE);
                    stampSendTipTv.setText(getString(R.string.stamp_upload_error_click_retry));
                    stampSendTipTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StampService.sendStamp(MainGroupActivity.this);
                        }
                    });
                } else if ("2006".equals(type)) { // 上传图片(印集图)
                    // list size
                    int listSize = 0;
                    // Missing extras default to 0. A list size of 0 leaves the bar unchanged and
                    // returns before the division below.
                    if (intent.hasExtra("SSR_STAMP_IMGLIST_SIZE")) {
                        listSize = intent.getIntExtra("SSR_STAMP_IMGLIST_SIZE", 0);
                    }
                    // image position
                    int position = 0;
                    if (intent.hasExtra("SSR_UPLOAD_IMG_POSITION")) {
                        position = intent.getIntExtra("SSR_UPLOAD_IMG_POSITION", 0);
                    }
                    // image position progress
                    int imagePositionProgress = 0;
                    if (intent.hasExtra("SSR_UPLOAD_IMG_POSITION_PROGRESS")) {
                        imagePositionProgress = intent.getIntExtra("SSR_UPLOAD_IMG_POSITION_PROGRESS", 0);
                    }

                    stampProgressRl.setVisibility(View.VISIBLE);
                    stampUploadCloseIv.setVisibility(View.GONE);
                    stampSendTipTv.setVisibility(View.GONE);

                    if (listSize == 0) {
                        return;
                    }
                    // 5% 起步，其余 90% 按图片数量平均分配
                    double result = BigDecimalUtils.div(90d, listSize);
                    // The first 5% covers setup, and the other 90% is split evenly across n
                    // images: progress = 90/n × p/100 + 5 + 90/n × i, for image index i at p
                    // percent. Example: n = 3, i = 1, p = 50 gives 30 × 0.5 + 5 + 30 = 50. The
                    // last image at 100% gives 30 + 5 + 60 = 95, leaving 97 and 100 for 3001 and
                    // 3002. The int cast truncates, so 49.9 shows as 49.
                    double currProgressVal = BigDecimalUtils.mul(result, BigDecimalUtils.div(imagePositionProgress, 100d)) + 5d
                            + BigDecimalUtils.mul(result, position);
                    Timber.d("**** currProgressVal = " + currProgressVal + "****");
                    stampSendPb.setProgress((int) currProgressVal);
                } else if ("3001".equals(type)) {
                    stampSendPb.setProgress(97);
                } else if ("3002".equals(type)) {
                    // Success turns the banner teal with white text, fills the bar, and shows the
                    // sent message with a close icon. It then refreshes the mine tab's counts.
                    stampUploadLl.setBackgroundColor(Color.parseColor("#4ABDCC"));
                    stampSendTipTv.setTextColor(Color.WHITE);
                    stampSendPb.setProgress(100);
                    stampProgressRl.setVisibility(View.GONE);
                    stampSendTipTv.setVisibility(View.VISIBLE);
                    stampUploadCloseIv.setVisibility(View.VISIBLE);
                    stampSendTipTv.setText(MainGroupActivity.this.getString(R.string.stamp_send_success));
                    updateMineFmNumbers();
                    StampModel stampModel = intent.getParcelableExtra("SSR_STAMP_MODEL");
                    // Local upload state is cleared only when a stamp model came back. This
                    // removes the whole cache folder, the edit cache for the model's gallery id,
                    // and the stamp cache under the stored stampId. The stampId must be read
                    // before it is reset. The banner then becomes tappable and run() hides it
                    // after 5 seconds.
                    if (stampModel != null) {
                        // remove stamp info
                        // 清空压缩文件夹下的所有文件
                        FileUtils.deleteCacheFile(new File(CommonUtils.getCachePath()));
                        StampCacheUtil.removeEditStampCache(stampModel.getPhotoGalleryId());
                        StampCacheUtil.removeStampCache(PreferencesUtils.getString(getApplicationContext(), "com.hotel.stamp.services.stampId", ""));
                        // 重置
                        PreferencesUtils.putString(getApplicationContext(), "com.hotel.stamp.services.stampId", "");
                        // update dy stamps list...
                        RefreshTask.refreshMySendStamp();
                        // 点击之后打开预览页并自动弹出分享
                        stampUploadLl.setTag(stampModel);
                        // The model travels on the banner's tag. A tap sets userId from
                        // access_token, turns on auto share and sets status "1". It then saves the
                        // model as JSON through StampCacheUtil before opening
                        // StampPreviewActivity, and detaches the listener so the preview opens
                        // only once.
                        stampUploadLl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StampModel stampModel = (StampModel) v.getTag();
                                if (stampModel != null) {
                                    stampModel.setUserId(PreferencesUtils.getString(MainGroupActivity.this, "access_token"));
                                    stampModel.setAutoShowShare(true);
                                    stampModel.setPhotoGalleryStatus("1");
                                    Intent intent = new Intent(MainGroupActivity.this, StampPreviewActivity.class);
                                    StampCacheUtil.saveStampPreviewData(MainGroupActivity.this, new Gson().toJson(stampModel));
                                    openActivity(intent);

                                    stampUploadLl.setOnClickListener(null);
                                }
                            }
                        });
                        stampUploadCloseIv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                stampUploadLl.setVisibility(View.GONE);
                            }
                        });
                        mHandler.postDelayed(MainGroupActivity.this, 5000);
                    }
                } else if ("3003".equals(type)) { // 部分上传图片失败
                    // 3003 only shows a toast; the banner otherwise keeps the state left by
                    // earlier codes.
                    ToastUtils.showToast(MainGroupActivity.this, getString(R.string.stamp_send_upload_image_section_error));
                }
            }
        }
    }

    /**
     * 支付结果数据处理
     */
    class PayResultReceiver extends BroadcastReceiver {

        /**
         * Acts only while cache_order_id holds an order; with an empty id it just clears the page,
         * success-cache and order keys. On success it routes by the originating page as
         * payCancelOrFail does. Buy flows open BuySuccessActivity with fromPage and the
         * cache_is_service_goods flag, while list and detail flows refresh their order pages.
         * Whatever the action, the order keys are then cleared, so a repeated broadcast finds no
         * order.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String orderId = PreferencesUtils.getString(MainGroupActivity.this, "cache_order_id");

            if (!StringUtils.isEmpty(orderId)) {
                if (MainGroupActivity.PAY_SUCCESS.equals(intent.getAction())) {
                    String fromPage = PreferencesUtils.getString(MainGroupActivity.this, "cache_order_id_from_page");
                    boolean isServiceGoods = PreferencesUtils.getBoolean(MainGroupActivity.this, "cache_is_service_goods", false);
                    if (!StringUtils.isEmpty(fromPage)) {
                        if ("ProductBuyFm".equals(fromPage)) {
                            ProductBuyFm fm = (ProductBuyFm) AppFragmentManager.getAppManager().getStrackFragment(ProductBuyFm.class);
                            if (fm != null) {
                                fm.cancelProgressDialog();
                            }
                            Intent intent1 = new Intent(MainGroupActivity.this, BuySuccessActivity.class);
                            intent1.putExtra("orderId", PreferencesUtils.getString(MainGroupActivity.this, "cache_order_id"));
                            intent1.putExtra("fromPage", fromPage);
                            intent1.putExtra("isServiceGoods", isServiceGoods);
                            openActivityNoAnim(intent1);
                        } else if ("ProductOrderDetailsFm".equals(fromPage)) {
                            ProductOrderDetailsFm fm = (ProductOrderDetailsFm) AppFragmentManager.getAppManager().getStrackFragment(ProductOrderDetailsFm.class);
                            if (fm != null) {
                                fm.cancelProgressDialog();
                            }
                            // From the order details or list pages, a paid order also closes any
                            // open ProductBuyActivity and removes its tracked fragment before
                            // refreshing.
                            AppManager.getAppManager().finishActivity(ProductBuyActivity.class);
                            AppFragmentManager.getAppManager().removeFragment(ProductBuyFm.class);
                            RefreshTask.refreshProductOrderDetailsFm();
                            RefreshTask.refreshProductOrderListFm();
                            PreferencesUtils.putString(MainGroupActivity.this, "cache_model_user_pay_success_cache", "");
                        } else if ("ProductOrderListFm".equals(fromPage)) {
                            ProductOrderListFm fm = (ProductOrderListFm) AppFragmentManager.getAppManager().getStrackFragment(ProductOrderListFm.class);
                            if (fm != null) {
                                fm.cancelProgressDialog();
                            }
                            AppManager.getAppManager().finishActivity(ProductBuyActivity.class);
                            AppFragmentManager.getAppManager().removeFragment(ProductBuyFm.class);
                            RefreshTask.refreshProductOrderListFm();
                            PreferencesUtils.putString(MainGroupActivity.this, "cache_model_user_pay_success_cache", "");
                        } else if ("StampPreviewFm".equals(fromPage)) {
                            StampPreviewActivity stampPreviewActivity = (StampPreviewActivity) AppManager.getAppManager().getStrackLastActivity(StampPreviewActivity.class);
                            if (stampPreviewActivity != null) {
                                stampPreviewActivity.cancelDialog();
                            }
                            Intent intent1 = new Intent(MainGroupActivity.this, BuySuccessActivity.class);
                            intent1.putExtra("orderId", PreferencesUtils.getString(MainGroupActivity.this, "cache_order_id"));
                            intent1.putExtra("fromPage", fromPage);
                            intent1.putExtra("isServiceGoods", isServiceGoods);
                            openActivityNoAnim(intent1);
                        } else if ("RoomOrderListFm".equals(fromPage)) {
                            RoomOrderListFm fm = (RoomOrderListFm) AppFragmentManager.getAppManager().getStrackFragment(RoomOrderListFm.class);
                            if (fm != null) {
                                fm.cancelProgressDialog();
                            }
                            RefreshTask.refreshRoomOrderListFm();
                            PreferencesUtils.putString(MainGroupActivity.this, "cache_model_user_pay_success_cache", "");
                        } else if ("RoomOrderDetailsFm".equals(fromPage)) {
                            RoomOrderDetailsActivity fm = (RoomOrderDetailsActivity) AppManager.getAppManager().getStrackActivity(RoomOrderDetailsActivity.class);
                            if (fm != null) {
                                fm.cancelDialog();
                            }
                            RefreshTask.refreshRoomOrderListFm();
                            RefreshTask.refreshOrderDetailsFm();
                            PreferencesUtils.putString(MainGroupActivity.this, "cache_model_user_pay_success_cache", "");
                        }
                    }
                } else if (MainGroupActivity.PAY_CANCEL.equals(intent.getAction())) {  // 订单支付取消
                    payCancelOrFail();
                } else if (MainGroupActivity.PAY_FAIL.equals(intent.getAction())) { // 订单支付失败
                    payCancelOrFail();
                }
                // Clearing happens after the page-specific handling because payCancelOrFail and
                // the branches above still read cache_order_id and cache_order_id_from_page.
                PreferencesUtils.putString(MainGroupActivity.this, "cache_order_id", "");
                PreferencesUtils.putString(MainGroupActivity.this, "cache_order_id_from_page", "");
                PreferencesUtils.putBoolean(MainGroupActivity.this, "cache_is_service_goods", false);
            } else {
                PreferencesUtils.putString(MainGroupActivity.this, "cache_order_id_from_page", "");
                PreferencesUtils.putString(MainGroupActivity.this, "cache_model_user_pay_success_cache", "");
                PreferencesUtils.putString(MainGroupActivity.this, "cache_order_id", "");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * super.onDestroy runs first, then the four receivers from registerReceiver are removed. Each
     * must have been registered, or unregisterReceiver throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 注销Receiver
        this.unregisterReceiver(stampReceiver);
        this.unregisterReceiver(wifiReceiver);
        this.unregisterReceiver(updateVersionReceiver);
        this.unregisterReceiver(payResultReceiver);
    }
}
