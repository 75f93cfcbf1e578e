/*
 * Hosts the user's comment web page in a TencentX5WebView and connects that page to native login
 * data and to the image picker. The page can call checkAppLogin through the JavaScript object
 * androidTourWay, which posts h5Login to the UI thread. h5Login passes the stored phone and token
 * into the page only when the current page is on the same site as COMMENT_HOME_URL. When the page
 * asks for files, the code requests storage permission, opens MultiImageSelectorActivity, and
 * returns the chosen paths through onActivityResult to whichever web callback is waiting. Back
 * presses walk the web history before the screen closes.
 */
package com.hotel.ddms.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.TextView;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.CommentActivity;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.AppManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.interfaces.OnHWebViewLoadListener;
import com.infrastructure.interfaces.OnX5WebViewFileChooserListener;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.views.TencentX5WebView;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import rx.functions.Action0;
import rx.functions.Action1;

public class CommentFm extends BaseFragment implements View.OnClickListener {
    private TencentX5WebView webView;
    private TextView titleTv;

    /**
     * Start page, and the reference used by the same-site check in isCommentHomeOrigin.
     */
    private static final String COMMENT_HOME_URL = "https://m.hotel.example/hotel/hotel-mobile/#/mine/comment;fromClient=App";

    /**
     * Page to open, taken from datas[0]; when it is empty, initEvent loads the start page instead.
     */
    private String url;
    /**
     * Passed to webView.setFragment on every onLoading call; datas[1] sets it, and it defaults to
     * true.
     */
    private boolean isNeedOpenNewFragment = true;
    @Override
    protected void initView(View view) {
        setTitleText((TextView) view.findViewById(R.id.title_tv), getResources().
                getString(R.string.comment));
        webView = (TencentX5WebView) view.findViewById(R.id.h_webview);
        titleTv = (TextView) view.findViewById(R.id.title_tv);
        // The bridge is registered before the first load, so scripts on that page can already
        // reach androidTourWay.
        webView.getWebView().addJavascriptInterface(new HandlerHTML(mainGroup), "androidTourWay");
        webView.getWebView().loadUrl("https://m.hotel.example/hotel/hotel-mobile/#/mine/comment;fromClient=App");
    }

    @Override
    protected void setData() {

    }

