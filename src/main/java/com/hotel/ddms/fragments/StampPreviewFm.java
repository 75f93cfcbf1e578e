/*
 * Shows a stamp preview page inside an HWebView and runs the native controls around it: the bottom
 * share grid, the top-right popup, the QR code overlay, the publish button and the re-edit flow.
 * setData(Object...) receives either the ten raw strings of an unsent stamp or a
 * url/StampModel/flag triple, and setData() then calls loadData, which wires the WebView listeners
 * and loads the link with fromClient and u appended. When a page finishes loading, the
 * photoGalleryId parsed from its URL drives showShareOrMakeStamp, getShareData and the optional
 * loadSellInfo. Pages call back through the HandlerHTML bridge, and native code calls into pages
 * with javascript: URLs. Every network request first calls unsubscribe() and then stores its new
 * subscription in the one shared field.
 */
package com.hotel.ddms.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hotel.ddms.BaseApplication;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.BindPhoneNumberActivity;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.StampEditActivity;
import com.hotel.ddms.activitys.StampPreviewActivity;
import com.hotel.ddms.adapters.StampPreviewShareAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.CardModel;
import com.hotel.ddms.models.GoodsInfoModel;
import com.hotel.ddms.models.ProductInfoModel;
import com.hotel.ddms.models.SellInfoModel;
import com.hotel.ddms.models.ShapeInfoModel;
import com.hotel.ddms.models.ShareModel;
import com.hotel.ddms.models.StampBlockModel;
import com.hotel.ddms.models.StampCoverModel;
import com.hotel.ddms.models.StampGroupModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.models.StampPicModel;
import com.hotel.ddms.models.StampTextModel;
import com.hotel.ddms.models.WechatBindInfoModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.platform.share.OnShareListener;
import com.hotel.ddms.platform.share.ShareApi;
import com.hotel.ddms.tasks.RefreshTask;
import com.hotel.ddms.utils.ConstantsUtils;
import com.hotel.ddms.utils.QRCodeUtils;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.hotel.moudle.map.activitys.MapLocationActivity;
import com.hotel.moudle.map.model.GPSModel;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.huaerlala.cu.utils.FileUtils;
import com.huaerlala.cu.utils.ImageUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.AppManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.interfaces.OnHWebViewFileChooserListener;
import com.infrastructure.interfaces.OnHWebViewLoadListener;
import com.infrastructure.interfaces.OnHWebViewWechatPayListener;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.infrastructure.views.HWebView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.shape.RectLightShape;

/**
 * 印单预览
 */
public class StampPreviewFm extends BaseFragment implements View.OnClickListener {

    /**
     * Request code for the single-Uri file chooser path (gotoAlbum). onActivityResult uses it to
     * hand back only the first selected Uri; value 2 below marks the Uri[] path.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * Request code for the Uri[] chooser path (gotoAlbumMore). onActivityResult passes every
     * selected Uri when it sees this code.
     */
    public static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;
    /**
     * Wrapper view; the real WebView comes from getWebView(), which every load, reload, scroll and
     * javascript: call in this class goes through.
     */
    public HWebView webView;
    private TextView titleTv;
    private TextView makeStampTv;
    private ImageView showPopupWindowIv;
    private TextView titleWebviewShareTv;
    private RelativeLayout popupWindowRl;
    private ImageView qrcodeIv;
    private TextView saveQrcodeTv;
    private RelativeLayout qrcodeRl;
    private RelativeLayout commonClose;
    private RelativeLayout titleActionBarRl;
    private LinearLayout shareAndSynchronizeLl;
    private ImageView shareTitleLeftIv;
    private ImageView shareTitleRightIv;
    private LinearLayout shareLl;
    private TextView stampSynchronizeToWechatTv;
    private SuperRecyclerView superRv;
    private StampPreviewShareAdapter adapter;
    private List<ShareModel> dataList = new ArrayList<>();
    private GestureDetector gestureDetector;
    /**
     * Lets the header and popup set-up in finished() run only once, on the first load whose URL
     * carries a photoGalleryId; later reloads and in-page navigation skip it.
     */
    private boolean isFirst = true;
    /**
     * Set true after a successful loadSellInfo. reEdit reads it so that, once one fetch has been
     * made, it carries on even if the shape or product cache is still empty instead of requesting
     * again.
     */
    private boolean isRequestedSellInfo = false;
    /**
     * Set by reEdit just before it calls loadSellInfo, so the success callback knows to call
     * reEdit again; both failure paths of loadSellInfo clear it.
     */
    private boolean isReEditPending = false;
    /**
     * Timestamps of the last two title taps for doubleClick; both start at zero, so the first tap
     * can never count as a double tap once uptime passes 500 ms.
     */
    long[] hits = new long[2];
    /**
     * Share payload for the current page. Null means it must be fetched before sharing; the same
     * object is also stored in shareModelMap, so changes made to it in share() show up in the
     * cached entry too.
     */
    private ShareModel shareModel;

    /**
     * The ten stamp* strings are filled only by the ten-argument setData form and are sent
     * unchanged by sendStamp; stampCover must hold JSON that Gson can read as a StampCoverModel.
     */
    private String stampCover;
    private String stampContent;
    private String stampId;
    private String stampProductInfo;
    private String stampCards;
    private String stampCategorys;
    private String stampIsPublic;
    private String stampShapeInfo;
    private String stampCouponInfo;
    private String stampActivityId;
    /**
     * One ShareModel per entry is added to dataList, giving five tiles that match the five columns
     * of the share grid.
     */
    private String[] sharePlatform = new String[]{"WECHAT", "WECHATMONENTS", "FACEBOOK", "SINA", "TOURWAY"};
    /**
     * Keyed by photoGalleryId. getShareData returns an entry from here without a network call, so
     * each gallery id is fetched at most once per fragment instance unless a request fails.
     */
    private Map<String, ShareModel> shareModelMap = new HashMap<>();
    /**
     * Mirrors whether the bottom share panel is slid in; the gesture listener reads it to decide
     * whether a scroll or tap should close the panel.
     */
    private boolean isBottomShareShowing = false;
    /**
     * True from getPopWindowView until hidepopupWindowView dismisses the popup.
     */
    private boolean isTopPopuwindowShowing = false;
    /**
     * Non-null only while the popup is open; the show_rl click handler uses null-or-not to toggle
     * between opening and closing.
     */
    private PopupWindow popupWindow;
    private LinearLayout showQrcodeLl;
    private LinearLayout showShareLl;
    private LinearLayout editLl;
    /**
     * Role code: "0" viewer is the author and the access_is_master preference is true, "1" author
     * without that flag, "2" anyone else or not logged in. showShareOrMakeStamp and
     * getPopWindowView both write it.
     */
    private String popuModel = "0";
    /**
     * Passed to webView.setFragment when a link in the page is followed. toCommentView and
     * reserveShape set it false and toReserve sets it true just before running their page
     * function.
     */
    public boolean isNeedOpenNewFragment = true;
    /**
     * Fed every touch event on the WebView by loadData; whatever these callbacks return is what
     * the touch listener returns, so true consumes the event before the page sees it.
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent event) {
            // Returning false on the down event lets the WebView keep receiving the gesture, so
            // page scrolling and clicks still work.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v1) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Any vertical movement at all counts: a drag from y=300 to y=299 gives 1 > 0, so the
            // share panel, popup and QR overlay close whenever the page is scrolled.
            if (Math.abs(e1.getY() - e2.getY()) > 0) {
                if (isBottomShareShowing) {
                    hideButtomShowLl();
                }
                if (isTopPopuwindowShowing) {
                    hidepopupWindowView();
                }
                if (qrcodeRl.getVisibility() == View.VISIBLE) {
                    qrcodeRl.setVisibility(View.GONE);
                }
            }
            // False so the scroll still reaches the WebView after the panels are closed.
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap is consumed only when a panel is open, so that tap closes the panel without
            // also activating whatever link lies beneath it; with no panel open the tap passes
            // through to the page.
            if (isBottomShareShowing || isTopPopuwindowShowing) {
                if (isBottomShareShowing) {
                    hideButtomShowLl();
                }

                if (isTopPopuwindowShowing) {
                    hidepopupWindowView();
                }
                return true;
            }
            return false;
        }
    };
    boolean isNeedReload = false;
    /**
     * Latest QR code bitmap; set when the QR overlay is filled and read when the save button
     * writes it to disk.
     */
    private Bitmap btm;
    /**
     * Explicit link from the short setData form; when non-empty loadData loads it instead of
     * stampModel.getPhotoGalleryLink().
     */
    private String url;
    /**
     * Stamp being reopened for editing, taken from the local edit cache or from the server detail,
     * and turned into the editor payload by reEdit.
     */
    private StampModel preEditStampModel;
    /**
     * Pending single-Uri chooser callback. It is answered once, in onActivityResult or cleanImage,
     * and then set to null so it cannot be answered twice.
     */
    private ValueCallback<Uri> uploadMessage;
    private String companyLogoUrl;
    private boolean isCreatePreview;
    /**
     * True for the preview of a stamp that has not been sent yet. It suppresses the first-load tip
     * and openProductDetail, and sendStamp sets it false after a successful publish.
     */
    private boolean isSendSuccess;
    /**
     * Set after a successful publish; closeCurrFm then finishes every activity except
     * MainGroupActivity instead of only the preview activity.
     */
    private StampModel stampModel;
    /**
     * Pending Uri[] chooser callback, with the same answer-once-then-null rule as uploadMessage.
     */
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Holds the id passed to deleteFavoriteImage; the success handler reads the method parameter,
     * not this field.
     */
    private String favoriteImageId;

    @Override
    protected int initLayoutId() {
        return R.layout.stamp_preview;
    }

