/*
 * Shows and edits the signed-in user's profile: nickname, gender and avatar, plus entry rows for
 * password change, phone binding and third-party binding. setData fills the views from a cached
 * JSON response stored under "cache_mine" and picks the visible binding rows from the
 * "is_bind_mobile_phone" preference. An avatar change runs as a chain: storage permission, image
 * picker, crop (skipped for GIFs), upload token, upload, then uploadUserInfo with the returned
 * URL. A nickname change goes straight to uploadUserInfo. A successful update refreshes this
 * screen and any MineFm still on the fragment stack.
 */
package com.hotel.ddms.fragments;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.BindPhoneNumberActivity;
import com.hotel.ddms.models.UserModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.utils.FrescoUtil;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.hotel.moudle.upload.interfaces.OnUploadTokenListener;
import com.hotel.moudle.upload.models.UploadModel;
import com.hotel.moudle.upload.task.UploadTask;
import com.hotel.moudle.upload.task.UploadTokenTask;
import com.hotel.moudle.user_moudle.fragments.ModifyPasswordFm;
import com.huaerlala.cu.utils.FileUtils;
import com.huaerlala.cu.utils.ImageUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.AddLengthFilterUtils;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.soundcloud.android.crop.Crop;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PersonalInfoFm extends BaseFragment implements View.OnClickListener, UploadTask.OnUploadSuccessListener {

    private SimpleDraweeView mineHeadSdv;

    private TextView nickNameTv, sexTv;

    private RelativeLayout bindingPhone, changePassword, bindingThree;

    private EditText nickNameEt;

    /**
     * Built once in initView and reused on every nickname edit. autoDismiss(false) keeps it open
     * after a button press, so invalid input leaves it showing and each button dismisses it
     * explicitly.
     */
    private MaterialDialog dialog;

    /**
     * Path of the chosen avatar image. It is replaced by the converted JPEG for WebP input and
     * then by the resized crop output. It is never cleared, so onNext redisplays this local file
     * after any later successful update, nickname ones included.
     */
    private String filePath;

    /**
     * Set in onActivityResult before handleCrop runs; it decides whether handleCrop reads the crop
     * output or uploads the picked file unchanged.
     */
    private boolean isGif = false;

    public void initView(View v) {

        setTitleText((TextView) v.findViewById(R.id.title_tv), getString(R.string.personal_info));

        mineHeadSdv = (SimpleDraweeView) v.findViewById(R.id.mine_head_sdv);

        nickNameTv = (TextView) v.findViewById(R.id.nick_name_tv);

        sexTv = (TextView) v.findViewById(R.id.show_sex_tv);

        bindingPhone = (RelativeLayout) v.findViewById(R.id.binding_phone_rl);

        changePassword = (RelativeLayout) v.findViewById(R.id.update_password_rl);

        bindingThree = (RelativeLayout) v.findViewById(R.id.associated_three_login_rl);

        dialog = new MaterialDialog.Builder(mainGroup).title(R.string.update_nickname)
                .customView(R.layout.dialog_update_name, true)
                .positiveText(R.string.submit)
                .negativeText(android.R.string.cancel)
                .positiveColorRes(R.color.dark_gray)
                .negativeColorRes(R.color.dark_gray)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Empty text is checked before emoji. Both failures return without
                        // dismissing, so the user can correct the text in place.
                        if (StringUtils.isEmpty(nickNameEt.getText().toString())) {
                            ToastUtils.showToast(mainGroup, getString(R.string.nickname_non_empty));
                            return;
                        }
                        //用户昵称不能含有emoji表情
                        if (AddLengthFilterUtils.isContainsEmoji(nickNameEt.getText().toString())) {
                            ToastUtils.showToast(mainGroup, getString(R.string.nickname_has_emoji));
                            return;
                        }

                        // Only the nickname is sent; the other fields go as empty strings. The
                        // dialog closes as soon as the request starts, not when the server
                        // answers.
                        uploadUserInfo(nickNameEt.getText().toString(), "", "", "");
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).build();

        // The field lives inside the dialog's custom view, so it exists only after the dialog is
        // built. initEvent and setData both use it, so initView must run before them.
        nickNameEt = (EditText) dialog.getCustomView().findViewById(R.id.nick_name_et);
    }

    @Override
    public void initEvent(View v) {
        v.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        v.findViewById(R.id.update_head_img_rl).setOnClickListener(this);
        v.findViewById(R.id.update_nickname_rl).setOnClickListener(this);
        v.findViewById(R.id.update_sex_rl).setOnClickListener(this);
        v.findViewById(R.id.update_password_rl).setOnClickListener(this);
        v.findViewById(R.id.binding_phone_rl).setOnClickListener(this);
        v.findViewById(R.id.associated_three_login_rl).setOnClickListener(this);

        //限制昵称输入长度
        AddLengthFilterUtils.lengthFilter(mainGroup, nickNameEt, 40, getString(R.string.max_14_text));

        nickNameEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Done path validates separately from the submit button and also
                // rejects names over 20 characters. For example, a 21-character name shows a toast
                // and sends nothing. Unlike the button path it shows a progress dialog, which the
                // request callbacks cancel.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (StringUtils.isEmpty(nickNameEt.getText().toString())) {
                        ToastUtils.showToast(mainGroup, getString(R.string.please_input_nickname));
                        return false;
                    }

                    //用户昵称不能超过20个字符
                    if (nickNameEt.getText().toString().length() > 20) {
                        ToastUtils.showToast(mainGroup, getString(R.string.input_nickname_to_long));
                        return false;
                    }

                    showProgressDialog(getString(R.string.requesting));

                    uploadUserInfo(nickNameEt.getText().toString(), "", "", "");
                }

                // Returning false in every case lets the default IME handling still run after this
                // listener.
                return false;
            }
        });
    }

    @Override
    protected void setData() {
        /**设置用户信息*/
        String json = PreferencesUtils.getString(mainGroup, "cache_mine");
        // With no cached JSON the views keep their layout defaults, but the binding rows are still
        // chosen below.
        if (!StringUtils.isEmpty(json)) {
            // The TypeToken keeps the generic argument, so getData yields a UserModel rather than
            // a raw map.
            BaseModel model = new Gson().fromJson(json, new TypeToken<BaseModel<UserModel>>() {
            }.getType());
            // Only a cached response with code 200 fills the views; any other code leaves them
            // untouched.
            if (model.getCode() == 200) {
                UserModel userModel = (UserModel) model.getData();
                nickNameTv.setText(userModel.getUserNickname());
                nickNameEt.setText(userModel.getUserNickname());
                sexTv.setText(showSex(userModel.getUserGender()));
                // An empty photo URL falls back to the bundled default head image. Otherwise a
                // fixed thumbnail query suffix is appended to the cached URL.
                if (!StringUtils.isEmpty(userModel.getUserProfilePhoto())) {
                    FrescoUtil.displayImage(mineHeadSdv, Uri.parse(userModel.getUserProfilePhoto() + "?imageMogr/thumbnail/129x/size-limit/50k!"));
                } else {
                    FrescoUtil.displayImage(mainGroup, mineHeadSdv, R.mipmap.head_default_80);
                }
            }
        }
        //判断显示绑定哪一个
        showBindItem();
    }

    @Override
    protected int initLayoutId() {
        return R.layout.personal_info;
    }

    @Override
    public void setData(Object... object) {
        super.setData(object);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_head_img_rl:
                preGotoAlbum();
                break;
            case R.id.update_nickname_rl:
                // The field is refilled from the displayed name each time the dialog opens, so
                // unsubmitted edits from an earlier open are dropped.
                nickNameEt.setText(nickNameTv.getText().toString());
                dialog.show();
                break;
            case R.id.update_sex_rl:
                mainGroup.addFragment(new ChangeSexFm());
                break;
            case R.id.update_password_rl://修改密码
                PreferencesUtils.getString(mainGroup, "access_token");
                String access_token = PreferencesUtils.getString(mainGroup, "access_token");
                // The stored access token is handed to ModifyPasswordFm as its setData argument.
                mainGroup.addFragment(new ModifyPasswordFm(), access_token);
                break;
            case R.id.binding_phone_rl://绑定手机
                startActivity(new Intent(mainGroup, BindPhoneNumberActivity.class));
                break;
            case R.id.associated_three_login_rl://绑定三方
                mainGroup.addFragment(new ThreeBindingFm());
                break;
        }
    }

    /**
     * 显示用户性别
     */
    private String showSex(String gender) {
        // Maps "male" and "female" to localized strings. Any other value, or an empty one, yields
        // an empty label.
        String sex = "";
        if (!StringUtils.isEmpty(gender)) {
            if (gender.equals("male")) {
                sex = mainGroup.getString(R.string.male);
            } else if (gender.equals("female")) {
                sex = mainGroup.getString(R.string.female);
            }
        }
        return sex;
    }

    /**
     * 更新性别
     */
    public void updataSex(String sex) {
        // Changes only the label; nothing is sent to the server here.
        sexTv.setText(sex);
    }


    /**
     * 根据是否已绑定手机号显示对应的绑定项
     */
    public void showBindItem() {
        // Defaults to "true" when the preference is missing, so only an explicit "false" shows the
        // phone-binding row.
        String isBind = PreferencesUtils.getString(mainGroup, "is_bind_mobile_phone", "true");
        if (isBind.equals("false")) {//绑定手机
            showBindPhone();
        } else {//true 绑定三方
            showBindThree();
        }
    }

    private void showBindThree() {
        // The two layouts are mutually exclusive: the password row appears only together with the
        // third-party row, never with the phone row.
        changePassword.setVisibility(View.VISIBLE);
        bindingPhone.setVisibility(View.GONE);
        bindingThree.setVisibility(View.VISIBLE);
    }

    private void showBindPhone() {
        changePassword.setVisibility(View.GONE);
        bindingPhone.setVisibility(View.VISIBLE);
        bindingThree.setVisibility(View.GONE);
    }

    /**
     * 先获得储存卡权限
     **/
    public void preGotoAlbum() {
        // The permission result arrives asynchronously. Granted leads to the picker; denied shows
        // a dialog whose positive button opens this app's system details page via a "package" URI.
        new RxPermissions(mainGroup).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (aBoolean) {//有储存卡读取权限
                    gotoAlbum();
                } else {//去设置权限
                    new MaterialDialog.Builder(mainGroup).title(R.string.set_permissions).content(R.string.set_permissions_content_storage)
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
                            }).show();
                }
            }
        });

    }

    /**
     * 打开图片相册选择器
     */
    public void gotoAlbum() {
        // Records this fragment's tag on the host activity before leaving for the picker.
        mainGroup.currFragmentTag = "PersonalInfoFm";
        Intent intent = new Intent(mainGroup, MultiImageSelectorActivity.class);
        // 是否显示照相
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 1);
        // 设置选择模式
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, RequestCodeUtil.MINE_UPDATE_HEAD_IMG_RC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case RequestCodeUtil.MINE_UPDATE_HEAD_IMG_RC:

                // A cancelled picker leaves filePath and the avatar unchanged.
                if (resultCode == mainGroup.RESULT_OK) {
                    // 获取返回的图片列表
                    List<String> path = intent.getStringArrayListExtra("select_result");
                    if (path != null && path.size() > 0) {
                        filePath = path.get(0);

                        // GIFs skip cropping. handleCrop is called directly with RESULT_OK and a
                        // null intent; because isGif is true, that intent is never read.
                        if ("gif".equals(FileUtils.getFileFormat(filePath))) {
                            isGif = true;
                            handleCrop(mainGroup.RESULT_OK, null);
                        } else {//普通图片
                            isGif = false;
                            // WebP input is decoded and re-saved as the fixed file "0.jpg" in the
                            // cache directory, overwriting any earlier one. The crop then reads
                            // that copy.
                            if ("webp".equalsIgnoreCase(FileUtils.getFileExtension(filePath))) {//webp格式
                                ImageUtils.saveImageFile(CommonUtils.getCachePath() + "/" + "0.jpg", ImageUtils.getImageFromLocal(filePath));
                                filePath = CommonUtils.getCachePath() + "/" + "0.jpg";
                            }
                            // The crop is forced to a 1:1 aspect and writes to "cropped" in the
                            // cache directory. It is started on the host activity, and its result
                            // comes back here under Crop.REQUEST_CROP.
                            Crop.of(Uri.fromFile(new File(filePath)), Uri.fromFile(new File(CommonUtils.getCachePath(), "cropped"))).withAspect(1, 1).start(mainGroup);
                        }
                    }
                }

                break;
            case Crop.REQUEST_CROP://图片裁剪结束
                handleCrop(resultCode, intent);
                break;
        }
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == mainGroup.RESULT_OK) {
            if (!isGif) {//不是gif

                // Reads the crop output URI from the result intent, then resizes it to 512 by 512
                // into a file. An empty returned path means that step failed and gets an error
                // toast.
                Bitmap bitmap = ImageUtils.getBitmapFromUri(mainGroup, Crop.getOutput(result));

                String path = ImageUtils.convertBitmapToFile(bitmap, 512, 512);

                if (!StringUtils.isEmpty(path)) {
                    filePath = path;
                    // Both still images and GIFs are uploaded with upload type 2.
                    uploadImage(2, filePath);
                } else {
                    ToastUtils.showToast(mainGroup, R.string.crop_image_error);
                }
            } else {//动态图
                uploadImage(2, filePath);
            }

        } else if (resultCode == Crop.RESULT_ERROR) {
            ToastUtils.showToast(mainGroup, R.string.crop_image_error);
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(int uploadType, String filePath) {
        // First fetches an upload token, then runs an UploadTask with this fragment as listener,
        // so onUploadSuccess continues the chain. The small and big lists from the token callback
        // are not used.
        new UploadTokenTask().getUploadToken(mainGroup, uploadType, filePath, new OnUploadTokenListener() {
            @Override
            public void onTokenSuccess(UploadModel uploadModel, List<UploadModel> smallList, List<UploadModel> bigList) {
                UploadTask task = new UploadTask(uploadModel);
                task.setOnUploadSuccessListener(PersonalInfoFm.this);
                task.uploadImage();
            }

            @Override
            public void onError() {
                ToastUtils.showToast(mainGroup, getString(R.string.upload_error));
            }
        });
    }


    /**
     * 修改个人信息
     */
    private void uploadUserInfo(String nickname, String photo, String gender, String password) {

        // Any previous profile request is unsubscribed before the new one is assigned to
        // subscription.
        unsubscribe();

        // RequestUtil builds the body from all four fields, with empty strings for those not being
        // changed. The network call runs on the IO scheduler and callbacks arrive on the main
        // thread.
        subscription = Network.getUserApi()
                .updateUserInfo(RequestUtil.getUserInfoUpdate(mainGroup, nickname, photo, gender, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        unsubscribe();

                        // An error page is pushed only when no NetWorkErrorFm is on the stack or
                        // the existing one is not visible, so repeated failures do not stack
                        // several copies.
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                        }
                    }

                    @Override
                    public void onNext(BaseModel model) {
                        cancelProgressDialog();

                        if (model.getCode() == 200) {
                            // Copies the dialog field into the label even for avatar-only updates.
                            // setData and the dialog prefill normally keep the field equal to the
                            // label, so the shown name stays the same then.
                            nickNameTv.setText(nickNameEt.getText().toString());
                            //更新头像
                            if (!StringUtils.isEmpty(filePath)) {
                                FrescoUtil.displayImage(mineHeadSdv, Uri.parse("file://" + filePath));
                            }
                            ToastUtils.showToast(mainGroup, R.string.update_suceess);

                            // MineFm is looked up on the app fragment stack and refreshed only if
                            // present.
                            MineFm mineFm = (MineFm) AppFragmentManager.getAppManager().getStrackFragment(MineFm.class);
                            if (mineFm != null) {
                                //刷新mineFm
                                mineFm.refreshNickName(nickNameEt.getText().toString());
                                //更新头像
                                if (!StringUtils.isEmpty(filePath)) {
                                    mineFm.refreshHeadPhoto(filePath);
                                }
                            }

                        } else {
                            // A non-200 reply shows the server message, or a generic server-error
                            // string when the message is empty.
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(model.getMessage()) ? getString(R.string.server_error) : model.getMessage());
                        }

                    }
                });
    }

    @Override
    public void successList(List<UploadModel> smallList, List<UploadModel> bigList) {

    }

    @Override
    public void onUploadSuccess(String key, String url) {
        // Final step of the avatar chain: the uploaded URL is sent as the photo, with the other
        // fields empty.
        uploadUserInfo("", url, "", "");
    }

    @Override
    public void onUploadError(String msg) {
        // An empty upload error message falls back to the generic upload-error string.
        ToastUtils.showToast(mainGroup, StringUtils.isEmpty(msg) ? getString(R.string.upload_error) : msg);
    }
}
