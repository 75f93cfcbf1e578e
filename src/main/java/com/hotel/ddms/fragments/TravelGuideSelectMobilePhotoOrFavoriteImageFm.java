/*
 * Lets the user pick images for a travel guide, either from the phone gallery or from favorite
 * images, limited to imageNum and tagged with the calling page fromPage. The gallery path first
 * requests read-storage permission and then opens the multi-image picker. The camera path writes
 * into a temporary file. Both results arrive in onActivityResult, which fills path and calls
 * setSelectImage. setSelectImage turns each path into an image block with its capture time, signed
 * coordinates and screen-width sizing, and rejects the choice if no image has a location. It then
 * closes this screen and hands the blocks to TravelGuideEditFm, choosing a new or an existing
 * editor by fromPage.
 */
package com.hotel.ddms.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.models.StampBlockModel;
import com.hotel.ddms.utils.FrescoUtil;
import com.hotel.moudle.map.model.ImageInfoModel;
import com.hotel.moudle.map.utils.LonLatUtil;
import com.huaerlala.cu.utils.DateUtils;
import com.huaerlala.cu.utils.FileUtils;
import com.huaerlala.cu.utils.ImageUtils;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import rx.functions.Action0;
import rx.functions.Action1;

public class TravelGuideSelectMobilePhotoOrFavoriteImageFm extends BaseFragment implements View.OnClickListener {

    /**
     * "3" and "1" choose how setSelectImage delivers its blocks. Any other value closes the screen
     * without delivering them.
     */
    private String fromPage;
    /**
     * Maximum number of images, passed to both the gallery picker and the favorites screen.
     */
    private int imageNum;
    /**
     * Paths from the latest result. A gallery result replaces the list; a camera result clears or
     * creates it and adds one file.
     */
    private List<String> path;

    @Override
    protected int initLayoutId() {
        return R.layout.travel_guide_select_mobile_photo_or_favorite_image;
    }

    @Override
    public void initView(View mainView) {
        setTitleText((TextView) mainView.findViewById(R.id.title_tv), getString(R.string.select));
    }

    @Override
    public void initEvent(View mainView) {
        mainView.findViewById(R.id.common_back).setOnClickListener(this);
        mainView.findViewById(R.id.mobile_or_camera_rl).setOnClickListener(this);
        mainView.findViewById(R.id.favorite_rl).setOnClickListener(this);
    }

    @Override
    protected void setData() {

    }

    @Override
    public void setData(Object... datas) {
        super.setData(datas);
        // datas[0] must be an Integer count and datas[1] the String page tag.
        imageNum = (int) datas[0];
        fromPage = (String) datas[1];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                closeCurrFm();
                break;
            case R.id.mobile_or_camera_rl:
                preGotoAlbum();
                break;
            case R.id.favorite_rl:
                // 选择珍藏图片，跳转到珍藏点对应的图片集合界面
                mainGroup.addFragment(new FavoriteImageTypeFm(), imageNum, fromPage);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base handling, popping the back stack and clearing this fragment's
        // record.
        closeCurrFm();
    }

    private void closeCurrFm() {
        // The pop is skipped only when there is no activity and the fragment is also not added.
        if (getActivity() == null && !isAdded()) return;
        getFragmentManager().popBackStackImmediate();
        // Removes this fragment from AppFragmentManager's own record as well as from the back
        // stack.
        AppFragmentManager.getAppManager().removeFragment(TravelGuideSelectMobilePhotoOrFavoriteImageFm.class);
    }


