/*
 * Lets the user set a nickname, pick male or female and choose an avatar, then posts all three to
 * the user-info API. Picking an image opens the image selector. A GIF skips cropping. Any other
 * image is first re-saved as JPEG if it is WebP, then cropped square and converted to a 512x512
 * file. Either way the image is uploaded at once: an upload token is requested first, then
 * UploadTask sends the file. The upload callback replaces filePath with the returned URL and sets
 * isUploaded, and the finish button reads both when it builds the update request. One shared
 * observer handles that request's response.
 */
package com.hotel.ddms.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hotel.ddms.R;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.tasks.RefreshTask;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.hotel.moudle.upload.interfaces.OnUploadTokenListener;
import com.hotel.moudle.upload.models.UploadModel;
import com.hotel.moudle.upload.task.UploadTask;
import com.hotel.moudle.upload.task.UploadTokenTask;
import com.huaerlala.cu.utils.FileUtils;
import com.huaerlala.cu.utils.ImageUtils;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.AddLengthFilterUtils;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.EmojiExcludeFilterUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Screen for setting a nickname, a gender and an avatar. The avatar is uploaded as soon as it is
 * picked, and the finish button then sends filePath only once that upload has succeeded.
 */
@Deprecated
public class NicknameAndSexActivity extends BaseFragmentActivity implements View.OnClickListener,
        UploadTask.OnUploadSuccessListener {
    private Button jumpBt;
    private SimpleDraweeView headerSdv;
    private MaterialEditText inputNicknameMet;
    private RadioGroup radioGroup;
    private RadioButton male, female;
    private Button finishBt;

    /**
     * Holds the gender string sent as sex. It starts as "male", so finishing without touching the
     * radio group sends male. The radio listener replaces the buffer rather than appending to it,
     * so it only ever holds "male" or "female".
     */
    private StringBuffer buffer = new StringBuffer("male");

    /**
     * Read by handleCrop to choose between uploading the cropped output and uploading filePath
     * unchanged.
     */
    private boolean isGif;
    /**
     * Local path of the picked, converted or cropped image until onUploadSuccess replaces it with
     * the uploaded URL.
     */
    private String filePath;
    /**
     * True only while filePath holds the remote URL of the latest picked image.
     */
    private boolean isUploaded;
    /**
     * Shared by every updateUserInfo request. onCompleted and onError both close the progress
     * dialog and release the subscription. onNext judges success only by code 200.
     */
    Observer<BaseModel> observer = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
            unsubscribe();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            unsubscribe();
            ToastUtils.showToast(NicknameAndSexActivity.this, R.string.no_http);
        }

        @Override
        public void onNext(BaseModel baseModel) {
            // On code 200 it calls RefreshTask.refreshMine(), shows a success toast and closes the
            // screen. Any other code shows the server message, or a generic server-error string
            // when that message is empty.
            if (baseModel.getCode() == 200) {
                RefreshTask.refreshMine();
                ToastUtils.showToast(NicknameAndSexActivity.this, R.string.setting_success);
                finish();
            } else {
                ToastUtils.showToast(NicknameAndSexActivity.this, StringUtils.isEmpty(baseModel.getMessage()) ?
                        getString(R.string.server_error) : baseModel.getMessage());
            }
        }
    };

    @Override
    protected int initLayoutId() {
        return R.layout.nickname_sex;
    }

    @Override
    protected void initView() {
        jumpBt = (Button) findViewById(R.id.jump_bt);
        headerSdv = (SimpleDraweeView) findViewById(R.id.header_sdv);
        inputNicknameMet = (MaterialEditText) findViewById(R.id.input_nickname_met);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        male = (RadioButton) findViewById(R.id.radioMale);
        female = (RadioButton) findViewById(R.id.radioFemale);
        finishBt = (Button) findViewById(R.id.finish_bt);

        //禁止输入表情
        inputNicknameMet.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(NicknameAndSexActivity.this, getString(R.string.no_emoji))});
        //设置字数限制
        AddLengthFilterUtils.lengthFilter(this, inputNicknameMet,
                Integer.parseInt(getResources().getString(R.string.max_14)), getString(R.string.max_14_text));
    }

    @Override
    protected void initEvent() {
        // A tap on the root container reaches onClick, which hides the soft keyboard.
        findViewById(R.id.root_container).setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // An id that matches neither radio button leaves buffer unchanged.
                switch (checkedId) {

                    case R.id.radioMale:
                        male.setChecked(true);
                        buffer = new StringBuffer("male");
                        break;
                    case R.id.radioFemale:
                        female.setChecked(true);
                        buffer = new StringBuffer("female");
                        break;
                }

            }

        });
        headerSdv.setOnClickListener(this);
        jumpBt.setOnClickListener(this);
        finishBt.setOnClickListener(this);
    }

    @Override
    protected void setData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.finish_bt:
                // Sends whatever is entered now. If no upload has finished yet, the request
                // carries no avatar.
                getRequestSetUserInfoData();
                break;
            case R.id.header_sdv:
                gotoAlbum();
                break;
            case R.id.jump_bt:
                // Closes the screen without sending anything.
                finish();
                break;
            case R.id.root_container:
                KeyboardUtils.setHideInputMethod(NicknameAndSexActivity.this);
                break;
        }
    }

    /**
     * Opens the selector with the camera allowed and a limit of one image. The chosen paths come
     * back as a list to onActivityResult under NICK_NAME_AND_SEX_ACTIVITY_IMG_RC.
     */
    public void gotoAlbum() {
        Intent intent = new Intent(NicknameAndSexActivity.this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 1);
        // 设置模式
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        startActivityForResult(intent, RequestCodeUtil.NICK_NAME_AND_SEX_ACTIVITY_IMG_RC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two flows meet here: the image selector result, and the crop result, which goes on to
        // handleCrop.
        switch (requestCode) {
            case RequestCodeUtil.NICK_NAME_AND_SEX_ACTIVITY_IMG_RC:
                if (resultCode == RESULT_OK) {
                    //选择图片或拍照后
                    List<String> imagePaths = data.getStringArrayListExtra("select_result");
                    // Only the first path is used. A missing or empty list leaves filePath and
                    // isUploaded untouched.
                    if (imagePaths != null && imagePaths.size() > 0) {
                        filePath = imagePaths.get(0);
                        // Cleared before any upload starts, so finishing in the meantime sends no
                        // avatar rather than the URL of an earlier image.
                        isUploaded = false;
                        // A GIF calls handleCrop directly with RESULT_OK and a null intent. The
                        // isGif branch of handleCrop never reads that intent.
                        if ("gif".equals(FileUtils.getFileFormat(filePath))) {
                            isGif = true;
                            handleCrop(RESULT_OK, null);
                        } else {
                            // WebP input is decoded and saved as 0.jpg in the cache directory, and
                            // filePath then points at that copy, so the crop reads the JPEG. Every
                            // WebP pick overwrites the same file.
                            if ("webp".equalsIgnoreCase(FileUtils.getFileExtension(filePath))) {
                                Bitmap bitmap = ImageUtils.getImageFromLocal(filePath);
                                ImageUtils.saveImageFile(CommonUtils.getCachePath() + "/0.jpg", bitmap);
                                filePath = CommonUtils.getCachePath() + "/0.jpg";
                            }
                            // The 1:1 crop is written to "cropped" in the cache directory. Its
                            // result returns under Crop.REQUEST_CROP and is handled by handleCrop.
                            Crop.of(Uri.fromFile(new File(filePath)), Uri.fromFile(new File(CommonUtils.getCachePath(), "cropped")))
                                    .withAspect(1, 1).start(this);
                        }
                    }
                }
                break;
            case Crop.REQUEST_CROP:
                handleCrop(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Turns a crop result into an upload. For a non-GIF, the cropped bitmap is converted to a
     * 512x512 file and filePath moves to it. An empty returned path shows an error toast and
     * uploads nothing. Crop.RESULT_ERROR also shows a toast, and any other result code, such as a
     * cancelled crop, does nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            //非Gif 才需要裁剪处理
            if (!isGif) {
                Bitmap bitmap = ImageUtils.getBitmapFromUri(this, Crop.getOutput(result));
                String corpPath = ImageUtils.convertBitmapToFile(bitmap, 512, 512);
                if (!StringUtils.isEmpty(corpPath)) {
                    filePath = corpPath;
                    uploadImage(2, filePath);
                } else {
                    ToastUtils.showToast(this, R.string.crop_image_error);
                }
            } else {
                uploadImage(2, filePath);
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            ToastUtils.showToast(this, R.string.crop_image_error);
        }
    }

    /**
     * Two steps: first fetch an upload token, then upload with the returned model. On a token
     * error a toast is shown and filePath keeps its local path.
     */
    private void uploadImage(int upType, String uploadPath) {
        UploadTokenTask uploadTokenTask = new UploadTokenTask();
        uploadTokenTask.getUploadToken(NicknameAndSexActivity.this, upType, uploadPath, new OnUploadTokenListener() {
            @Override
            public void onTokenSuccess(UploadModel artilePicUploadModel, List<UploadModel> picUploadModel, List<UploadModel> audioUploadModel) {
                // Only artilePicUploadModel is uploaded; the picture and audio lists are not used.
                // The outcome comes back to this activity through onUploadSuccess or
                // onUploadError.
                UploadTask uploadTask = new UploadTask(artilePicUploadModel);
                uploadTask.setOnUploadSuccessListener(NicknameAndSexActivity.this);
                uploadTask.uploadImage();
            }

            @Override
            public void onError() {
                ToastUtils.showToast(NicknameAndSexActivity.this, R.string.upload_error);
            }
        });

    }

    private void getRequestSetUserInfoData() {
        // The nickname is trimmed but not checked, so an empty nickname is still sent.
        String userName = inputNicknameMet.getText().toString().trim();
        String sex = buffer.toString();

        // filePath holds a remote URL only after onUploadSuccess has run, so it is sent only then;
        // otherwise no avatar is sent.
        uploadUserInfo(userName, isUploaded ? filePath : null, sex, null);
    }

    private void uploadUserInfo(String userName, String url, String sex, String introduction) {
        showProgressDialog(getResources().getString(R.string.sending));
        // The previous subscription is released before the field is reassigned, so only the latest
        // update request is kept in subscription.
        unsubscribe();
        // The request runs on the io scheduler and results come back on the main thread, where the
        // observer shows toasts and finishes the activity.
        subscription = Network.getUserApi().updateUserInfo(RequestUtil.getUserInfoUpdate(this, userName, url, sex, introduction))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public void onUploadSuccess(String callBack, String url) {
        // Setting the URL together with isUploaded is what lets getRequestSetUserInfoData include
        // an avatar. A later pick clears isUploaded again.
        this.filePath = url;
        this.isUploaded = true;
    }

    @Override
    public void onUploadError(String errorMessage) {
        // Falls back to a generic upload-error string when the message is empty.
        ToastUtils.showToast(this, StringUtils.isEmpty(errorMessage) ? getString(R.string.upload_error) : errorMessage);
    }

    /**
     * Left empty, so a list callback from UploadTask has no effect on this screen.
     */
    @Override
    public void successList(List<UploadModel> pathList, List<UploadModel> urlList) {

    }
}
