/*
 * Shows an activity's web page in a wrapped WebView, links that page's JavaScript to native
 * screens, and fetches share data when the fragment's data is set. initView registers the
 * HandlerHTML bridge, switches window fullscreen flags when the chrome client reports video
 * fullscreen, and loads either the model's page URL or a bundled error page. activityModel is set
 * through setData(Object...) or restored from saved state. Click handling, the bridge, the share
 * request and the photo result path all read it directly. Picking photos runs from gotoAlbum to
 * onActivityResult to StampEditActivity, and webp files are first re-saved as cached jpg copies.
 */
package com.hotel.ddms.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.StampEditActivity;
import com.hotel.ddms.models.ActivityModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.moudle.map.activitys.MapLocationActivity;
import com.hotel.moudle.map.model.GPSModel;
import com.huaerlala.cu.utils.FileUtils;
import com.huaerlala.cu.utils.ImageUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.infrastructure.views.HWebView;
import com.infrastructure.views.VideoEnabledWebChromeClient;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityInfoShowWebFm extends BaseFragment implements View.OnClickListener {
    /**
     * Wrapper that exposes the inner WebView and its VideoEnabledWebChromeClient.
     */
    private HWebView webView;
    /**
     * Title container; it is hidden while a video is fullscreen and shown again when fullscreen
     * ends.
     */
    private View incldeView;
    private RelativeLayout showRl;
    /**
     * Source of the title, page URL and activity id; it is saved under the key "ActivityModel".
     */
    private ActivityModel activityModel;

    @Override
    protected void initView(View contentView) {
        View activityTitle = contentView.findViewById(R.id.title_tv);
        // Falls back to an empty title when no model has been set yet.
        setTitle(activityTitle, activityModel == null ? "" : activityModel.getTitle());
        webView = (HWebView) contentView.findViewById(R.id.webView);
        incldeView = contentView.findViewById(R.id.title_container);
        // Page scripts reach the HandlerHTML methods through the global object "androidTourWay";
        // from API 17, only methods annotated @JavascriptInterface are visible to them.
        webView.getWebView().addJavascriptInterface(new HandlerHTML(mainGroup), "androidTourWay");
        showRl = (RelativeLayout) contentView.findViewById(R.id.show_rl);
        contentView.findViewById(R.id.title_webview_share_tv).setVisibility(View.VISIBLE);
        showRl.setVisibility(View.VISIBLE);
        // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the guard; with
        // false, page media can start without a tap.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getWebView().getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        // Entering fullscreen sets the fullscreen and keep-screen-on flags, hides the title bar
        // and dims the system bars; leaving clears the same two flags and restores both.
        webView.getWebChromeClient().setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (fullscreen) {
                    WindowManager.LayoutParams attrs = mainGroup.getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    mainGroup.getWindow().setAttributes(attrs);
                    incldeView.setVisibility(View.GONE);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        mainGroup.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    WindowManager.LayoutParams attrs = mainGroup.getWindow().getAttributes();
                    // The &= ~ masks clear only these two bits and leave the window's other flags
                    // as they are.
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    incldeView.setVisibility(View.VISIBLE);
                    mainGroup.getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        mainGroup.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });
        //处理无网状态
        if (activityModel == null || StringUtils.isEmpty(activityModel.getPageUrl())) {
            // A null model or an empty URL also ends up on this page, not only a lost connection.
            webView.getWebView().loadUrl("file:///android_asset/neterror.html");
        } else {//处理正常的网页
            webView.getWebView().loadUrl(activityModel.getPageUrl());
        }
    }

    @Override
    protected void initEvent(View eventView) {
        eventView.findViewById(R.id.common_back).setOnClickListener(this);
        showRl.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The chrome client gets the back press first and consumes it when it returns true; next
        // comes web history; only then is the fragment popped.
        if (!webView.getWebChromeClient().onBackPressed()) {
            if (webView.getWebView().canGoBack()) {
                webView.getWebView().goBack();
            } else {
                // Returns early only when there is no activity and the fragment is also not added.
                if (getActivity() == null && !isAdded()) {
                    return;
                }
                getFragmentManager().popBackStack();
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onViewStateRestored.
        outState.putParcelable("ActivityModel", activityModel);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reloads the restored page only when the view already exists, because webView is
            // assigned in initView.
            activityModel = savedInstanceState.getParcelable("ActivityModel");
            if (activityModel != null && webView != null) {
                webView.getWebView().loadUrl(activityModel.getPageUrl());
            }
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.activity_info_show;
    }

    @Override
    protected void setData() {
        // The no-argument hook starts the share-data request.
        loadData();
    }

    @Override
    public void setData(Object... objs) {
        super.setData(objs);
        // The first argument must be an ActivityModel: another type throws ClassCastException, and
        // an empty array throws ArrayIndexOutOfBoundsException.
        activityModel = (ActivityModel) objs[0];
    }

    @Override
    public void onPause() {
        super.onPause();
        // Asks the page to run its pauseVideo() function every time the fragment pauses.
        webView.getWebView().loadUrl("javascript:pauseVideo()");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                onBackPressed();
                break;
            case R.id.show_rl:
                // Opens ShareFm with the same "3" code used in loadData, the activity id and the
                // list of allowed share channels.
                mainGroup.addFragment(new ShareFm(), new Object[]{"3", activityModel.getActivityId(), new String[]{"WECHAT", "WECHATMONENTS", "FACEBOOK", "SINA", "TOURWAY"}});
                break;
            default:
                break;
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Runs before the new request is stored in the shared subscription field.
        unsubscribe();
        // The request runs on the io scheduler and results arrive on the main thread. Errors and
        // completion are ignored; only a non-200 code gives feedback, either the server message or
        // server_error when that message is empty.
        subscription = Network.getBaseApi().getShareData(RequestUtil.getShareData(mainGroup, activityModel.getActivityId(), "3"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(final BaseModel baseModel) {
                        if (baseModel.getCode() == 200) {
                            baseModel.getData();
                        } else
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                    }
                });
    }

    /**
     * 进入相册
     */
    public void gotoAlbum() {
        // Records this fragment's tag on the host activity before leaving for the picker.
        mainGroup.currFragmentTag = "ActivityInfoShowWebFm";
        Intent intent = new Intent(mainGroup, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        // Shows the camera tile, allows up to 100 images in multi mode, and uses request code
        // 1001, which onActivityResult checks.
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 100);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled pick, is ignored; an empty or null selection also
        // starts nothing.
        if (requestCode == 1001 && mainGroup.RESULT_OK == resultCode) {
            List<String> mSelectPath = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
            if (mSelectPath != null && mSelectPath.size() > 0) {
                Intent intent = new Intent(mainGroup, StampEditActivity.class);
                intent.putExtra("editOrCreate", true);
                ArrayList<String> pathList = new ArrayList<>();
                for (int i = 0; i < mSelectPath.size(); i++) {
                    String path = mSelectPath.get(i);
                    // For example, the selection [a.jpg, b.webp] gives [a.jpg,
                    // getCacheJpgPath(1)]: each webp is decoded and re-saved under a cache path
                    // keyed by its position i.
                    if ("webp".equalsIgnoreCase(FileUtils.getFileExtension(path))) {
                        String jpgPath = CommonUtils.getCacheJpgPath(i);
                        ImageUtils.saveImageFile(jpgPath, ImageUtils.getImageFromLocal(path));
                        pathList.add(jpgPath);
                    } else {
                        pathList.add(path);
                    }
                }
                // pathList keeps the order of the selection.
                intent.putStringArrayListExtra("path", pathList);
                intent.putExtra("activityId", activityModel.getActivityId());
                mainGroup.startActivity(intent);
                mainGroup.overridePendingTransition(R.anim.animation_in, R.anim.animation_out);
            }
        }
    }

    /**
     * 与js交互类
     */
    final class HandlerHTML {
        private Context context;
        /**
         * Holds the last JSON passed to resultParams.
         */
        private String dataJson;

        public HandlerHTML(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void joinActivityParams() {//去拍摄
            // The page calls this to start photo selection through gotoAlbum.
            gotoAlbum();
        }

        @JavascriptInterface
        public void selectListParams() {//去印记列表
            // Uses the fixed category id "10", flagged as an activity category.
            final StampCategoryModel categoryModel = new StampCategoryModel();
            categoryModel.setCategoryId("10");
            categoryModel.setActivity(true);
            // JavascriptInterface methods run on the WebView's bridge thread, not the UI thread,
            // so the fragment change is posted with runOnUiThread.
            mainGroup.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The data objects are passed in the order: join flag, activity model,
                    // category.
                    mainGroup.addFragment(new ShowStampByTypeWithAddressFm(), canJoinActivity(), activityModel, categoryModel);
                }
            });
        }

        private boolean canJoinActivity() {
            // True only when the activity is open, not ended and not yet awarded.
            return activityModel.isOpen() && !activityModel.isEnd() && !activityModel.isAward();
        }

        @JavascriptInterface
        public void resultRelation(String activityId, String activityName) {

        }

        @JavascriptInterface
        public void resultParams(String dataJson) {
            this.dataJson = dataJson;
            mainGroup.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Runnable reads the captured parameter dataJson, not the field, because
                    // the parameter shadows it.
                    if (!StringUtils.isEmpty(dataJson)) {
                        Gson gson = new Gson();
                        GPSModel model = gson.fromJson(dataJson, new TypeToken<GPSModel>() {
                        }.getType());
                        if (model != null) {
                            // When either coordinate is empty or exactly "0", the map app is
                            // opened by address alone, e.g. positionx "0" gives openMapApp("", "",
                            // address). A value such as "0.0" is not caught here and goes on to be
                            // parsed.
                            if (StringUtils.isEmpty(model.getPositionx()) || StringUtils.isEmpty(model.getPositiony()) || "0".equals(model.getPositionx()) || "0".equals(model.getPositiony())) {
                                mainGroup.openMapApp("", "", model.getAddress());
                            } else {
                                Bundle bundle = new Bundle();
                                // parseDouble throws NumberFormatException for non-numeric text;
                                // positionx is stored as "positionX" and positiony as "positionY".
                                bundle.putDouble("positionX", Double.parseDouble(model.getPositionx()));
                                bundle.putDouble("positionY", Double.parseDouble(model.getPositiony()));
                                bundle.putString("address", model.getAddress());
                                mainGroup.openActivity(MapLocationActivity.class, bundle);
                            }
                        }
                    }
                }
            });
        }

    }
}