    /**
     * 动态申请权限 - 读取相册
     */
    public void preGotoAlbum() {
        RxPermissions rxPermissions = new RxPermissions(mainGroup);
        // The result handler runs once per request. A denial shows a dialog that can open this
        // app's system settings.
        rxPermissions.request("android.permission.READ_EXTERNAL_STORAGE").subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {//申请权限通过
                    gotoAlbum();
                } else {
                    // autoDismiss is false, so each button callback dismisses the dialog itself.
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
                            }).
                            onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Permission errors are only printed; the user sees nothing.
                throwable.printStackTrace();
            }
        }, new Action0() {
            @Override
            public void call() {
            }
        });
    }

    /**
     * 打开系统相册
     */
    public void gotoAlbum() {
        mainGroup.currFragmentTag = "TravelGuideSelectMobilePhotoOrFavoriteImageFm";
        Intent mul = new Intent(mainGroup, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        mul.putExtra("show_camera", false);
        // 最大可选择图片数量
        mul.putExtra("max_select_count", imageNum);
        // 选择模式
        mul.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        // Request code 1002 routes the picker's result to the gallery branch of onActivityResult.
        startActivityForResult(mul, 1002);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1002:
                if (resultCode == Activity.RESULT_OK) {
                    if (path != null && path.size() > 0) path.clear();
                    // The picker returns the chosen paths under select_result.
                    path = data.getStringArrayListExtra("select_result");
                    // With nothing chosen, the screen stays open and nothing is delivered.
                    if (path == null || path.size() <= 0) return;
                    for (int i = 0; i < path.size(); i++) {
                        String extension = FileUtils.getFileExtension(path.get(i));
                        // WebP files are re-saved under a .jpg name in the cache directory, named
                        // by the time and position. For example, the second selected image becomes
                        // <cache>/1700000000000_1.jpg, leaving files of earlier selections alone.
                        if ("webp".equalsIgnoreCase(extension)) {
                            String jpgPath = CommonUtils.getCacheJpgPath(i);
                            ImageUtils.saveImageFile(jpgPath, ImageUtils.getImageFromLocal(path.get(i)));
                            // Replacing the entry in place keeps the selection order.
                            path.set(i, jpgPath);
                        }
                    }
                    setSelectImage();
                }
                break;
            case 1003:
                if (resultCode == Activity.RESULT_OK) {
                    // mTmpFile is set by goCamera; without it the camera result is ignored.
                    if (mTmpFile != null) {
                        if (path != null && path.size() > 0) path.clear();
                        // path may still be null when no gallery result came earlier.
                        if (path == null) path = new ArrayList<>();
                        // 刷新相册(必须执行,不然相册没有新照片)
                        mainGroup.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mTmpFile)));
                        path.add(mTmpFile.getAbsolutePath());
                        setSelectImage();
                    }
                }
                break;
        }
    }

    private File mTmpFile;

    public void goCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Continues only if some installed app can handle the capture intent; otherwise a
        // no-camera toast is shown.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                mTmpFile = me.nereo.multi_image_selector.utils.FileUtils.createTmpFile(getActivity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mTmpFile != null && mTmpFile.exists()) {
                // The camera app writes the full-size photo into the temporary file named by
                // EXTRA_OUTPUT.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
                startActivityForResult(takePictureIntent, 1003);
            } else {
                ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.error_image));
            }
        } else {
            ToastUtils.showToast(mainGroup, getString(R.string.msg_no_camera));
        }
    }

    private void setSelectImage() {
        // An empty or null path list delivers nothing and leaves the screen open.
        if (path != null && path.size() > 0) {
            // 有无图片内容
            LinkedList<StampBlockModel> stampBlockModels = new LinkedList();
            for (int i = 0; i < path.size(); i++) {
                StampBlockModel stampBlockModel = new StampBlockModel();
                ImageInfoModel imageInfoModel = LonLatUtil.getImageInfo(path.get(i));
                stampBlockModel.setBlockImagePathFull(path.get(i)); // 获取图片相对路径
                // A capture time is set only when the image metadata carries a date.
                if (!StringUtils.isEmpty(imageInfoModel.getData())) {
                    String createTime = DateUtils.formatDateImage(imageInfoModel.getData());
                    stampBlockModel.setBlockImageTime(createTime);
                }
                // A latitude is stored only when its value is above 0, and it is negated for
                // reference "S". For example, 31.2 with "S" is stored as "-31.2".
                if (LonLatUtil.getDoubleTypeLatlon(imageInfoModel.getLat()) > 0) {
                    if ("S".equals(imageInfoModel.getLatitude()))
                        stampBlockModel.setBlockImageLat(0 - LonLatUtil.getDoubleTypeLatlon(imageInfoModel.getLat()) + "");
                    else {
                        stampBlockModel.setBlockImageLat(LonLatUtil.getDoubleTypeLatlon(imageInfoModel.getLat()) + "");
                    }
                }
                // Longitude follows the same rule, negated for reference "W"; a value of 0 or
                // below leaves it unset.
                if (LonLatUtil.getDoubleTypeLatlon(imageInfoModel.getLon()) > 0) {
                    if ("W".equals(imageInfoModel.getLongitude()))
                        stampBlockModel.setBlockImageLng(0 - LonLatUtil.getDoubleTypeLatlon(imageInfoModel.getLon()) + "");
                    else {
                        stampBlockModel.setBlockImageLng(LonLatUtil.getDoubleTypeLatlon(imageInfoModel.getLon()) + "");
                    }
                }
                // Each block takes the full screen width, and its height is computed from the
                // image file for that width.
                int screenWidth = ScreenUtils.getScreenWidth(mainGroup);
                stampBlockModel.setBlockImageWidth(screenWidth + "");
                stampBlockModel.setType(2);
                stampBlockModel.setBlockImageHeight(FrescoUtil.getImageHeightByImageWidth(screenWidth, path.get(i)) + "");
                stampBlockModels.add(stampBlockModel);
            }

            // 检查图片是否全部没有位置信息
            if (stampBlockModels.size() > 0) {
                // Blocks without a location are still passed on when at least one block has one.
                boolean isEmpty = cutNoAddressStampBlockModel(stampBlockModels);
                // 对应图片都没有位置信息，请选择其他图片
                if (isEmpty){
                    ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.please_select_image_have_address));
                    return;
                }
            }

            // This screen is closed before the blocks are delivered, so the editor ends up on top.
            getFragmentManager().popBackStackImmediate();
            AppFragmentManager.getAppManager().removeFragment(TravelGuideSelectMobilePhotoOrFavoriteImageFm.class);
            // "3" opens a new editor with the blocks. "1" hands them to an editor already on the
            // stack. If no editor is found, the blocks are dropped.
            if ("3".equals(fromPage)) {
                // 首次创建编辑时带入图片
                mainGroup.addFragment(new TravelGuideEditFm(), "TravelGuideEditFm", true, fromPage, stampBlockModels/*手机照片选择图片返回*/);
            } else if ("1".equals(fromPage)) {
                TravelGuideEditFm travelGuideEditFm = (TravelGuideEditFm) AppFragmentManager.getAppManager().getStrackFragment(TravelGuideEditFm.class);
                if (travelGuideEditFm != null)
                    // 已存在TravelGuideEditFm，直接传入所选图片
                    travelGuideEditFm.setSelectImage(stampBlockModels);
            }
        }
    }

    /**
     * 判断所选图片是否全部没有位置信息
     * @param stampBlockModels
     * @return true 全部没有位置信息
     *          false 至少有一张图片有位置信息
     */
    private boolean cutNoAddressStampBlockModel(List<StampBlockModel> stampBlockModels) {
        // An image counts as having no location when either coordinate is empty, "0.0" or "0".
        boolean isEmpty = true;
        // Visits every block. A block counts as located only when both coordinates are non-empty
        // and neither is "0.0" or "0".
        for (int i = 0; i < stampBlockModels.size(); i++) {
            StampBlockModel stampBlockModel = stampBlockModels.get(i);
            if (StringUtils.isEmpty(stampBlockModel.getBlockImageLng()) || StringUtils.isEmpty(stampBlockModel.getBlockImageLat()) ||
                    "0.0".equals(stampBlockModel.getBlockImageLng()) || "0.0".equals(stampBlockModel.getBlockImageLat()) ||
                    "0".equals(stampBlockModel.getBlockImageLng()) || "0".equals(stampBlockModel.getBlockImageLat())){

            } else {
                // One located block is enough to return false.
                isEmpty = false;
            }
        }
        return isEmpty;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