    @Override
    public void initView(View root) {
        titleTv = (TextView) root.findViewById(R.id.title_tv);
        webView = (HWebView) root.findViewById(R.id.h_webview);
        // Registered before any page is loaded, so page scripts can reach the HandlerHTML methods
        // under the name androidTourWay from the first page onward.
        webView.getWebView().addJavascriptInterface(new HandlerHTML(mainGroup), "androidTourWay");

        gestureDetector = new GestureDetector(mainGroup, onGestureListener);

        makeStampTv = (TextView) root.findViewById(R.id.make_stamp_tv);
        popupWindowRl = (RelativeLayout) root.findViewById(R.id.show_rl);
        showPopupWindowIv = (ImageView) root.findViewById(R.id.show_iv);
        titleWebviewShareTv = (TextView) root.findViewById(R.id.title_webview_share_tv);

        qrcodeIv = (ImageView) root.findViewById(R.id.qrcode_iv);
        qrcodeRl = (RelativeLayout) root.findViewById(R.id.qrcode_rl);
        saveQrcodeTv = (TextView) root.findViewById(R.id.save_qrcode_tv);

        commonClose = (RelativeLayout) root.findViewById(R.id.common_close);
        titleActionBarRl = (RelativeLayout) root.findViewById(R.id.title_action_bar_rl);
        shareAndSynchronizeLl = (LinearLayout) root.findViewById(R.id.share_and_synchronize_ll);
        shareTitleLeftIv = (ImageView) root.findViewById(R.id.share_title_left_iv);
        shareTitleRightIv = (ImageView) root.findViewById(R.id.share_title_right_iv);
        shareLl = (LinearLayout) root.findViewById(R.id.share_ll);
        // The tag acts as a boolean for the title share toggle. It must start as false because
        // onClick unboxes getTag() to boolean, and a null tag would throw.
        shareLl.setTag(false);
        stampSynchronizeToWechatTv = (TextView) root.findViewById(R.id.stamp_synchronize_to_wechat_tv);

        superRv = (SuperRecyclerView) root.findViewById(R.id.share_srv);
        // Five columns match the five sharePlatform entries, so every share tile fits on one row.
        superRv.setLayoutManager(new GridLayoutManager(mainGroup, 5));
        adapter = new StampPreviewShareAdapter(mainGroup, this, dataList);
        superRv.setAdapter(adapter);

        // Resize rather than pan when the keyboard opens, and keep the keyboard hidden when the
        // window first appears.
        mainGroup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void initEvent(View root) {
        root.findViewById(R.id.common_back).setOnClickListener(this);
        commonClose.setOnClickListener(this);
        makeStampTv.setOnClickListener(this);
        saveQrcodeTv.setOnClickListener(this);
        qrcodeRl.setOnClickListener(this);
        root.findViewById(R.id.title_container).setOnClickListener(this);
        stampSynchronizeToWechatTv.setOnClickListener(this);
        popupWindowRl.setOnClickListener(this);
        titleWebviewShareTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                onBackPressed();
                break;
            case R.id.common_close:
                closeCurrFm();
                break;
            case R.id.title_container:
                doubleClick();
                break;
            case R.id.make_stamp_tv:
                // A non-empty value under this preference key makes the publish button show the
                // "sending" toast instead of posting the stamp again.
                if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "com.hotel.stamp.services.stampId", ""))) {
                    sendStamp();
                } else {
                    ToastUtils.showToast(mainGroup, getString(R.string.stamp_sending));
                }
                break;
            case R.id.edit_ll://编辑
                hidepopupWindowView();
                getPermissionsForReEdit();
                break;
            case R.id.save_qrcode_tv:
                // The file is named after the photoGalleryId, so saving the same page twice
                // overwrites one file. The media scan broadcast that follows makes the image show
                // up in gallery apps.
                String qrcodePath = CommonUtils.getSavePath() + "/" + getPhotoGalleryId() + ".jpg";
                ImageUtils.saveImageFile(qrcodePath, QRCodeUtils.getSaveQRCodeBitmap(btm));
                ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.had_saved_qrcode));

                Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                File file1 = new File(qrcodePath);
                Uri uri1 = Uri.fromFile(file1);
                intent2.setData(uri1);
                mainGroup.sendBroadcast(intent2);
                break;
            case R.id.qrcode_rl:
                if (qrcodeRl.getVisibility() == View.VISIBLE) {
                    qrcodeRl.setVisibility(View.GONE);
                }
                break;
            case R.id.stamp_synchronize_to_wechat_tv:
                checkIsBindWechatPublicNumber();
                break;
            case R.id.show_rl://右上角弹出分享按钮
                // hidepopupWindowView sets popupWindow to null, so this click opens the popup when
                // none exists and closes it otherwise; the bottom panel is hidden in both cases.
                if (popupWindow == null) {
                    getPopWindowView();
                } else {
                    hidepopupWindowView();
                }
                hideButtomShowLl();
                break;
            case R.id.show_share_ll:
                hidepopupWindowView();
                showBottomShowLl();
                break;
            case R.id.show_qrcode_ll:
                hidepopupWindowView();
                // A second press on the QR entry closes an open overlay. Otherwise the share panel
                // is hidden and the storage permission check starts the QR build.
                if (qrcodeRl.getVisibility() == View.VISIBLE) {
                    qrcodeRl.setVisibility(View.GONE);
                } else {
                    hideButtomShowLl();
                    getReadExternalStorage();
                }
                break;
            case R.id.title_webview_share_tv:
                // The tag set in showBottomShowLl and hideButtomShowLl decides whether this press
                // opens or closes the share panel.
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

    /**
     * Storage permission gate for the QR overlay. When granted, getCompanyQRCode runs; when
     * refused, a dialog offers the app-details settings screen. autoDismiss(false) means each
     * button must dismiss the dialog itself, which both callbacks do.
     */
    public void getReadExternalStorage() {
        RxPermissions rxPermissions = new RxPermissions(mainGroup);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    getCompanyQRCode();
                } else {
                    new MaterialDialog.Builder(mainGroup)
                            .title(R.string.set_permissions)
                            .content(R.string.set_permissions_content_storage)
                            .positiveText(R.string.go_setting)
                            .negativeText(android.R.string.cancel)
                            .positiveColorRes(R.color.dark_gray)
                            .negativeColorRes(R.color.dark_gray)
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    mainGroup.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
                                    dialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

            }
        }, new Action1<Throwable>() {
            // Errors from the permission request are only printed; no dialog appears and no QR
            // code is built.
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }, new Action0() {
            @Override
            public void call() {
            }
        });
    }

    /**
     * Overload used by the web file chooser; callers pass exactly one non-null callback. On
     * refusal both callbacks get null before the dialog opens, so the page's file input is not
     * left waiting for an answer that will never come.
     */
    public void getReadExternalStorage(final ValueCallback<Uri> uploadMsg, final ValueCallback<Uri[]> filePathCallback) {
        RxPermissions rxPermissions = new RxPermissions(mainGroup);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    if (uploadMsg != null) {
                        gotoAlbum(uploadMsg);
                    }
                    if (filePathCallback != null) {
                        gotoAlbumMore(filePathCallback);
                    }
                } else {
                    if (uploadMsg != null) uploadMsg.onReceiveValue(null);
                    if (filePathCallback != null) filePathCallback.onReceiveValue(null);
                    new MaterialDialog.Builder(mainGroup)
                            .title(R.string.set_permissions)
                            .content(R.string.set_permissions_content_storage)
                            .positiveText(R.string.go_setting)
                            .negativeText(android.R.string.cancel)
                            .positiveColorRes(R.color.dark_gray)
                            .negativeColorRes(R.color.dark_gray)
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    mainGroup.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
                                    dialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }, new Action0() {
            @Override
            public void call() {
            }
        });
    }

    /**
     * Stores the callback for onActivityResult, records this fragment's tag on the host, and opens
     * the selector with the camera shown, multi mode and a limit of 9. Only the first pick reaches
     * this callback, because it accepts a single Uri.
     */
    public void gotoAlbum(ValueCallback<Uri> uploadMsg) {
        this.uploadMessage = uploadMsg;
        mainGroup.currFragmentTag = "StampPreviewFm";//记录当前的Fragment的TAG
        Intent intent = new Intent(mainGroup, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Same selector set-up as gotoAlbum, under request code 2, so every selected image reaches the
     * Uri[] callback.
     */
    public void gotoAlbumMore(ValueCallback<Uri[]> filePathCallback) {
        this.mUploadMessageForAndroid5 = filePathCallback;
        mainGroup.currFragmentTag = "StampPreviewFm";//记录当前的Fragment的TAG
        Intent intent = new Intent(mainGroup, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
    }

    /**
     * Must run after stampModel has been set. The listeners are attached first, so even the error
     * page loaded when stampModel is null has them; after that the method picks the URL to load.
     */
    private void loadData() {
        mainGroup.currFragmentTag = "StampPreviewFm";//记录当前的Fragment的TAG
        webView.setActivity(mainGroup);
        webView.getWebView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Clicks inside the page are enabled only for status "1", the status sendStamp sets after
        // a successful publish.
        if (stampModel != null && "1".equals(stampModel.getPhotoGalleryStatus())) {
            webView.setCanClick(true);
        } else {
            webView.setCanClick(false);
        }

        // Payment links from the page open through an ACTION_VIEW intent only when the app package
        // checked by CommonUtils.installed is present; otherwise a toast appears.
        webView.setOnHWebViewWechatPayListener(new OnHWebViewWechatPayListener() {
            @Override
            public void onPay(Uri packageUrl) {
                if (!CommonUtils.installed(mainGroup, "com.tencent.mm")) {
                    ToastUtils.showToast(mainGroup, getString(R.string.share_wechat_msg));
                } else {
                    Intent browserIntent = new Intent();
                    browserIntent.setAction(Intent.ACTION_VIEW);
                    browserIntent.setData(packageUrl);
                    startActivity(browserIntent);
                }
            }
        });

        // All four chooser entry points send their callback into the permission gate. onShow
        // returns true, which tells the WebView the app has taken the chooser and will answer
        // filePathCallback itself.
        webView.setOnHWebViewFileChooserListener(new OnHWebViewFileChooserListener() {
            @Override
            public void onOpen(ValueCallback<Uri> uploadMsg) {
                getReadExternalStorage(uploadMsg, null);
            }

            @Override
            public void onOpen(ValueCallback<Uri> uploadMsg, String acceptType) {
                getReadExternalStorage(uploadMsg, null);
            }

            @Override
            public void onOpen(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                getReadExternalStorage(uploadMsg, null);
            }

            @Override
            public boolean onShow(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                getReadExternalStorage(null, filePathCallback);
                return true;
            }
        });

        webView.setOnHWebViewLoadListener(new OnHWebViewLoadListener() {
            @Override
            public void finished() {
                // Runs the one-time set-up only once the URL yields a photoGalleryId. The
                // first-use tip is skipped for unsent previews and when the fragment is no longer
                // attached.
                if (isFirst && !StringUtils.isEmpty(getPhotoGalleryId())) {
                    showShareOrMakeStamp();
                    isFirst = false;
                    if (!isCreatePreview && getActivity() != null && isAdded()) {
                        showTipView();
                    }

                }

                // Called on every finished load. Repeat loads of the same gallery id are served
                // from shareModelMap, so this costs a request only for an id not seen before.
                getShareData();
                // The preference key is the access token followed by "access_is_master". When it
                // is true, sell info is loaded early so a later reEdit can find the shape and
                // product caches already filled.
                boolean mine = PreferencesUtils.getBoolean(mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_master", false);
                if (mine) {
                    loadSellInfo();
                }
            }

            @Override
            public void onPageFinished() {
            }

            // Called when the page follows a link to s. The link is handed to webView.setFragment
            // together with a fresh StampModel marked published, carrying the current stamp's
            // userId, so the target opens in a new StampPreviewFm with click handling on.
            @Override
            public void onLoading(String s) {
                if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
                    // Only logged-out users get the client marker appended here, with an empty u
                    // value; logged-in users' links are passed on as given.
                    s = s + "&fromClient=Android&u=";
                }

                StampModel stampModel = new StampModel();
                // The local variable shadows the field, so the outer model has to be reached
                // through StampPreviewFm.this.
                stampModel.setUserId(StampPreviewFm.this.stampModel.getUserId());
                stampModel.setAutoShowShare(false);
                stampModel.setPhotoGalleryLink(s);
                stampModel.setPhotoGalleryStatus("1");
                webView.setFragment(new StampPreviewFm(), stampModel, isNeedOpenNewFragment);
            }

            @Override
            public String onPagStart(String url) {
                return url;
            }

            @Override
            public void getTitle(String s) {
                // Titles that are URLs are ignored, so the header keeps its last real title while
                // the page has none yet.
                if (!StringUtils.isUrl(s)) {
                    titleTv.setText(s);
                }
            }

            @Override
            public void onBack() {
                if (qrcodeRl.getVisibility() == View.VISIBLE) {
                    qrcodeRl.setVisibility(View.GONE);
                }
            }
        });

        if (stampModel == null) {
            webView.getWebView().loadUrl("file:///android_asset/neterror.html");
            return;
        }

        // Both branches append "&fromClient=Android&u=" plus the token, which may be empty, so the
        // link is expected to already contain a query. For example, a link ending
        // "?photoGalleryId=7" with token abc loads
        // "...?photoGalleryId=7&fromClient=Android&u=abc".
        if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
            if (!StringUtils.isEmpty(url)) {
                webView.getWebView().loadUrl(url + "&fromClient=Android&u=" + PreferencesUtils.getString(mainGroup, "access_token"));
            } else {
                webView.getWebView().loadUrl(stampModel.getPhotoGalleryLink() + "&fromClient=Android&u=" + PreferencesUtils.getString(mainGroup, "access_token"));
            }
        } else {
            if (!StringUtils.isEmpty(url)) {
                webView.getWebView().loadUrl(url + "&fromClient=Android&u=");
            } else {
                webView.getWebView().loadUrl(stampModel.getPhotoGalleryLink() + "&fromClient=Android&u=");
            }
        }
    }

    /**
     * Keeps the last two tap times, shifting the older one left. Taps at 1000 and 1300 ms leave
     * hits = [1000, 1300]; 1000 >= 1300 − 500 = 800, so the page scrolls to the top. Taps at 1000
     * and 1600 fail, because 1000 < 1100.
     */
    public void doubleClick() {
        System.arraycopy(hits, 1, hits, 0, hits.length - 1);
        hits[hits.length - 1] = SystemClock.uptimeMillis();
        if (hits[0] >= (SystemClock.uptimeMillis() - 500)) {
            webView.getWebView().scrollTo(0, 0);
        }
    }

    /**
     * The progress dialog opens first and is closed by the listener's onSharing or, on the fetch
     * path, by the getShareData observer. With no shareModel yet, this call only starts the fetch,
     * and the user has to pick a platform again once it arrives.
     */
    public void share(String platform) {
        this.showProgressDialog(getString(R.string.loading));
        if (shareModel != null) {
            Timber.d("----share----" + shareModel.getShareTitle());
            // The platform name is written into the shared shareModel object, so the entry held in
            // shareModelMap also carries the last platform chosen.
            shareModel.setName(platform);
            ShareModel currShareModel = shareModel;
            if (currShareModel != null) {
                currShareModel.setName(shareModel.getName());
                currShareModel.setResourceId(shareModel.getResourceId());
                ShareApi shareApi = new ShareApi(mainGroup, this, currShareModel);
                shareApi.setOnShareListener(new OnShareListener() {
                    @Override
                    public void onSharing() {
                        cancelProgressDialog();
                        hideButtomShowLl();
                    }

                    @Override
                    public void onComplete() {
                        ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.share_success));
                    }

                    @Override
                    public void onError() {
                        ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.share_error));
                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.share_cancel));
                    }
                });
                shareApi.share();

            }
        } else {
            getShareData();
        }
    }

    /**
     * Works out popuModel from the stamp's userId, the stored access token and the
     * access_is_master flag. For example, userId "abc" with token "abc" and the flag true gives
     * "0": the sync button and popup icon show and the title share text hides. A different userId,
     * or no login, gives "2".
     */
    private void showShareOrMakeStamp() {
        if (stampModel == null) {
            popuModel = "2";
        } else if (StringUtils.isEmpty(stampModel.getUserId()) || StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
            popuModel = "2";
        } else if (stampModel.getUserId().equals(PreferencesUtils.getString(mainGroup, "access_token")) && PreferencesUtils.getBoolean(mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_master", false)) {
            popuModel = "0";
        } else if (stampModel.getUserId().equals(PreferencesUtils.getString(mainGroup, "access_token")) && !PreferencesUtils.getBoolean(mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_master", false)) {
            popuModel = "1";
        } else {
            popuModel = "2";
        }

        switch (popuModel) {
            case "0":
                stampSynchronizeToWechatTv.setVisibility(View.VISIBLE);
                showPopupWindowIv.setVisibility(View.VISIBLE);
                titleWebviewShareTv.setVisibility(View.GONE);
                break;
            case "1":
                stampSynchronizeToWechatTv.setVisibility(View.GONE);
                showPopupWindowIv.setVisibility(View.VISIBLE);
                titleWebviewShareTv.setVisibility(View.GONE);
                break;
            case "2":
                showPopupWindowIv.setVisibility(View.GONE);
                titleWebviewShareTv.setVisibility(View.VISIBLE);
                stampSynchronizeToWechatTv.setVisibility(View.GONE);
                break;
        }

        // autoShowShare opens the share panel at once. Otherwise a published stamp (status "1")
        // shows the popup anchor, while an unsent stamp shows the publish button and pads the
        // WebView bottom by the title bar height so the button does not cover page content.
        if (stampModel.isAutoShowShare()) {
            makeStampTv.setVisibility(View.GONE);
            popupWindowRl.setVisibility(View.VISIBLE);
            showBottomShowLl();
        } else {
            if (stampModel != null && "1".equals(stampModel.getPhotoGalleryStatus())) {
                makeStampTv.setVisibility(View.GONE);
                popupWindowRl.setVisibility(View.VISIBLE);
            } else {
                webView.setPadding(0, 0, 0, (int) mainGroup.getResources().getDimension(R.dimen.title_container_height));
                makeStampTv.setVisibility(View.VISIBLE);
                makeStampTv.animate().translationY(0).setInterpolator(new LinearInterpolator());
                popupWindowRl.setVisibility(View.GONE);

            }
        }

        // Without a photoGalleryId there is nothing to fetch share data for, so both share entry
        // points are hidden whatever popuModel chose.
        if (StringUtils.isEmpty(getPhotoGalleryId())) {
            showPopupWindowIv.setVisibility(View.GONE);
            titleWebviewShareTv.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the panel in by animating translationY back to 0. The tag and the flag are set before
     * the animation starts, so a tap arriving mid-animation already sees the panel as open.
     */
    private void showBottomShowLl() {
        isBottomShareShowing = true;
        shareLl.setVisibility(View.VISIBLE);
        shareAndSynchronizeLl.setVisibility(View.VISIBLE);
        shareTitleLeftIv.setVisibility(View.VISIBLE);
        shareTitleRightIv.setVisibility(View.VISIBLE);
        shareLl.setTag(true);
        shareLl.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.0f));
    }

    /**
     * Slides the panel down by its own height. The view stays VISIBLE and is only moved off
     * screen, which is why showBottomShowLl can simply animate it back to 0.
     */
    private void hideButtomShowLl() {
        isBottomShareShowing = false;
        shareLl.setTag(false);
        shareLl.animate().translationY(shareLl.getHeight()).setInterpolator(new AccelerateInterpolator(2.0f));
    }

    /**
     * Acts only on a popup that is showing. Setting the field to null is what lets the next
     * show_rl press create a new popup.
     */
    private void hidepopupWindowView() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
            isTopPopuwindowShowing = false;
        }
    }

    /**
     * Two calling forms. Ten or more elements mean an unsent stamp: indexes 0 to 9 are cover JSON,
     * content, id, cards, categories, public flag, shape info, product info, coupon info and
     * activity id, each turned into a string with toString(). Lengths 1 to 8 are the link form.
     * Length 9 and an empty array change nothing.
     */
    @Override
    public void setData(Object... objects) {
        super.setData(objects);
        if (objects.length >= 10) {
            stampCover = objects[0].toString();
            stampContent = objects[1].toString();
            stampId = objects[2].toString();
            stampCards = objects[3].toString();
            stampCategorys = objects[4].toString();
            stampIsPublic = objects[5].toString();
            stampShapeInfo = objects[6].toString();
            stampProductInfo = objects[7].toString();
            stampCouponInfo = objects[8].toString();
            stampActivityId = objects[9].toString();
            isCreatePreview = true;
        } else if (objects.length > 0 && objects.length < 9) {
            url = (String) objects[0];
            stampModel = (StampModel) objects[1];
            isNeedOpenNewFragment = (boolean) objects[2];
        }
    }

    /**
     * Without a model from the arguments, the StampModel saved in onSaveInstanceState is taken
     * from StampCacheUtil and the cache is then cleared, so it is used only once. After loading,
     * the five share tiles are appended to dataList and handed to the adapter.
     */
    @Override
    protected void setData() {
        if (stampModel == null) {
            StampModel cache = StampCacheUtil.getStampPreviewData();
            if (cache != null) {
                StampCacheUtil.saveStampPreviewData(mainGroup, "");
                stampModel = cache;
            }
        }
        loadData();
        if (shareModel == null) {
            getShareData();
        }

        if (sharePlatform != null) {
            for (int i = 0, len = sharePlatform.length; i < len; i++) {
                ShareModel model = new ShareModel();
                model.setName(sharePlatform[i]);
                dataList.add(model);
            }
        }

        adapter.setData(dataList);
    }

    /**
     * Clears the preview cache so a later instance does not pick up this stamp, and drops this
     * fragment from AppFragmentManager's records.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        StampCacheUtil.saveStampPreviewData(mainGroup, "");
        AppFragmentManager.getAppManager().removeLastFragment(StampPreviewFm.class);
    }

    /**
     * stampModel is saved as JSON through StampCacheUtil rather than in the Bundle;
     * onViewStateRestored reads it back from there. The ten creation strings are saved only for
     * unsent previews, matching how they are restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StampCacheUtil.saveStampPreviewData(mainGroup,new Gson().toJson(stampModel));

        outState.putParcelable("shareModel", shareModel);
        if (isCreatePreview) {
            outState.putString("stampCover", stampCover);
            outState.putString("stampContent", stampContent);
            outState.putString("stampId", stampId);
            outState.putString("stampCards", stampCards);
            outState.putString("stampCategorys", stampCategorys);
            outState.putString("stampIsPublic", stampIsPublic);
            outState.putString("stampShapeInfo", stampShapeInfo);
            outState.putString("stampProductInfo", stampProductInfo);
            outState.putString("stampCouponInfo", stampCouponInfo);
            outState.putString("stampActivityId", stampActivityId);
            outState.putBoolean("isCreatePreview", isCreatePreview);
        }
        outState.putBoolean("isNeedOpenNewFragment", isNeedOpenNewFragment);
        outState.putBoolean("isSendSuccess", isSendSuccess);
    }

    /**
     * Rebuilds state before super runs. The cached stampModel is reloaded into the WebView, and if
     * no shareModel was saved, share data is fetched and the five tiles are added again; creation
     * strings are read back only when isCreatePreview was saved as true.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            stampModel = StampCacheUtil.getStampPreviewData();
            loadData();

            ShareModel model = savedInstanceState.getParcelable("shareModel");
            if (model != null) {
                shareModel = model;
            } else {
                getShareData();
                if (sharePlatform != null) {
                    for (int i = 0, len = sharePlatform.length; i < len; i++) {
                        ShareModel shareModel = new ShareModel();
                        shareModel.setName(sharePlatform[i]);
                        dataList.add(shareModel);
                    }
                }

                adapter.setData(dataList);
            }
            isCreatePreview = savedInstanceState.getBoolean("isCreatePreview");
            if (isCreatePreview) {
                stampCover = savedInstanceState.getString("stampCover");
                // Unlike stampCover, these reads fall back to the current field value when the key
                // is missing.
                stampContent = savedInstanceState.getString("stampContent", stampContent);
                stampId = savedInstanceState.getString("stampId", stampId);
                stampCards = savedInstanceState.getString("stampCards", stampCards);
                stampCategorys = savedInstanceState.getString("stampCategorys", stampCategorys);
                stampIsPublic = savedInstanceState.getString("stampIsPublic", stampIsPublic);
                stampShapeInfo = savedInstanceState.getString("stampShapeInfo", stampShapeInfo);
                stampProductInfo = savedInstanceState.getString("stampProductInfo", stampProductInfo);
                stampCouponInfo = savedInstanceState.getString("stampCouponInfo", stampCouponInfo);
                stampActivityId = savedInstanceState.getString("stampActivityId", stampActivityId);
            }
            isNeedOpenNewFragment = savedInstanceState.getBoolean("isNeedOpenNewFragment");
            isSendSuccess = savedInstanceState.getBoolean("isSendSuccess");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onPause() {
        hidepopupWindowView();
        super.onPause();
    }

    /**
     * Only pages whose URL contains the order-detail path are reloaded; every other page keeps its
     * scroll position and state on resume.
     */
    @Override
    public void onResume() {
        // 订单详情页回到前台时重新加载
        if (webView.getWebView().getUrl().contains("mine/roomOrderDetail")) {
            webView.getWebView().reload();
        }

        super.onResume();

    }

    /**
     * When this fragment's tag is "StampPreviewFm", back first walks the WebView history and
     * closes the screen only from the first page; under any other tag it pops the fragment back
     * stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if ("StampPreviewFm".equals(getTag())) {
            if (webView.isCanGoBack()) {
                webView.getWebView().goBack();
            } else {
                closeCurrFm();
            }
        } else {
            this.getFragmentManager().popBackStack();
        }
    }

    /**
     * Does nothing once the fragment is detached. After a successful publish it returns to
     * MainGroupActivity by finishing all other activities; before that it closes only the preview
     * activity and this fragment.
     */
    private void closeCurrFm() {
        if (getActivity() != null && isAdded()) {
            if (isSendSuccess) {
                AppManager.getAppManager().finishAllActivityExceptSomebody(MainGroupActivity.class);
            } else {
                AppManager.getAppManager().finishActivity(StampPreviewActivity.class);
                AppFragmentManager.getAppManager().removeFragment(StampPreviewFm.class);
            }
        }
    }

    /**
     * The id comes from the URL currently loaded. An empty id returns with no request. A cached
     * entry is reused; otherwise share data is requested with type "2" and stored under the id
     * captured before the call, so a navigation during the request still files the result under
     * the original page.
     */
    public void getShareData() {
        String photoGalleryId = getPhotoGalleryId();
        if (StringUtils.isEmpty(photoGalleryId)) return;
        ShareModel map = shareModelMap.get(getPhotoGalleryId());
        if (map != null) {
            shareModel = map;
        } else {
            Timber.d("----getShareData----" + photoGalleryId);
            unsubscribe();
            subscription = Network.getBaseApi().getShareData(RequestUtil.getShareData(mainGroup, photoGalleryId, "2")).subscribeOn(Schedulers.io()).observeOn(
                    AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
                @Override
                public void onCompleted() {
                    cancelProgressDialog();
                }

                @Override
                public void onError(Throwable e) {
                    cancelProgressDialog();
                }

                @SuppressWarnings("unchecked")
                @Override
                public void onNext(BaseModel baseModel) {
                    cancelProgressDialog();
                    if (baseModel.getCode() == 200) {
                        if (baseModel.getData() != null) {
                            shareModel = (ShareModel) baseModel.getData();
                            shareModelMap.put(photoGalleryId, shareModel);
                        }
                    } else {
                        // A non-200 code shows the server message, or a generic server error text
                        // when the message is empty; shareModel stays as it was.
                        ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage())? getString(R.string.server_error) : baseModel.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Publishes the unsent stamp from the ten creation strings, with stampCover parsed from JSON
     * into a StampCoverModel first. On code 200 the preview turns into the published view in
     * place, without opening a new screen.
     */
    private void sendStamp() {
        showProgressDialog(getString(R.string.requesting));
        StampCoverModel coverModel = new Gson().fromJson(stampCover, new TypeToken<StampCoverModel>() {
        }.getType());
        unsubscribe();
        subscription = Network.getStampApi().sendStamp(RequestUtil.getSendStamp(mainGroup, "1", coverModel, stampContent, stampId, stampCards, stampCategorys, stampIsPublic, stampCouponInfo, stampShapeInfo, stampActivityId, stampProductInfo)).subscribeOn(
                Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {
                cancelProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                cancelProgressDialog();
                // A network error screen is added only when none is on the stack or the one there
                // is not visible, so repeated failures do not pile up error screens.
                if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                    mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                }
            }

            @Override
            public void onNext(BaseModel baseModel) {
                if (baseModel.getCode() == 200) {
                    // isSendSuccess changes what closeCurrFm does. Setting status "1" and clearing
                    // the edit, preview and stamp caches for this stamp's ids means a later
                    // re-edit or restore does not bring back the draft that was just sent.
                    isCreatePreview = false;
                    AppFragmentManager.getAppManager().removeFragment(StampEditFm.class);
                    isSendSuccess = true;
                    stampModel.setPhotoGalleryStatus("1");
                    StampCacheUtil.removeEditStampCache(stampModel.getPhotoGalleryId());
                    StampCacheUtil.saveStampPreviewData(mainGroup, "");
                    StampCacheUtil.removeStampCache(stampModel.getLocalStampId());
                    RefreshTask.refreshMySendStamp();
                    ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.published_successed));
                    //清除缓存
                    FileUtils.deleteCacheFile(new File(CommonUtils.getCachePath()));

                    // The current token becomes the stamp's userId before showShareOrMakeStamp
                    // runs, so the author branches ("0" or "1") are chosen. Padding is then
                    // removed because the publish button is hidden, and the page reloads to show
                    // its published form.
                    stampModel.setUserId(PreferencesUtils.getString(StampPreviewFm.this.mainGroup, "access_token"));
                    stampModel.setAutoShowShare(false);
                    showShareOrMakeStamp();
                    webView.setPadding(0, 0, 0, 0);
                    webView.setCanClick(true);
                    shareModel = null;
                    webView.getWebView().reload();
                    updataMineFmNumbers();
                } else {
                    ToastUtils.showToast(mainGroup, baseModel.getMessage());
                }
            }
        });
    }

    /**
     * Reads the photoGalleryId query value from the URL currently loaded. For
     * "...?a=1&photoGalleryId=42&u=x" it splits after '?' on '&' and '=' and returns "42". It
     * returns "" when stampModel is null, the URL is empty or ends at '?', or the key is absent; a
     * URL with no '?' is scanned whole.
     */
    private String getPhotoGalleryId() {
        if (stampModel != null) {
            String url = webView.getWebView().getUrl();
            if (!StringUtils.isEmpty(url) && url.indexOf("?") + 1 < url.length()) {
                String tempUrl = url.substring(url.indexOf("?") + 1, url.length());
                String[] arrOld = tempUrl.split("&");
                if (arrOld != null && arrOld.length > 0) {
                    for (String newTempUrl : arrOld) {
                        String[] tempArr = newTempUrl.split("=");
                        // Pairs without '=' are skipped. For a value that itself contains '=',
                        // only the part before the second '=' is returned.
                        if (tempArr != null && tempArr.length > 1) {
                            if ("photoGalleryId".equals(tempArr[0])) {
                                return tempArr[1];
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Any code other than 200 counts as not bound: the stored app id for this token is cleared and
     * the binding screen opens. On 200 the returned app id is stored under the token followed by
     * "weChat_public_number", and the sync screen opens for the current photoGalleryId.
     */
    public void checkIsBindWechatPublicNumber() {
        unsubscribe();
        showProgressDialog(getString(R.string.loading));
        subscription = Network.getWechatApi().checkIsBindWechatPublicNumber(RequestUtil.getRequestParams(mainGroup)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {
                cancelProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                cancelProgressDialog();
                if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                    mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                }
            }

            @Override
            public void onNext(BaseModel baseModel) {
                cancelProgressDialog();
                if (baseModel.getCode() == 200) {
                    WechatBindInfoModel infoModel = (WechatBindInfoModel) baseModel.getData();
                    String wechatAppId = infoModel.getWechatAppId();
                    PreferencesUtils.putString(mainGroup, PreferencesUtils.getString(mainGroup, "access_token", "") + "weChat_public_number", wechatAppId);
                    mainGroup.addFragment(new StampSynchronizeToWechatFm(), getPhotoGalleryId());
                } else {
                    mainGroup.addFragment(new WechatBindFm());
                    PreferencesUtils.putString(mainGroup, PreferencesUtils.getString(mainGroup, "access_token", "") + "weChat_public_number", "");
                }
            }
        });
    }

    /**
     * Fetches the server copy of the stamp on the current page and passes it to reEdit. A null
     * data field or a non-200 code ends in a toast, and no editor opens.
     */
    private void loadStampDetailById() {
        showProgressDialog(getString(R.string.loading));
        unsubscribe();
        subscription = Network.getStampApi().getStampDetailById(RequestUtil.getStampDetailByIdParams(mainGroup, getPhotoGalleryId())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                new Observer<BaseModel<StampModel>>() {
                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                        }
                    }

                    @Override
                    public void onNext(BaseModel<StampModel> baseModel) {
                        if (baseModel.getCode() == 200) {
                            StampModel data = baseModel.getData();
                            if (data != null) {
                                preEditStampModel = data;
                                reEdit();
                            } else {
                                ToastUtils.showToast(mainGroup, getString(R.string.no_data));
                            }
                        } else {
                            ToastUtils.showToast(mainGroup, baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * Builds the editor payload from preEditStampModel, and only for the author (userId equal to
     * the stored token). It may leave early to fetch a missing cache and is then called again by
     * loadCard or loadSellInfo, so it must be safe to re-enter from the top.
     */
    private void reEdit() {
        if (preEditStampModel == null) return;
        if (!preEditStampModel.getUserId().equals(PreferencesUtils.getString(mainGroup, "access_token"))) {
            return;
        }

        String cardPreCache = PreferencesUtils.getString(mainGroup, ConstantsUtils.getCacheCardKey(), "");
        // A stamp with name cards needs the user's card cache. loadCard fills it and calls reEdit
        // again, and on that second pass this check passes.
        if (!StringUtils.isEmpty(preEditStampModel.getPhotoGalleryNameCards()) && StringUtils.isEmpty(cardPreCache)) {
            loadCard();
            return;
        }

        List<ShapeInfoModel> data0 = StampCacheUtil.getShapeInfoCache();
        if (!StringUtils.isEmpty(preEditStampModel.getPhotoGalleryShapeInfos())) {
            if (data0 == null || data0.size() == 0) {
                // The shape cache is fetched at most once. After one successful loadSellInfo the
                // check is skipped, and reEdit goes on with whatever the cache holds.
                if (!isRequestedSellInfo) {
                    isReEditPending = true;
                    loadSellInfo();
                    return;
                }
            }
        }

        List<ProductInfoModel> data1 = StampCacheUtil.getProductInfoCache();
        // Same one-time gate as the shape cache, for products; both share isRequestedSellInfo, so
        // one sell-info fetch serves both.
        if (!StringUtils.isEmpty(preEditStampModel.getPhotoGalleryProductInfos())) {
            if (data1 == null || data1.size() == 0) {
                if (!isRequestedSellInfo) {
                    isReEditPending = true;
                    loadSellInfo();
                    return;
                }

            }
        }

        // Editor sections are added in a fixed order, one StampGroupModel each: 0 cover, 4
        // categories and activities, then one 2 (picture) or 1 (text) per content block, 3 cards,
        // 7 coupon, 5 shapes and products, 6 public flag.
        List<StampGroupModel> list = new ArrayList<>();
        StampGroupModel stampGroupModel = new StampGroupModel();
        StampCoverModel coverModel = new StampCoverModel();
        coverModel.setRealImageUrl(preEditStampModel.getPhotoGalleryCoverImagePath());
        coverModel.setRealFullImageUrl(preEditStampModel.getPhotoGalleryCoverImagePathFull());
        coverModel.setTitle(preEditStampModel.getPhotoGalleryName());
        coverModel.setTemplateId(preEditStampModel.getPhotoGalleryTemplateId());
        stampGroupModel.setType(0);
        stampGroupModel.setStampCoverModel(coverModel);
        list.add(stampGroupModel);

        stampGroupModel = new StampGroupModel();
        stampGroupModel.setStampCategoryModelList(preEditStampModel.getPhotoGalleryCategoryList());
        stampGroupModel.setStampActivityModelList(preEditStampModel.getActivityDtoList());
        stampGroupModel.setType(4);
        list.add(stampGroupModel);

        List<StampBlockModel> photoGalleryBlockList = preEditStampModel.getPhotoGalleryBlockList();
        if (photoGalleryBlockList != null && photoGalleryBlockList.size() > 0) {
            for (StampBlockModel blockModel : photoGalleryBlockList) {
                stampGroupModel = new StampGroupModel();
                // Block type "1" is a picture; every other value, including null, is read as text.
                if ("1".equals(blockModel.getBlockType())) {
                    StampPicModel stampPicModel = new StampPicModel();
                    stampPicModel.setAddress(blockModel.getBlockImageAddress());

                    // Height and width are parsed only when non-empty, and they must be decimal
                    // integer strings, since Integer.parseInt throws on anything else.
                    if (!StringUtils.isEmpty(blockModel.getBlockImageHeight())) {
                        stampPicModel.setHeight(Integer.parseInt(blockModel.getBlockImageHeight()));
                    }

                    if (!StringUtils.isEmpty(blockModel.getBlockImageWidth())) {
                        stampPicModel.setWhith(Integer.parseInt(blockModel.getBlockImageWidth()));
                    }

                    // Latitude goes into picX and longitude into picY, and the block time fills
                    // both time and takeTime.
                    stampPicModel.setPicX(blockModel.getBlockImageLat());
                    stampPicModel.setPicY(blockModel.getBlockImageLng());
                    stampPicModel.setTime(blockModel.getBlockImageTime());
                    stampPicModel.setTakeTime(blockModel.getBlockImageTime());
                    stampPicModel.setRealPath(blockModel.getBlockImagePath());
                    stampPicModel.setRealFullPath(blockModel.getBlockImagePathFull());

                    stampGroupModel.setType(2);
                    stampGroupModel.setStampPicModel(stampPicModel);
                } else {
                    StampTextModel stampTextModel = new StampTextModel();
                    stampTextModel.setBlockText(blockModel.getBlockText());
                    stampTextModel.setHtmlContent(blockModel.getHtmlContent());

                    stampGroupModel.setType(1);
                    stampGroupModel.setStampTextModel(stampTextModel);
                }
                list.add(stampGroupModel);
            }
        }

        stampGroupModel = new StampGroupModel();
        CardModel cardModel = new CardModel();
        // The stamp's card list holds comma-separated codes. "1" copies the company card and "2"
        // the user card, both from the cached card JSON; for example "1,2" fills both and "2" only
        // the user card. Without a cached card the CardModel stays empty.
        if (!StringUtils.isEmpty(preEditStampModel.getPhotoGalleryNameCards())) {
            String cards = preEditStampModel.getPhotoGalleryNameCards();
            String[] strArr = cards.split(",");
            if (strArr != null && strArr.length > 0) {
                if (!StringUtils.isEmpty(cardPreCache)) {
                    Gson gson = new Gson();
                    CardModel userCard = gson.fromJson(cardPreCache, CardModel.class);
                    for (int i = 0; i < strArr.length; i++) {
                        if (strArr[i].equals("1")) {
                            cardModel.setCompanyNameCardDto(userCard.getCompanyNameCardDto());
                        } else if (strArr[i].equals("2")) {
                            cardModel.setUserNameCardDto(userCard.getUserNameCardDto());
                        }
                    }
                }
            }
        }
        stampGroupModel.setType(3);
        stampGroupModel.setCardModel(cardModel);
        list.add(stampGroupModel);

        stampGroupModel = new StampGroupModel();
        stampGroupModel.setType(7);
        stampGroupModel.setCouponInfoModel(preEditStampModel.getCouponInfo());
        list.add(stampGroupModel);

        // Each comma-separated shape id is matched against the cached shapes. A match is marked
        // selected and added once; ids not in the cache are dropped. For example "5,9" with only
        // shape 5 cached gives a one-item list.
        List<ShapeInfoModel> shapeInfoList = new ArrayList<>();
        String photoGalleryShapeInfos = preEditStampModel.getPhotoGalleryShapeInfos();
        if (!StringUtils.isEmpty(photoGalleryShapeInfos)) {
            String[] strArr = photoGalleryShapeInfos.split(",");
            if (strArr != null && strArr.length > 0) {
                for (int i = 0; i < strArr.length; i++) {
                    for (ShapeInfoModel infoModel : data0) {
                        if (strArr[i].equals(infoModel.getShapeId())) {
                            infoModel.setSelected(true);
                            shapeInfoList.add(infoModel);
                            break;
                        }
                    }
                }
            }
        }

        // Same matching as shapes, against the cached products by productId.
        List<ProductInfoModel> productInfoList = new ArrayList<>();
        String photoGalleryProductInfos = preEditStampModel.getPhotoGalleryProductInfos();
        if (!StringUtils.isEmpty(photoGalleryProductInfos)) {
            String[] strArr = photoGalleryProductInfos.split(",");
            if (strArr != null && strArr.length > 0) {
                for (int i = 0; i < strArr.length; i++) {
                    for (ProductInfoModel infoModel : data1) {
                        if (strArr[i].equals(infoModel.getProductId())) {
                            infoModel.setSelected(true);
                            productInfoList.add(infoModel);
                            break;
                        }
                    }
                }
            }
        }

        stampGroupModel = new StampGroupModel();
        stampGroupModel.setShapeInfoModelList(shapeInfoList);
        stampGroupModel.setPhotoGalleryProductInfos(productInfoList);
        stampGroupModel.setType(5);
        list.add(stampGroupModel);

        stampGroupModel = new StampGroupModel();
        // The public flag must be an integer string.
        stampGroupModel.setIsPublic(Integer.parseInt(preEditStampModel.getPhotoGalleryIsPublic()));
        stampGroupModel.setType(6);
        list.add(stampGroupModel);
        preEditStampModel.setStampGroupModelList(list);

        // An unsent preview's stampId takes precedence; otherwise the id is read from the current
        // page URL.
        if (StringUtils.isEmpty(stampId)) {
            preEditStampModel.setPhotoGalleryId(getPhotoGalleryId());
        } else {
            preEditStampModel.setPhotoGalleryId(stampId);
        }

        // The payload is marked published and saved as JSON for the editor, which opens in edit
        // mode (editOrCreate false) with default activity id "-1". The progress dialog is closed
        // first because this is the end of the chain.
        preEditStampModel.setPhotoGalleryStatus("1");
        cancelProgressDialog();
        Intent intent = new Intent(mainGroup, StampEditActivity.class);
        intent.putExtra("editOrCreate", false);
        StampCacheUtil.saveStampReEditData(mainGroup,new Gson().toJson(preEditStampModel));
        intent.putExtra("defaultActivityId", "-1");
        mainGroup.openActivity(intent);
    }

    /**
     * All four permissions are requested together and the flag is true only when every one is
     * granted. With a local draft for this gallery id the user is asked whether to continue it;
     * otherwise the server copy is loaded.
     */
    public void getPermissionsForReEdit() {
        RxPermissions rxPermissions = new RxPermissions(mainGroup);
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {
                    StampModel pre = StampCacheUtil.getEditStampCache(getPhotoGalleryId());
                    if (pre != null) {
                        preEditStampModel = pre;
                        editTheLastSavedStamp(preEditStampModel);
                    } else {
                        loadStampDetailById();
                    }
                } else {
                    new MaterialDialog.Builder(mainGroup)
                            .title(R.string.set_permissions)
                            .content(R.string.set_permissions_content_storage)
                            .positiveText(R.string.go_setting)
                            .negativeText(android.R.string.cancel)
                            .positiveColorRes(R.color.dark_gray)
                            .negativeColorRes(R.color.dark_gray)
                            .autoDismiss(false)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    mainGroup.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
                                    dialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        }, new Action0() {
            @Override
            public void call() {
            }
        });
    }

    /**
     * Yes opens the editor with the draft. No deletes the draft and loads the server copy.
     * Cancelling the dialog deletes the draft without opening anything. The Yes path saves the
     * preEditStampModel field, which the caller has just set to this same draft.
     */
    private void editTheLastSavedStamp(final StampModel editPreCache) {
        new MaterialDialog.Builder(mainGroup).cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                StampCacheUtil.removeEditStampCache(editPreCache.getPhotoGalleryId());
            }
        }).content(R.string.re_edit_stamp).negativeText(R.string.no).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                StampCacheUtil.removeEditStampCache(editPreCache.getPhotoGalleryId());
                loadStampDetailById();
            }
        }).positiveText(R.string.yes).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                Intent intent = new Intent(mainGroup, StampEditActivity.class);
                intent.putExtra("editOrCreate", false);
                StampCacheUtil.saveStampReEditData(mainGroup,new Gson().toJson(preEditStampModel));
                intent.putExtra("defaultActivityId", "-1");
                mainGroup.openActivity(intent);
            }
        }).show();
    }


    /**
     * Fetches the user's card, stores its JSON under the card cache key and "card_is_has" as "1",
     * and then resumes reEdit, whose card check now passes. A non-200 code shows a toast and does
     * not resume.
     */
    private void loadCard() {
        unsubscribe();
        subscription = Network.getCardApi().getCardDetail(RequestUtil.getRequestParams(mainGroup)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {
                cancelProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                cancelProgressDialog();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onNext(BaseModel baseModel) {
                if (baseModel.getCode() == 200) {
                    PreferencesUtils.putString(mainGroup, "card_is_has", "1");
                    Gson gson = new Gson();
                    PreferencesUtils.putString(mainGroup, ConstantsUtils.getCacheCardKey(), gson.toJson(baseModel.getData()));
                    reEdit();
                } else {
                    ToastUtils.showToast(mainGroup, baseModel.getMessage());
                }
            }
        });
    }

    /**
     * Fetches all sell info (empty keyword) and splits every goods item into a shape or a product
     * by its group's isShape flag, each marked selected. Both lists are saved as code-200
     * BaseModel JSON, the raw response is saved too, and a pending reEdit is resumed.
     */
    public void loadSellInfo() {
        unsubscribe();
        subscription = Network.getStampApi().getSellInfoOrSearchSellInfoById(RequestUtil.getSellInfoOrSearchSellInfoByIdAndKeywords(mainGroup, "")).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {
                cancelProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                isRequestedSellInfo = false;
                isReEditPending = false;
                cancelProgressDialog();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onNext(BaseModel baseModel) {
                if (baseModel.getCode() == 200) {
                    isRequestedSellInfo = true;
                    // isRequestedSellInfo is already true at this point, so a null list ends here
                    // with no caches written and no pending reEdit resumed.
                    if (baseModel.getList() == null) return;
                    List<ProductInfoModel> productInfoModelList = new ArrayList<>();
                    List<ShapeInfoModel> shapeInfoModelList = new ArrayList<>();
                    List<SellInfoModel> list = baseModel.getList();

                    if (list != null && list.size() > 0) {
                        for (SellInfoModel sellInfoModel : list) {
                            for (GoodsInfoModel goodsInfoModel : sellInfoModel.getGoodsList()) {
                                if (sellInfoModel.isShape()) {
                                    ShapeInfoModel shapeInfoModel = new ShapeInfoModel();
                                    shapeInfoModel.setShapeId(goodsInfoModel.getGoodsId());
                                    shapeInfoModel.setShapeName(goodsInfoModel.getGoodsName());
                                    shapeInfoModel.setShapePrice(goodsInfoModel.getGoodsPriceDes());
                                    shapeInfoModel.setSelected(true);
                                    shapeInfoModelList.add(shapeInfoModel);
                                } else {
                                    ProductInfoModel productInfoModel = new ProductInfoModel();
                                    productInfoModel.setProductId(goodsInfoModel.getGoodsId());
                                    productInfoModel.setProductName(goodsInfoModel.getGoodsName());
                                    productInfoModel.setActualPrice(goodsInfoModel.getGoodsPriceDes());
                                    productInfoModel.setSelected(true);
                                    productInfoModelList.add(productInfoModel);
                                }
                            }
                        }
                    }

                    BaseModel<ProductInfoModel> productModel = new BaseModel<>();
                    productModel.setCode(200);
                    productModel.setList(productInfoModelList);
                    productModel.setSuccess(true);

                    BaseModel<ShapeInfoModel> shapeModel = new BaseModel<>();
                    shapeModel.setCode(200);
                    shapeModel.setList(shapeInfoModelList);
                    shapeModel.setSuccess(true);

                    PreferencesUtils.putString(BaseApplication.getInstance(), "cache_product_info", new Gson().toJson(productModel));
                    PreferencesUtils.putString(BaseApplication.getInstance(), "cache_shape_info", new Gson().toJson(shapeModel));
                    PreferencesUtils.putString(BaseApplication.getInstance(), "cache_sell_info", new Gson().toJson(baseModel));
                    if (isReEditPending) {
                        isReEditPending = false;
                        reEdit();
                    }

                } else {
                    isRequestedSellInfo = false;
                    isReEditPending = false;
                    ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage())? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        });
    }

    /**
     * Height and popuModel depend on the role: 123 dp and "0" for the author with the master flag,
     * 82 dp and "1" for the author without it. Otherwise the height stays 0 and popuModel keeps
     * the value showShareOrMakeStamp chose. The popup is 108 dp wide and hangs 70 dp left and 15
     * dp up from the show_rl anchor.
     */
    private void getPopWindowView() {
        int finalHeight = 0;
        int popWindowH = 0;
        if (stampModel != null && !StringUtils.isEmpty(stampModel.getUserId())) {
            if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token")) && stampModel.getUserId().equals(PreferencesUtils.getString(mainGroup, "access_token")) && PreferencesUtils.getBoolean(
                    mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_master", false)) {
                popWindowH = ScreenUtils.dip2px(mainGroup, 123);
                finalHeight = popWindowH;
                popuModel = "0";
            } else if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token")) && stampModel.getUserId().equals(PreferencesUtils.getString(mainGroup, "access_token")) && !PreferencesUtils.getBoolean(
                    mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_master", false)) {
                popWindowH = ScreenUtils.dip2px(mainGroup, 82);
                finalHeight = popWindowH;
                popuModel = "1";
            }
        }

        View inflate = mainGroup.getLayoutInflater().inflate(R.layout.show_qrcode_share_edit_refresh, null, false);
        int popWindowW = ScreenUtils.dip2px(mainGroup, 108);//单位是像素，要用dp转换
        popupWindow = new PopupWindow(inflate, popWindowW, finalHeight);
        int offY = ScreenUtils.dip2px(mainGroup, -15.0f);
        int offX = ScreenUtils.dip2px(mainGroup, -70);
        popupWindow.showAsDropDown(popupWindowRl, offX, offY);//单位是像素，要用dp转换
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The rows are looked up from the inflated view, not the fragment root. Clicks route back
        // to this fragment's onClick; for popuModel "2" no case matches, so the rows keep their
        // layout defaults.
        showQrcodeLl = (LinearLayout) inflate.findViewById(R.id.show_qrcode_ll);
        showShareLl = (LinearLayout) inflate.findViewById(R.id.show_share_ll);
        editLl = (LinearLayout) inflate.findViewById(R.id.edit_ll);
        switch (popuModel) {
            case "0":
                showShareLl.setVisibility(View.VISIBLE);
                showQrcodeLl.setVisibility(View.VISIBLE);
                editLl.setVisibility(View.VISIBLE);
                break;
            case "1":
                showShareLl.setVisibility(View.VISIBLE);
                showQrcodeLl.setVisibility(View.GONE);
                editLl.setVisibility(View.VISIBLE);
                break;
        }
        isTopPopuwindowShowing = true;
        editLl.setOnClickListener(this);
        showShareLl.setOnClickListener(this);
        showQrcodeLl.setOnClickListener(this);
    }

    /**
     * 取消收藏
     *
     * @param favoriteImageId 图片ID
     */
    public void deleteFavoriteImage(String favoriteImageId) {
        // On code 200 the page is told through its deleteFavourite script, with the token and this
        // id, so the page can update its own favourite state.
        this.favoriteImageId = favoriteImageId;
        unsubscribe();
        showProgressDialog(getString(R.string.requesting));
        subscription = Network.getFavoriteApi().getDeleteFavoriteImageByIds(RequestUtil.getDeleteFavoriteImageByIds(mainGroup, favoriteImageId)).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {
                cancelProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                cancelProgressDialog();
                if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                    mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                }
            }

            @Override
            public void onNext(BaseModel baseModel) {
                cancelProgressDialog();
                if (baseModel.getCode() == 200) {
                    deleteFavourite(PreferencesUtils.getString(mainGroup, "access_token"), favoriteImageId);
                    ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.cancel_success));
                } else {
                    ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage())? getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        });
    }

    /**
     * Records the fragment tag and opens LoginActivity through the host activity with the given
     * request code, tagging the intent with FROM_PAGE.
     */
    public void login(int requestCode) {
        mainGroup.currFragmentTag = "StampPreviewFm";//记录当前的Fragment的TAG
        Intent intent = new Intent(mainGroup, LoginActivity.class);
        intent.putExtra("FROM_PAGE", "StampPreviewFm");
        mainGroup.startActivityForResult(intent, requestCode);
    }

    /**
     * Both arguments are put into the script call verbatim, without quotes, so each must already
     * be a valid JavaScript expression.
     */
    public void addFavourite(String version, String responseData) {
        webView.getWebView().loadUrl("javascript:addFavourite(" + version + "," + responseData + ")");
    }

    public void deleteFavourite(String version, String responseData) {
        webView.getWebView().loadUrl("javascript:deleteFavourite(" + version + "," + responseData + ")");
    }

    /**
     * The stored phone number is put in verbatim, so a digits-only number reaches the page as a
     * numeric literal. The false flag is what the next page navigation passes to
     * webView.setFragment.
     */
    public void toCommentView() {
        isNeedOpenNewFragment = false;
        String phone = PreferencesUtils.getString(mainGroup, "mobile_phone_num");
        webView.getWebView().loadUrl("javascript:toCommentView(" + phone + ")");
    }

    /**
     * Same call pattern as toCommentView, but it sets isNeedOpenNewFragment to true first.
     */
    public void toReserve() {
        isNeedOpenNewFragment = true;
        String phone = PreferencesUtils.getString(mainGroup, "mobile_phone_num");
        webView.getWebView().loadUrl("javascript:toReserve(" + phone + ")");
    }

    public void reserveShape() {
        isNeedOpenNewFragment = false;
        String phone = PreferencesUtils.getString(mainGroup, "mobile_phone_num");
        webView.getWebView().loadUrl("javascript:reserveShape(" + phone + ")");
    }

    /**
     * Refreshes the counters on the MineFm instance still on the stack, if there is one, so they
     * include the stamp just published.
     */
    private void updataMineFmNumbers() {
        MineFm mineFm = (MineFm) AppFragmentManager.getAppManager().getStrackFragment(MineFm.class);
        if (mineFm != null) {
            mineFm.setStampNumsModel();
        }
    }

    /**
     * Builds the QR overlay. When the card returns a company logo URL, the URL is cached under
     * "cache_company_logo" and the logo is downloaded first; in every other case, including
     * errors, the local-file fallback draws the code at once.
     */
    public void getCompanyQRCode() {
        showProgressDialog(getString(R.string.requesting));
        unsubscribe();
        subscription = Network.getCardApi().getCardDetail(RequestUtil.getRequestParams(mainGroup)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {
                cancelProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                cancelProgressDialog();

                getCompanyLogoLocalPathAndShowBitmap();
            }

            @Override
            public void onNext(BaseModel baseModel) {
                cancelProgressDialog();
                if (baseModel.getCode() == 200) {
                    if (baseModel.getData() != null) {
                        CardModel model = (CardModel) baseModel.getData();
                        companyLogoUrl = model.getCompanyNameCardDto().getCompanyLogoFull();
                        if (!StringUtils.isEmpty(companyLogoUrl)) {
                            PreferencesUtils.putString(mainGroup, "cache_company_logo", companyLogoUrl);
                            getCompanyQRCodeImg(companyLogoUrl);
                        } else {
                            getCompanyLogoLocalPathAndShowBitmap();
                        }
                    } else {
                        getCompanyLogoLocalPathAndShowBitmap();
                    }

                } else {
                    getCompanyLogoLocalPathAndShowBitmap();
                }
            }
        });
    }

    /**
     * Downloads the logo on OkHttp's background thread and saves it as logo plus the token plus
     * ".jpg". It then switches to the UI thread, where the QR code is drawn and shown. A failed
     * download does nothing, so the overlay does not appear.
     */
    private void getCompanyQRCodeImg(String companyLogoUrl) {
        if (StringUtils.isEmpty(companyLogoUrl)) return;
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(companyLogoUrl).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ImageUtils.saveImageFile(CommonUtils.getSavePath() + "/logo" + PreferencesUtils.getString(mainGroup, "access_token") + ".jpg", response.body().byteStream());
                mainGroup.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The QR code points at the current page with "platform=mobile" replaced
                        // by "platform=qrcode"; for example "...&platform=mobile&u=x" becomes
                        // "...&platform=qrcode&u=x".
                        String url = webView.getWebView().getUrl().replace("platform=mobile", "platform=qrcode");
                        btm = QRCodeUtils.getQRCodeBitmapWithCompanyLogo(mainGroup, url);
                        qrcodeIv.setImageBitmap(btm);
                        qrcodeRl.setVisibility(View.VISIBLE);
                    }
                });

            }
        });
    }

    /**
     * Uses the logo variant when a logo file saved earlier for this token exists, and a plain QR
     * code otherwise; either way the overlay is shown.
     */
    private void getCompanyLogoLocalPathAndShowBitmap() {
        File file = new File(CommonUtils.getSavePath() + "/logo" + PreferencesUtils.getString(mainGroup, "access_token") + ".jpg");
        if (file.exists()) {
            String url = webView.getWebView().getUrl().replace("platform=mobile", "platform=qrcode");
            btm = QRCodeUtils.getQRCodeBitmapWithCompanyLogo(mainGroup, url);
        } else {
            String url = webView.getWebView().getUrl().replace("platform=mobile", "platform=qrcode");
            btm = QRCodeUtils.getQRCodeBitmap(url);
        }
        qrcodeIv.setImageBitmap(btm);
        qrcodeRl.setVisibility(View.VISIBLE);
    }

    //网页调用app
    final class HandlerHTML {
        private Context context;
        private String dataJson;

        public HandlerHTML(Context context) {
            this.context = context;
        }

        /**
         * Expects GPSModel JSON. Non-empty, non-"0" coordinates open the in-app map with positionX
         * and positionY as doubles and the address; otherwise the external map app is opened with
         * the address only.
         */
        @JavascriptInterface
        public void resultParams(String resultParams) {
            // The Runnable reads this field when it runs, not the argument, so two quick calls can
            // both act on the later value.
            this.dataJson = resultParams;
            mainGroup.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!StringUtils.isEmpty(dataJson)) {
                        Gson gson = new Gson();
                        GPSModel model = gson.fromJson(dataJson, new TypeToken<GPSModel>() {
                        }.getType());
                        if (model != null) {
                            if (!StringUtils.isEmpty(model.getPositionx()) && !StringUtils.isEmpty(model.getPositiony()) && !"0".equals(model.getPositionx()) && !"0".equals(model.getPositiony())) {
                                Bundle bundle = new Bundle();
                                bundle.putDouble("positionX", Double.parseDouble(model.getPositionx()));
                                bundle.putDouble("positionY", Double.parseDouble(model.getPositiony()));
                                bundle.putString("address", model.getAddress());
                                mainGroup.openActivity(MapLocationActivity.class, bundle);
                            } else {
                                mainGroup.openMapApp("", "", model.getAddress());
                            }
                        }
                    }
                }
            });
        }

        /**
         * Only clears shareModel. share() then calls getShareData, which still returns the
         * shareModelMap entry if one exists for the current photoGalleryId.
         */
        @JavascriptInterface
        public void resultRelation(String resultRelationId, String resultRelationType) {
            shareModel = null;//参数改变重新获取
        }

        /**
         * A logged-out user is sent to login first. currStampId is read as a boolean: "true"
         * removes the favourite with response as its id, and any other non-empty value opens the
         * add-to-favourites screen with response.
         */
        @JavascriptInterface
        public void favouriteParams(String response, String currStampId) {
            if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
                login(RequestCodeUtil.STAMP_PREVIEW_FAVORITE_RC);
                return;
            }

            if (!StringUtils.isEmpty(response) && !StringUtils.isEmpty(currStampId)) {
                Timber.d("----StampPreviewFm----" + response);
                if (Boolean.parseBoolean(currStampId)) {
                    deleteFavoriteImage(response);
                } else {
                    mainGroup.addFragmentCommitASL(new FavoriteImageAddToFavoriteFm(), response);
                }
            }
        }

        /**
         * response is an image URL. The image is saved as the current time in milliseconds plus
         * ".jpg", announced to the media scanner, and its path shown in a toast; the toasts run on
         * the UI thread because OkHttp calls back on its own thread.
         */
        @JavascriptInterface
        public void favouriteDownload(String response) {
            if (!StringUtils.isEmpty(response)) {
                OkHttpClient mOkHttpClient = new OkHttpClient();
                Request request = new Request.Builder().url(response).build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        mainGroup.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.download_error));
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String savePath = CommonUtils.getSavePath() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg";
                        ImageUtils.saveImage(savePath, response.body().byteStream());
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        File file = new File(savePath);
                        Uri uri = Uri.fromFile(file);
                        intent.setData(uri);
                        mainGroup.sendBroadcast(intent);

                        mainGroup.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.save_image_address) + savePath);
                            }
                        });
                    }
                });
            }
        }

        /**
         * Three gates before the shape reservation script runs: a stored token,
         * "is_bind_mobile_phone" equal to "true", and a stored phone number. A missing token or
         * number leads to login; an unbound phone opens the binding screen.
         */
        @JavascriptInterface
        public void checkMobile() {
            if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
                login(RequestCodeUtil.STAMP_PREVIEW_RESERVE_RC);
                return;
            }
            if (!PreferencesUtils.getString(mainGroup, "is_bind_mobile_phone").equals("true")) {
                startActivity(new Intent(mainGroup, BindPhoneNumberActivity.class));
            } else {
                if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token")) && StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "mobile_phone_num"))) {
                    ToastUtils.showToast(mainGroup, getString(R.string.login_invalid));
                    login(RequestCodeUtil.STAMP_PREVIEW_RESERVE_RC);
                } else {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            reserveShape();
                        }
                    });
                }
            }
        }

        /**
         * Same three gates as checkMobile, ending in toReserve instead.
         */
        @JavascriptInterface
        public void checkMobileToReserve() {
            if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
                login(RequestCodeUtil.STAMP_PREVIEW_RESERVE_RC);
                return;
            }
            if (!PreferencesUtils.getString(mainGroup, "is_bind_mobile_phone").equals("true")) {
                startActivity(new Intent(mainGroup, BindPhoneNumberActivity.class));
            } else {
                if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token")) && StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "mobile_phone_num"))) {
                    ToastUtils.showToast(mainGroup, getString(R.string.login_invalid));
                    login(RequestCodeUtil.STAMP_PREVIEW_RESERVE_RC);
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

        /**
         * Forwards the order payload only when this fragment is hosted by StampPreviewActivity; in
         * any other host the call is ignored.
         */
        @JavascriptInterface
        public void getOrderNum(String object) {
            if (!StringUtils.isEmpty(object) && getActivity() != null && getActivity() instanceof StampPreviewActivity) {
                ((StampPreviewActivity) getActivity()).weichatPay(object);
            }
        }

        /**
         * Ignored for unsent previews; otherwise a non-empty href opens the product detail screen.
         */
        @JavascriptInterface
        public void openProductDetail(String href) {
            mainGroup.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isCreatePreview) {
                        if (!StringUtils.isEmpty(href)) {
                            Timber.d("----productId----" + href);
                            mainGroup.addFragment(new ProductDetailFm(), "ProductDetailFm", href);
                        }
                    }
                }
            });
        }

        /**
         * Same three gates as checkMobile, but login uses request code 1027, and the comment view
         * script runs on the UI thread.
         */
        @JavascriptInterface
        public void checkMobileToComment() {
            if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
                login(1027);
                return;
            }
            if (!PreferencesUtils.getString(mainGroup, "is_bind_mobile_phone").equals("true")) {
                startActivity(new Intent(mainGroup, BindPhoneNumberActivity.class));
            } else {
                if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token")) && StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "mobile_phone_num"))) {
                    ToastUtils.showToast(mainGroup, getString(R.string.login_invalid));
                    login(1027);
                } else {
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            Timber.d("-------- 登录成功后进行评论 ");
                            mainGroup.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    toCommentView();
                                }
                            });
                        }
                    });

                }
            }
        }
    }

    /**
     * Shows the first-use highlight over the popup anchor once, guarded by the "preview_help"
     * preference. The flag is written only when the highlight is removed, so the tip returns if it
     * is never dismissed.
     */
    public void showTipView() {
        if (PreferencesUtils.getBoolean(mainGroup, "preview_help", false)) return;
        HighLight mHightLight = new HighLight(mainGroup).autoRemove(true).intercept(true).intercept(true).addHighLight(R.id.show_rl, R.layout.help_preview_layout, new HighLight.OnPosCallback() {
            @Override
            public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                // The tip's left edge sits 230 dp + 49 dp left of the anchor's right edge, level
                // with the anchor's top.
                marginInfo.leftMargin = rectF.right - ScreenUtils.dip2px(mainGroup, 230) - ScreenUtils.dip2px(mainGroup, 49);
                marginInfo.topMargin = rectF.top;
            }
        }, new RectLightShape() {
            @Override
            protected void resetRectF4Shape(RectF rectF, float wExpand, float hExpand) {
                // The highlight is cut down to the rightmost 44 dp of the anchor, then inset by
                // the expand values converted from dp to pixels.
                rectF.left = rectF.right - ScreenUtils.dip2px(mainGroup, 44);
                rectF.inset(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, wExpand, mainGroup.getResources().getDisplayMetrics()),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hExpand, mainGroup.getResources().getDisplayMetrics()));
            }

            @Override
            protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                Canvas canvas = new Canvas(bitmap);
                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setDither(true);
                mPaint.setAntiAlias(true);
                // A 15-pixel SOLID blur draws the oval with a soft glow outside its edge.
                mPaint.setMaskFilter(new BlurMaskFilter(15f, BlurMaskFilter.Blur.SOLID));
                canvas.drawOval(viewPosInfo.rectF, mPaint);
            }
        });

        mHightLight.setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
            @Override
            public void onRemove() {
                PreferencesUtils.putBoolean(mainGroup, "preview_help", true);
            }
        });
        mHightLight.show();
    }

    /**
     * The three login request codes only matter for result code 1011 with isLoginSuccess true,
     * which refreshes the Mine counters. Any other request with RESULT_OK is a picker result:
     * paths become file Uris and go to the callback matching the request code. Every other result
     * answers the pending callbacks with null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodeUtil.STAMP_PREVIEW_RESERVE_RC) {
            if (resultCode == 1011) {
                if (data != null) {
                    boolean isSuccess = data.getBooleanExtra("isLoginSuccess", false);
                    if (isSuccess) {
                        RefreshTask.refreshMine();//更新数统数量
                    }
                }
            }
        } else if (requestCode == RequestCodeUtil.STAMP_PREVIEW_FAVORITE_RC) {
            if (resultCode == 1011) {
                if (data != null) {
                    boolean isSuccess = data.getBooleanExtra("isLoginSuccess", false);
                    if (isSuccess) {
                        RefreshTask.refreshMine();//更新数统数量
                    }
                }
            }
        } else if (requestCode == RequestCodeUtil.STAMP_PREVIEW_COMMENT_RC) {
            if (resultCode == 1011) {
                if (data != null) {
                    boolean isSuccess = data.getBooleanExtra("isLoginSuccess", false);
                    if (isSuccess) {
                        RefreshTask.refreshMine();//更新数统数量
                    }
                }
            }
        } else if (Activity.RESULT_OK == resultCode) {
            List<String> photos = new ArrayList<>();
            if (data != null) {
                photos = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            }

            // An empty or missing selection counts as a cancel, so the page's chooser gets null
            // rather than an empty array.
            if (photos == null || photos.size() <= 0) {
                cleanImage();
            } else {
                Uri[] results = null;
                // One path gives a one-element array. For several, empty paths are skipped, so
                // ["/a.jpg", "", "/b.jpg"] yields two Uris.
                if (photos.size() == 1) {
                    results = new Uri[]{Uri.fromFile(new File(photos.get(0)))};
                } else {//多张图片
                    List<Uri> list = new ArrayList<>();
                    for (String str : photos) {
                        if (!StringUtils.isEmpty(str)) {
                            list.add(Uri.fromFile(new File(str)));
                        }
                    }

                    results = new Uri[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        results[i] = list.get(i);
                    }
                }

                // Code 1 passes only results[0] to the single-Uri callback, while code 2 passes
                // the whole array. Each callback is set to null after use so it is answered only
                // once.
                switch (requestCode) {
                    case FILE_CHOOSER_RESULT_CODE:
                        if (null == uploadMessage) return;
                        uploadMessage.onReceiveValue(results[0]);
                        uploadMessage = null;
                        break;
                    case FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5:
                        if (null == mUploadMessageForAndroid5) return;
                        mUploadMessageForAndroid5.onReceiveValue(results);
                        mUploadMessageForAndroid5 = null;
                        break;
                }
            }
        } else {
            cleanImage();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Answers whichever chooser callback is still pending with null and clears it, so the page's
     * file input can be opened again.
     */
    private void cleanImage() {
        if (null != uploadMessage) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }

        if (mUploadMessageForAndroid5 != null) {
            mUploadMessageForAndroid5.onReceiveValue(null);
            mUploadMessageForAndroid5 = null;
        }
    }
}
