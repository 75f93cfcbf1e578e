/*
 * Offers three ways to create content: generate a stamp, build a stamp from album images, or start
 * a travel-guide sticker. The generate option is shown only when a per-token master flag is set.
 * Generate and travel guide need a stored access token, otherwise LoginActivity is launched
 * through the host. The stamp path checks the camera, requests storage permissions, opens a
 * multi-image picker and, in onActivityResult, converts WebP picks to JPEG before starting
 * StampEditActivity. When the first setData argument is true, setData() enters the album path
 * straight away. On destroy it clears the host's isAddStamp flag.
 */
package com.hotel.ddms.fragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.GeneratActivity;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.StampEditActivity;
import com.hotel.ddms.utils.BaiduTongJiUtil;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.huaerlala.cu.utils.FileUtils;
import com.huaerlala.cu.utils.ImageUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.StringUtils;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.ToastUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 选择生成邮戳还是制作手旅贴纸
 */

public class SelectStampOrTravelGuideFm extends BaseFragment implements View.OnClickListener {

    private ImageView GeneratStampIv;
    private ImageView selectStampIv;
    private ImageView selectTravelGuideIv;
    /**
     * Set from the first setData argument; when true, setData() opens the album flow without
     * waiting for a tap.
     */
    private boolean isGotoAlbum;

    @Override
    protected int initLayoutId() {
        return R.layout.select_stamp_or_travel_guide;
    }

    @Override
    protected void initView(View view) {

        selectStampIv = (ImageView) view.findViewById(R.id.select_stamp_iv);
        selectTravelGuideIv = (ImageView) view.findViewById(R.id.select_travel_guide_iv);
        GeneratStampIv = (ImageView) view.findViewById(R.id.generat_stamp_iv);
    }

    @Override
    protected void initEvent(View view) {
        // Tapping the background or the close icon both act as back.
        view.findViewById(R.id.root_container).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.close_iv).setOnClickListener(onClickListenerBack);
        GeneratStampIv.setOnClickListener(this);
        selectStampIv.setOnClickListener(this);
        selectTravelGuideIv.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // The flag key is the stored token with "access_is_master" appended, so each token has its
        // own flag, defaulting to false.
        if (PreferencesUtils.getBoolean(mainGroup, PreferencesUtils.getString(mainGroup, "access_token") + "access_is_master", false)) {
            GeneratStampIv.setVisibility(View.VISIBLE);
        } else {
            GeneratStampIv.setVisibility(View.GONE);
        }