    @Override
    protected void initEvent(View view) {
        // Marks this screen as current on the host; gotoAlbum and gotoAlbumMore later overwrite it
        // with StampPreviewFm.
        mainGroup.currFragmentTag = "CommentFm";
        view.findViewById(R.id.common_back).setOnClickListener(this);
        webView.setActivity(mainGroup);
        // The three onOpen variants pass a single-Uri callback and onShow passes an array
        // callback; the other argument is null, so getReadExternalStorage knows which one to
        // answer.
        webView.setOnHWebViewFileChooserListener(new OnX5WebViewFileChooserListener() {
            @Override
            public void onOpen(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg) {
                getReadExternalStorage(uploadMsg,null);
            }

            @Override
            public void onOpen(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType) {
                getReadExternalStorage(uploadMsg,null);
            }

            @Override
            public void onOpen(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                getReadExternalStorage(uploadMsg,null);
            }

            @Override
            public boolean onShow(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                getReadExternalStorage(null,filePathCallback);
                // Returning true reports that the chooser is handled here, so filePathCallback
                // must later receive either a value or null.
                return true;
            }
        });

        webView.setOnHWebViewLoadListener(new OnHWebViewLoadListener() {

            @Override
            public void onLoading(String url) {
                webView.setFragment(new CommentFm(),isNeedOpenNewFragment);
            }

            @Override
            public void finished() {

            }

            @Override
            public String onPagStart(String url) {
                return url;
            }

            @Override
            public void onPageFinished() {

            }

            @Override
            public void getTitle(String title) {

            }

            @Override
            public void onBack() {

            }
        });
        if(StringUtils.isEmpty(url)){
            webView.getWebView().loadUrl("https://m.hotel.example/hotel/hotel-mobile/#/mine/comment;fromClient=App");
        }else {
            webView.getWebView().loadUrl(url);
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.web_order;
    }

    @Override
    public void setData(Object... datas) {
        super.setData(datas);
        // Needs a String and then a Boolean in that order; a missing second entry throws, and a
        // null one fails when it is unboxed.
        url = (String) datas[0];
        isNeedOpenNewFragment = (boolean)datas[1];
    }


    final class HandlerHTML {
        private String dataJson;
        private Context context;

        public HandlerHTML(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void checkAppLogin(final String json) {
            // Bridge methods are called on a background thread, so the work is posted to the web
            // view's thread before it touches the view.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    h5Login(null);
                }
            });

        }
    }

    /**
     * 登录H5
     */
    public void h5Login(String orderId) {
        // Stops when the current page is not on the same site as the start page, so the phone and
        // token are not handed to pages of other sites.
        if (!isCommentHomeOrigin(webView.getWebView().getUrl())) {
            return;
        }
        String phone = PreferencesUtils.getString(mainGroup, "mobile_phone_num");
        String token = PreferencesUtils.getString(mainGroup, "access_token");
        // Empty values become null, which the concatenation below writes as the bare text null
        // inside the script call.
        phone = StringUtils.isEmpty(phone) ? null : phone;
        token = StringUtils.isEmpty(token) ? null : token;
        // Calls the page's h5Login function with phone, token and orderId; orderId is wrapped in
        // single quotes, so the null passed by checkAppLogin arrives as the string 'null'.
        webView.getWebView().loadUrl("javascript:h5Login(" + phone + "," + token + ",'" + orderId + "')");
    }

    private boolean isCommentHomeOrigin(String pageUrl) {
        return CommonUtils.isSameSite(pageUrl, COMMENT_HOME_URL);
    }

    /**
     * Request code for the single-Uri chooser; onActivityResult uses it to choose uploadMessage.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1 ;

    public void getReadExternalStorage(final ValueCallback<Uri> uploadMsg, final ValueCallback<Uri[]> filePathCallback) {
        RxPermissions rxPermissions = new RxPermissions(mainGroup);
        // The runtime permission result arrives as a single Boolean for READ_EXTERNAL_STORAGE.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                               @Override
                               public void call(Boolean granted) {
                                   // Every non-null callback is served; the chooser listener
                                   // passes null for the other one, so normally only one callback
                                   // is served.
                                   if (granted) {
                                       if(uploadMsg!=null){
                                           gotoAlbum(uploadMsg);
                                       }
                                       if(filePathCallback!=null){
                                           gotoAlbumMore(filePathCallback);
                                       }
                                   } else {
                                       // On refusal the waiting callbacks receive null at once,
                                       // which releases the page's chooser before the settings
                                       // dialog opens.
                                       if(uploadMsg!=null){
                                           uploadMsg.onReceiveValue(null);
                                       }
                                       if(filePathCallback!=null){
                                           filePathCallback.onReceiveValue(null);
                                       }
                                       // autoDismiss(false) keeps the dialog open when a button is
                                       // tapped, so each button handler dismisses it itself.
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
                                                       // Opens this app's system details page, where the
                                                       // user can grant the storage permission by hand.
                                                       mainGroup.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
                                                       dialog.dismiss();
                                                   }
                                               }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                           @Override
                                           public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                               dialog.dismiss();
                                           }
                                       }).show();
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors from the permission request are printed and not otherwise
                                // handled.
                                throwable.printStackTrace();
                            }
                        }
                        , new Action0() {
                            @Override
                            public void call() {

                            }
                        });
    }

    /**
     * Waiting single-Uri callback; gotoAlbum sets it, and it is cleared once it receives a value.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Waiting Uri-array callback; gotoAlbumMore sets it, and it is cleared the same way.
     */
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    //选择文件后返回处理结果
    public static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;

    public void gotoAlbum(ValueCallback<Uri> uploadMsg){
         // Stored so that onActivityResult can answer it when the picker returns.
         uploadMessage = uploadMsg;
         mainGroup.currFragmentTag = "StampPreviewFm";
        // 设置多选图片
        Intent intent = new Intent(mainGroup, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", 9);
        // 选择模式
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        // Allows up to 9 images in multi-select mode with the camera option, but this path hands
        // back only the first image picked.
        startActivityForResult(intent,FILE_CHOOSER_RESULT_CODE);
    }

    public void gotoAlbumMore(ValueCallback<Uri[]> filePathCallback){
        mUploadMessageForAndroid5 = filePathCallback;
        mainGroup.currFragmentTag = "StampPreviewFm";
        // 设置多选图片
        Intent intent = new Intent(mainGroup, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", 9);
        // 选择模式
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent,FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled picker, answers all waiting
        // callbacks with null.
        if (resultCode == Activity.RESULT_OK) {
            List<String> mSelectPath = new ArrayList<>();
            if(data!=null){
                // The picker returns its paths under select_result; a null list is treated like an
                // empty one.
                mSelectPath = data.getStringArrayListExtra("select_result");
            }
            if(mSelectPath!=null&&mSelectPath.size()>0){
                Uri[] results = null;
                // A single path is wrapped directly; with several paths, empty ones are skipped,
                // so three paths with one empty give an array of two Uris.
                if (mSelectPath.size()==1) {
                    results = new Uri[]{Uri.fromFile(new File(mSelectPath.get(0)))};
                }else {
                    List<Uri> list = new ArrayList<Uri>();
                    for(String path:mSelectPath) {
                        if(!StringUtils.isEmpty(path))
                            list.add(Uri.fromFile(new File(path)));
                    }
                    results = new Uri[list.size()];
                    for(int i = 0;i<list.size();i++){
                        results[i]=list.get(i);
                    }
                }
                // The request code chooses the callback: code 1 receives results[0] only, code 2
                // receives the whole array, and each callback is cleared after use.
                if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                    if(uploadMessage!=null){
                        uploadMessage.onReceiveValue(results[0]);
                        uploadMessage = null;
                    }else{
                        return;
                    }
                }else if (requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5) {
                    if(mUploadMessageForAndroid5!=null){
                        mUploadMessageForAndroid5.onReceiveValue(results);
                        mUploadMessageForAndroid5 = null;
                    }else{
                        return;
                    }
                }
            }else{
                // A RESULT_OK with no paths also answers null, and like the matched cases it
                // returns before calling super.
                cleanImage();
                return;
            }
        }else {
            cleanImage();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends null to each waiting callback and clears it, because the web view expects an answer
     * even when nothing was chosen.
     */
    private void cleanImage() {
        if(uploadMessage!=null){
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if(mUploadMessageForAndroid5!=null){
            mUploadMessageForAndroid5.onReceiveValue(null);
            mUploadMessageForAndroid5 = null;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.common_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Under the tag CommentFm the screen walks the web history first and closes the activity
        // only when no history is left; under any other tag it pops the fragment back stack.
        if("CommentFm".equals(getTag())) {
            if (webView.isCanGoBack()) {
                webView.getWebView().goBack();
            } else {
                closeCurrFm();
            }
        }else{
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Runs only while the fragment is still attached; it finishes CommentActivity and removes this
     * class from AppFragmentManager.
     */
    private void closeCurrFm(){
        if(getActivity()!=null&&isAdded()) {
            AppManager.getAppManager().finishActivity(CommentActivity.class);
            AppFragmentManager.getAppManager().removeFragment(CommentFm.class);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this class's last registered entry from AppFragmentManager when the fragment is
        // destroyed.
        AppFragmentManager.getAppManager().removeLastFragment(CommentFm.class);
    }
}
