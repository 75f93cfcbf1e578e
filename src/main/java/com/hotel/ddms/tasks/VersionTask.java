/*
 * Checks the server for a newer app version and offers dialogs to download or install it. An
 * instance holds one Subscription and an Observer. getVersion cancels any earlier check, runs
 * checkVersion on the io scheduler and delivers the reply on the main thread, where onNext turns
 * it into a VersionListener call. The static dialog methods do not use that state. addUpdateDialog
 * starts DownloadService with the VersionModel, while the install dialogs call installApk, which
 * acts only if the APK named from the model already exists under VERSION_APK_PATH.
 */
package com.hotel.ddms.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.interfaces.VersionListener;
import com.hotel.ddms.models.VersionModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.services.download.DownloadService;
import com.huaerlala.cu.utils.FileUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.AppUtils;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.ToastUtils;

import java.io.File;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class VersionTask {


    /**
     * Computed once when the class loads, from CommonUtils.getSavePath(). It is public and
     * non-final, so changing it moves where getNewVersionApkPath and isNewVersionDownloaded look.
     */
    public static String VERSION_APK_PATH =  CommonUtils.getSavePath() + "/version";
    protected  Subscription subscription;
    private  BaseFragmentActivity mainGroup;
    private Fragment fragment;

    /**
     * Must be set through setOnVersionListener before a reply arrives, because onNext calls it
     * without a null check.
     */
    private VersionListener versionListener;

    // 检查版本的回调, 结果通过versionListener返回
    Observer<BaseModel> observer = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            unsubscribe();
        }

        @Override
        public void onError(Throwable e) {
            unsubscribe();
            // Only logs here: the listener is never called on a network failure, so a caller
            // waiting for version() gets no callback.
            Timber.d("****VersionTask 检查版本更新, 网络问题 OnError***");
        }

        @Override
        public void onNext(BaseModel baseModel) {
            // There are three outcomes. Code 200 with data reports a new version with the model.
            // Code 200 without data, and any other code, both report (false, false, null), so the
            // listener cannot tell "no update" from a server error. The second argument is always
            // false here.
            if (baseModel.getCode() == 200) {
                if (baseModel.getData() != null) {
                    // The cast assumes getData() holds a VersionModel for this request. Any other
                    // type would throw ClassCastException on the main thread.
                    versionListener.version(true, false, (VersionModel) baseModel.getData());
                } else {
                    Timber.d("****VersionTask 没有新版本***");
                    versionListener.version(false, false, null);
                }
            } else {
                Timber.d("****VersionTask 检查版本更新, 服务器返回错误***");
                versionListener.version(false, false, null);
            }
        }
    };

    public void setOnVersionListener(VersionListener l) {
        this.versionListener = l;
    }

    public VersionTask(BaseFragmentActivity mainGroup) {
        this.mainGroup = mainGroup;
    }

    public VersionTask(BaseFragmentActivity mainGroup,Fragment fragment) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
    }

    /**
     * Calling this again before the previous reply arrives cancels the earlier request, so only
     * the latest check reaches the observer. mainGroup supplies the context for the request
     * parameters.
     */
    public void getVersion() {
        unsubscribe();
        subscription = Network.getBaseApi().checkVersion(RequestUtil.getCheckVersion(mainGroup)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }


    /**
     * 做网络请求的时候需要注意取消之前的订阅
     */
    protected  void unsubscribe() {
        // Guards both the case where no check has run yet and the case where the last one already
        // finished.
        if(subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * 弹出更新提示框, 确认后启动下载服务
     * @param context
     * @param model
     */
    public static void addUpdateDialog(final Context context, final VersionModel model) {

        // Needs a Context that can show dialogs. The custom layout's message view is filled from
        // the model's log before the dialog is shown.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.title_tip)
                .customView(R.layout.version_update, true)
                .positiveText(R.string.update_version)
                .negativeText(android.R.string.cancel)
                .positiveColorRes(R.color.gray_3)
                .negativeColorRes(R.color.gray_3)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // The model reaches DownloadService under the extra key "VERSION_MODEL",
                        // so the service must read that same key. putExtra accepting it means
                        // VersionModel is Serializable or Parcelable.
                        Intent downloadIntent=new Intent(context,DownloadService.class);
                        downloadIntent.putExtra("VERSION_MODEL", model);
                        context.startService(downloadIntent);
                        // The toast appears as soon as the service is started, not when data
                        // actually begins to arrive.
                        ToastUtils.showToast(context, context.getString(R.string.downloading));
                    }
                })
                .build();

        // 设置version log

        TextView version_log = (TextView) dialog.getCustomView().findViewById(R.id.update_version_message);
        // getCustomView() is non-null because customView was set on the builder. Html.fromHtml
        // renders the log's markup instead of showing raw tags.
        version_log.setText(Html.fromHtml(model.getVersionLog()));
        dialog.show();


    }

    /**
     * Same layout and log as addUpdateDialog, but the positive button installs the already
     * downloaded APK instead of downloading it.
     */
    public static void installApkDialogWithVersionLog(final Context context, final  VersionModel model) {

        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.title_tip)
                .customView(R.layout.version_update, true)
                .positiveText(R.string.update_version)
                .negativeText(android.R.string.cancel)
                .positiveColorRes(R.color.gray_3)
                .negativeColorRes(R.color.gray_3)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        installApk(context, model);
                    }
                })
                .build();

        // 设置version log
        TextView version_log = (TextView) dialog.getCustomView().findViewById(R.id.update_version_message);
        version_log.setText(Html.fromHtml(model.getVersionLog()));
        dialog.show();
    }

    public static void installApkDialogClickShowVersionLog(final Context context,final VersionModel  model) {

        // Shows the log only on demand. The message first shows a "view update log" prompt in
        // blue, and tapping it replaces the prompt with the log text.
        View view = View.inflate(context, R.layout.version_update_with_update_log, null);
        final TextView message = (TextView) view.findViewById(R.id.update_version_message);
        TextView tip = (TextView) view.findViewById(R.id.update_version_tip);
        tip.setText(R.string.check_update_new_version_install);
        message.setTextColor(context.getResources().getColor(R.color.blue_sky));
        message.setText(R.string.view_update_log);
        // message is declared final so this listener can change its color, gravity and text in
        // place. Repeated taps just reapply the same log.
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.setTextColor(Color.parseColor("#8A000000"));
                message.setGravity(Gravity.LEFT);
                message.setText(Html.fromHtml(model.getVersionLog()));
            }
        });

        MaterialDialog dialog = new MaterialDialog.Builder(context).title(R.string.title_tip)
                .customView(view, true)
                .positiveText(R.string.install)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.gray_3)
                .negativeColorRes(R.color.gray_3).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        installApk(context, model);
                    }
                }).build();
        dialog.show();
    }


    /**
     * Plain-text variant with no custom view and no version log, used when only an install prompt
     * is wanted.
     */
    public static void installApkDialog(final Context context,final VersionModel  model) {
        MaterialDialog dialog = new MaterialDialog.Builder(context).title(R.string.title_tip)
                .content(R.string.check_update_new_version_install)
                .positiveText(R.string.install)
                .negativeText(android.R.string.cancel)
                .positiveColorRes(R.color.gray_3)
                .negativeColorRes(R.color.gray_3).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        installApk(context, model);
                    }
                }).build();
        dialog.show();
    }

    /**
     * Builds the .apk path from the model and installs only when that file exists. Otherwise it
     * returns silently, so calling it before the file is in place does nothing.
     */
    public static void installApk(Context context, VersionModel model) {
        String path = VersionTask.getNewVersionApkPath(model);
        File installFile = new File(path);
        if (VersionTask.isNewVersionDownloaded(model)) {
            AppUtils.installApp(installFile, "com.hotel.moudle.provider");
        }
    }

    /**
     * 获取下载的新app位置
     * @param model
     * @return
     */
    public static String getNewVersionApkPath(VersionModel model) {
        // The app name and version code are joined with no separator. For example, with
        // VERSION_APK_PATH ending in /version, a name of hotel and a code of 12 give
        // /version/hotel12.apk.
        return VERSION_APK_PATH + "/" + model.getVersionAppName() + model.getVersionCode() + ".apk";
    }

    /**
     * Differs from getNewVersionApkPath only by the missing .apk suffix, giving /version/hotel12
     * for the same example.
     */
    public static String getNewVersionApkPathNoFileFormat(VersionModel model) {
        return VERSION_APK_PATH + "/" + model.getVersionAppName() + model.getVersionCode();
    }


    public static boolean isNewVersionDownloaded(VersionModel model) {
        String path = VersionTask.getNewVersionApkPath(model);
        // The result rests entirely on FileUtils.isCheckFileExists for the full .apk path, so any
        // file at that path counts as downloaded.
        if (FileUtils.isCheckFileExists(path)) {
            return true;
        } else {
            return false;
        }
    }

}