        if (isGotoAlbum) {
            if (CommonUtils.checkCameraHardWare(mainGroup)) {
                BaiduTongJiUtil.baiduEventTJ(mainGroup, BaiduTongJiUtil.COME_TO_STAMP_EDIT, mainGroup.getString(R.string.baidu_event_tj_come_to_stamp_edit));
                preGotoAlbum();
            } else {
                ToastUtils.showToast(mainGroup, R.string.donot_support_camera);
            }
        }
    }

    @Override
    public void setData(Object... mData) {
        super.setData(mData);
        if (mData != null && mData.length > 0) {
            // Unboxing cast: a null element or a non-Boolean argument throws.
            isGotoAlbum = (boolean) mData[0];
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.generat_stamp_iv:
                // Without a token, the user is sent to log in and the chooser stays open.
                if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
                    login();
                    return;
                }

                BaiduTongJiUtil.baiduEventTJ(mainGroup, BaiduTongJiUtil.COME_TO_TRAVEL_GUIDE_EDIT, mainGroup.getString(R.string.baidu_event_tj_come_to_generat_stamp));
                // The chooser is popped before the next screen opens, so back from there does not
                // return here.
                getFragmentManager().popBackStackImmediate();
                mainGroup.openActivity(GeneratActivity.class);
                break;
            case R.id.select_stamp_iv:
                if (CommonUtils.checkCameraHardWare(mainGroup)) {
                    BaiduTongJiUtil.baiduEventTJ(mainGroup, BaiduTongJiUtil.COME_TO_STAMP_EDIT, mainGroup.getString(R.string.baidu_event_tj_come_to_stamp_edit));
                    preGotoAlbum();
                } else {
                    ToastUtils.showToast(mainGroup, R.string.donot_support_camera);
                }
                break;
            case R.id.select_travel_guide_iv:
                if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
                    login();
                    return;
                }
                BaiduTongJiUtil.baiduEventTJ(mainGroup, BaiduTongJiUtil.COME_TO_TRAVEL_GUIDE_EDIT, mainGroup.getString(R.string.baidu_event_tj_come_to_travel_guide_edit));
                getFragmentManager().popBackStackImmediate();
                mainGroup.addFragment(new TravelGuideSelectMobilePhotoOrFavoriteImageFm(), "TravelGuideSelectMobilePhotoOrFavoriteImageFm", 100, "3");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainGroupActivity) mainGroup).isAddStamp = false;
    }

    public void login() {
        mainGroup.currFragmentTag = "SelectStampOrTravelGuideFm";
        Intent intent = new Intent(mainGroup, LoginActivity.class);
        intent.putExtra("FROM_PAGE", "MineFm");
        // Started from the host activity rather than this fragment, so the login result reaches
        // the host's onActivityResult with this request code, not this fragment's.
        mainGroup.startActivityForResult(intent, RequestCodeUtil.SELECT_STAMP_OR_TRAVEL_GUIDE_RC);
    }

    public void preGotoAlbum() {
        RxPermissions rxPermissions = new RxPermissions(mainGroup);
        // RxPermissions emits one combined boolean that is true only if every listed permission is
        // granted; read storage is listed twice.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            gotoAlbum();
                        } else {
                            // On denial a dialog offers the app's system settings page;
                            // autoDismiss is off, so each button dismisses the dialog itself.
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
                                            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.parse("package:" + mainGroup.getPackageName()));
                                            mainGroup.startActivity(settingsIntent);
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
                        // Permission errors are only printed, and completion is ignored.
                        throwable.printStackTrace();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                    }
                });
    }

    public void gotoAlbum() {
        mainGroup.currFragmentTag = "SelectStampOrTravelGuideFm";

        Intent intent = new Intent(mainGroup, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 100);
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // with 1001. The picker allows up to 100 images in multi mode and shows a camera tile.
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理图片选择结果
        if (requestCode == 1001) {
            // A successful non-empty pick pops the chooser and opens StampEditActivity in create
            // mode with the paths and an empty activityId. A successful empty pick leaves the
            // chooser open.
            if (resultCode == mainGroup.RESULT_OK) {
                List<String> path = data.getStringArrayListExtra("select_result");
                if (path != null && path.size() > 0) {
                    getFragmentManager().popBackStackImmediate();
                    Intent intent = new Intent(mainGroup, StampEditActivity.class);
                    intent.putExtra("editOrCreate", true);
                    /**
                     * 处理WebP 图片问题
                     */
                    ArrayList<String> tempPath = new ArrayList<String>();

                    // Path order is kept. Only WebP files are replaced, by a JPEG copy in the
                    // cache folder named after the time and the file's index. For example, a WebP
                    // third in the list becomes "<cache>/1700000000000_2.jpg", so a later pick
                    // leaves earlier copies alone.
                    for (int i = 0; i < path.size(); i++) {
                        String tempPathStr = path.get(i);
                        String extension = FileUtils.getFileExtension(tempPathStr);
                        if ("webp".equalsIgnoreCase(extension)) {
                            String jpgPath = CommonUtils.getCacheJpgPath(i);
                            ImageUtils.saveImageFile(jpgPath, ImageUtils.getImageFromLocal(tempPathStr));
                            tempPathStr = jpgPath;
                        }
                        tempPath.add(tempPathStr);
                    }

                    intent.putStringArrayListExtra("path", tempPath);
                    intent.putExtra("activityId", "");
                    mainGroup.startActivity(intent);
                    mainGroup.overridePendingTransition(R.anim.animation_in, R.anim.animation_out);
                }
            } else  getFragmentManager().popBackStackImmediate();
        }
    }
}
