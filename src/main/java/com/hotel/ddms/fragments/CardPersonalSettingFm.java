/*
 * Lets a user edit a personal business card: name, contact, email, a map address, an introduction,
 * other notes, a head photo and a WeChat QR image. The form is filled from a cached JSON card when
 * one is stored, otherwise from a network request, and both paths end in loadSuccess. Picking an
 * image goes through a storage permission, a picker, a square crop and handleCrop, which stores a
 * local file path per slot. Saving runs preSave, which builds a draft card, uploads any picked
 * images, writes their keys into the draft through successList, then calls saveCard. Load and save
 * share one observer, and a layout listener with a delayed scroll keeps a tapped text field above
 * the soft keyboard.
 */
package com.hotel.ddms.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.services.core.LatLonPoint;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.models.CardModel;
import com.hotel.ddms.models.CardPersonalModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.utils.ConstantsUtils;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.hotel.moudle.map.activitys.MapAddressSelectActivity;
import com.hotel.moudle.map.model.MapAddressModel;
import com.hotel.moudle.upload.interfaces.OnUploadTokenListener;
import com.hotel.moudle.upload.models.UploadModel;
import com.hotel.moudle.upload.task.UploadTask;
import com.hotel.moudle.upload.task.UploadTokenTask;
import com.huaerlala.cu.utils.FileUtils;
import com.huaerlala.cu.utils.ImageUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.EmojiExcludeFilterUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.soundcloud.android.crop.Crop;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 印名片：设置个人名片
 */
public class CardPersonalSettingFm extends BaseFragment
        implements View.OnClickListener,
        View.OnLongClickListener,
        View.OnTouchListener,
        UploadTask.OnUploadSuccessListener,
        Runnable {
    private ScrollView rootSv;
    private RelativeLayout rootContainer;
    private View emptyV;
    /**
     * Touch-down position, compared on ACTION_UP to tell a tap from a drag.
     */
    private float downX, downY;
    /**
     * Touch-down time in milliseconds; a tap must end within 1500 ms of it.
     */
    private long downTime;
    /**
     * Field last tapped among the two lower text fields; run gives it focus after the delayed
     * scroll.
     */
    private View currActionView;
    private LinearLayout personalCardLl;//个人名片
    private EditText personalNameEt;//姓名
    private EditText personalContactEt;//联系方式
    private EditText personalEmailEt;//邮箱
    private TextView personalAddressTv;//地址
    private EditText personalIntroductionEt;//个人简介
    private EditText personalOtherEt;//其他
    private SimpleDraweeView personalHeadSdv;//头像上传
    private SimpleDraweeView personalWechatQrSdv;//微信二维码上传
    /**
     * Local file of a newly cropped head photo; set only by handleCrop and cleared by the delete
     * dialog, and its presence queues an upload in preSave.
     */
    private String personalHeadFilePath;
    private String personalWechatQRFilePath;
    /**
     * Card last loaded from cache or server; preSave falls back to it for address, head photo and
     * QR keys the form does not hold.
     */
    private CardModel cardModel;
    /**
     * Pixel offset of the tapped field inside the scroll content, set in onTouch and read by run.
     */
    private int scrollHeight;
    /**
     * Selected address. loadSuccess creates it whenever the card has personal data, so it is null
     * only when no card data was loaded or after the address is deleted.
     */
    private MapAddressModel personalMapAddressModel;
    /**
     * Which image slot the next crop fills: 2 for head photo, 3 for WeChat QR. Set in onClick
     * before the picker opens, because the result arrives later in handleCrop with no other slot
     * information.
     */
    private int type = 2;//2：头像；3：微信二维码。默认头像
    /**
     * Layout params reused for the spacer view so each keyboard change only updates the height.
     */
    private LinearLayout.LayoutParams lp;
    /**
     * Last measured covered height of the window, such as the soft keyboard; cached so the spacer
     * is resized only when it changes.
     */
    private int heightBat;
    /**
     * Which item the shared delete dialog clears: 1 head photo, 2 WeChat QR, 3 address. Set by
     * onLongClick right before the dialog is shown.
     */
    private int delType;//1：头像；2：微信二维码；3：地址
    /**
     * One delete-confirmation builder made in setData and reused for all three long-press targets.
     */
    private MaterialDialog.Builder dialog;
    /**
     * Draft card built by preSave; successList writes uploaded image keys into it and saveCard
     * sends it.
     */
    private CardModel preCardMode;
    /**
     * Images queued for upload by preSave, at most two entries, head photo first; reused and
     * cleared on each save.
     */
    private List<UploadModel> preUploadModelList;

    @Override
    protected int initLayoutId() {
        return R.layout.card_personal_setting;
    }

    @Override
    public void initView(View rootView) {
        // Header title text comes from a string resource.
        TextView lastTitleTv = rootView.findViewById(R.id.title_tv);
        setTitleText(lastTitleTv, getString(R.string.stamp_card_edit));

        rootSv = rootView.findViewById(R.id.root_sv);
        rootContainer = rootView.findViewById(R.id.root_container);
        emptyV = rootView.findViewById(R.id.empty_v);
        personalCardLl = rootView.findViewById(R.id.personal_card_ll);

        personalNameEt = rootView.findViewById(R.id.personal_name_et);
        personalContactEt = rootView.findViewById(R.id.personal_contact_et);
        personalEmailEt = rootView.findViewById(R.id.personal_email_et);
        personalIntroductionEt = rootView.findViewById(R.id.personal_introduction_et);
        personalOtherEt = rootView.findViewById(R.id.personal_other_et);
        personalAddressTv = rootView.findViewById(R.id.personal_address_tv);
        personalHeadSdv = rootView.findViewById(R.id.personal_head_sdv);
        personalWechatQrSdv = rootView.findViewById(R.id.personal_wechat_qr_sdv);
    }

    @Override
    public void initEvent(View rootView) {
        // Each of the three image and address rows gets both a tap handler (pick) and a long-press
        // handler (delete).
        rootView.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        rootView.findViewById(R.id.personal_address_rl).setOnClickListener(this);
        rootView.findViewById(R.id.personal_address_rl).setOnLongClickListener(this);
        rootView.findViewById(R.id.personal_head_rl).setOnClickListener(this);
        rootView.findViewById(R.id.personal_head_rl).setOnLongClickListener(this);
        rootView.findViewById(R.id.bottom_container).setOnClickListener(this);
        rootView.findViewById(R.id.personal_wechat_qr_rl).setOnClickListener(this);
        rootView.findViewById(R.id.personal_wechat_qr_rl).setOnLongClickListener(this);

        // Only these five fields get the touch listener; onTouch acts on just the introduction and
        // other fields.
        personalNameEt.setOnTouchListener(this);
        personalContactEt.setOnTouchListener(this);
        personalEmailEt.setOnTouchListener(this);
        personalIntroductionEt.setOnTouchListener(this);
        personalOtherEt.setOnTouchListener(this);

        // Emoji filtering applies to name, contact and email only; the introduction and other
        // fields accept any input.
        personalNameEt.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(mainGroup, getString(R.string.no_emoji))});
        personalContactEt.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(mainGroup, getString(R.string.no_emoji))});
        personalEmailEt.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(mainGroup, getString(R.string.no_emoji))});
        // Resizes the bottom spacer view to the height the keyboard covers, so the scroll view can
        // move fields above it.
        rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //获取当前界面可视部分
                rootContainer.getWindowVisibleDisplayFrame(r);
                //根视图高度减去可视部分高度，即被遮挡（如软键盘）的高度
                int heightOffset = rootContainer.getRootView().getHeight() - (r.bottom - r.top);
                // Setting layout params triggers another layout pass; comparing with the cached
                // value keeps that pass from resizing the spacer again.
                if (heightBat != heightOffset) {
                    heightBat = heightOffset;
                    // The callback can arrive after the fragment leaves its activity; skip
                    // resizing then, though heightBat is already updated.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    if (lp == null) {
                        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightOffset);
                    } else {
                        lp.height = heightOffset;
                    }
                    emptyV.setLayoutParams(lp);
                }
            }
        });
    }

    @Override
    protected void setData() {
        // A non-empty cached JSON card is shown at once without a request; only an empty cache
        // triggers loadData.
        String data = PreferencesUtils.getString(mainGroup, ConstantsUtils.getCacheCardKey(), "");
        if (!StringUtils.isEmpty(data)) {
            cardModel = new Gson().fromJson(data, CardModel.class);
            loadSuccess(cardModel);
        } else {
            loadData();
        }
        dialog = new MaterialDialog.Builder(mainGroup)
                .title(R.string.title_tip)
                .content(R.string.delete_this)
                .negativeText(R.string.cancel)
                .positiveText(R.string.submit)
                .positiveColorRes(R.color.dark_gray)
                .negativeColorRes(R.color.dark_gray)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                        // Each branch clears the preview, the pending local file and the matching
                        // field on cardModel, so preSave cannot restore the deleted value from the
                        // loaded card.
                        if (delType == 1) {
                            personalHeadSdv.setImageURI("");
                            personalHeadFilePath = null;
                            if (cardModel != null && cardModel.getUserNameCardDto() != null) {
                                cardModel.getUserNameCardDto().setHeadPhoto(null);
                            }
                        } else if (delType == 2) {
                            personalWechatQrSdv.setImageURI("");
                            personalWechatQRFilePath = null;
                            if (cardModel != null && cardModel.getUserNameCardDto() != null) {
                                cardModel.getUserNameCardDto().setWechatQrCode(null);
                            }
                        } else if (delType == 3) {
                            // The address text returns to the placeholder string and the address
                            // model is dropped, which sends preSave to its fallback branch with
                            // null address fields.
                            personalAddressTv.setText(getString(R.string.address));
                            personalMapAddressModel = null;
                            if (cardModel != null && cardModel.getUserNameCardDto() != null) {
                                cardModel.getUserNameCardDto().setAddress(null);
                                cardModel.getUserNameCardDto().setAddressLat(null);
                                cardModel.getUserNameCardDto().setAddressLng(null);
                            }
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Taps on the address row, two image rows and the bottom save container are routed here;
        // other ids do nothing.
        switch (v.getId()) {
            case R.id.personal_address_rl:
                preLocationPermission();
                break;
            case R.id.personal_head_rl:
                type = 2;
                preGotoAlbum();
                break;
            case R.id.bottom_container:
                preSave();
                break;
            case R.id.personal_wechat_qr_rl:
                type = 3;
                preGotoAlbum();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press so it does not also fire as a click and open the
        // picker or map.
        switch (v.getId()) {
            case R.id.personal_address_rl:
                delType = 3;
                dialog.show();
                break;
            case R.id.personal_head_rl:
                delType = 1;
                dialog.show();
                break;
            case R.id.personal_wechat_qr_rl:
                delType = 2;
                dialog.show();
                break;
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //移除fragment
        AppFragmentManager.getAppManager().removeFragment(CardPersonalSettingFm.class);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Detects a tap on one of the two lower text fields and schedules a scroll so it is not
        // hidden by the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downTime = Calendar.getInstance().getTimeInMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap means movement under 30 px on each axis and a press shorter than 1500 ms;
            // drags and long presses are ignored.
            if (Math.abs(event.getX() - downX) < 30
                    && Math.abs(event.getY() - downY) < 30
                    && Calendar.getInstance().getTimeInMillis() - downTime < 1500) {
                if (v.getId() == R.id.personal_introduction_et) {
                    // Offset of the introduction field: header, four 49 dp rows and a 158 dp
                    // block. If dip2px maps 1 dp to 2 px, that is 74 + 392 + 316 = 782 px.
                    scrollHeight = ScreenUtils.dip2px(mainGroup, 37) + ScreenUtils.dip2px(mainGroup, 49) * 4 + ScreenUtils.dip2px(mainGroup, 158);
                    currActionView = v;
                    // The 300 ms delay lets the keyboard open and the layout listener record its
                    // height in heightBat before run uses it.
                    rootSv.postDelayed(this, 300);
                } else if (v.getId() == R.id.personal_other_et) {
                    // The other field sits one row lower and below the introduction, so its offset
                    // uses five rows plus the introduction field's measured height.
                    scrollHeight = ScreenUtils.dip2px(mainGroup, 37) + ScreenUtils.dip2px(mainGroup, 49) * 5 + personalIntroductionEt.getHeight();
                    currActionView = v;
                    rootSv.postDelayed(this, 300);
                }
            }
        }
        // Returning false leaves the event to the text field so focus, cursor and keyboard still
        // work.
        return false;
    }

    /**
     * 进入地图选择地址
     */
    public void goSelectStampMapAddress() {
        // Records this fragment's tag on the host before leaving for the map screen.
        mainGroup.currFragmentTag = "CardPersonalSettingFm";
        Intent intent = new Intent(mainGroup, MapAddressSelectActivity.class);
        intent.putExtra("requestCode", RequestCodeUtil.CARD_PERSONAL_SETTING_ADDRESS_RC);
        intent.putExtra("changeType", "personal");
        // Started from the host activity with the request code onActivityResult checks for the
        // address result.
        mainGroup.startActivityForResult(intent, RequestCodeUtil.CARD_PERSONAL_SETTING_ADDRESS_RC);
    }

    public void preLocationPermission() {
        RxPermissions rxPermissions = new RxPermissions(mainGroup);
        // The map screen opens only once fine location is granted; on denial a dialog offers the
        // app's system settings page.
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            goSelectStampMapAddress();
                        } else {
                            // At least one permission is denied
                            new MaterialDialog.Builder(mainGroup)
                                    .title(R.string.set_permissions)
                                    .content(R.string.set_permissions_content_location)
                                    .positiveText(R.string.go_setting)
                                    .negativeText(android.R.string.cancel)
                                    .positiveColorRes(R.color.dark_gray)
                                    .negativeColorRes(R.color.dark_gray)
                                    .autoDismiss(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                            mainGroup.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
                                            materialDialog.dismiss();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                            materialDialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
    }

    /**
     * Shared by loadData and saveCard, so a successful save re-caches the returned card and
     * refills the form just like a load.
     */
    Observer<BaseModel> observer = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            // Any network failure opens the network-error screen with the message and the value 1.
            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
        }

        @Override
        public void onNext(BaseModel o) {
            cancelProgressDialog();
            // Code 200 with a CardModel marks that a card exists, caches its JSON under the card
            // key and refreshes the form.
            if (o.getCode() == 200) {
                if (o.getData() instanceof CardModel) {
                    PreferencesUtils.putString(mainGroup, "card_is_has", "1");
                    PreferencesUtils.putString(mainGroup, ConstantsUtils.getCacheCardKey(), new Gson().toJson(o.getData()));
                    cardModel = (CardModel) o.getData();
                    loadSuccess(cardModel);
                } else {
                    // Code 200 without card data clears the cache, closes this screen and asks the
                    // card list fragment, if on the stack, to reload.
                    PreferencesUtils.putString(mainGroup, ConstantsUtils.getCacheCardKey(), "");
                    ToastUtils.showToast(mainGroup, o.getMessage());
                    getFragmentManager().popBackStackImmediate();
                    CardFm cardFm = (CardFm) AppFragmentManager.getAppManager().getStrackFragment(CardFm.class);
                    if (cardFm != null) {
                        cardFm.loadData();
                    }
                }
            } else {
                // Non-200 codes only show the server message and keep the form as it is.
                ToastUtils.showToast(mainGroup, o.getMessage());
            }
        }
    };

    /**
     * 加载数据
     */
    private void loadData() {
        // Cancels any earlier request held in subscription so only one load or save reports to the
        // observer at a time.
        unsubscribe();
        subscription = Network.getCardApi().getCardDetail(
                RequestUtil.getRequestParams(mainGroup))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void loadSuccess(CardModel cardModel) {
        // Only non-empty values overwrite the views, so fields missing on the server keep whatever
        // the form already shows.
        if (cardModel != null) {
            CardPersonalModel cardPersonalModel = cardModel.getUserNameCardDto();
            if (cardPersonalModel != null) {
                //头像
                if (!StringUtils.isEmpty(cardPersonalModel.getHeadPhotoFull()))
                    personalHeadSdv.setImageURI(Uri.parse(cardPersonalModel.getHeadPhotoFull() + "?imageMogr/thumbnail/129x/size-limit/50k!"));

                //姓名
                if (!StringUtils.isEmpty(cardPersonalModel.getName()))
                    personalNameEt.setText(cardPersonalModel.getName());

                //联系方式
                if (!StringUtils.isEmpty(cardPersonalModel.getPhoneNumber()))
                    personalContactEt.setText(cardPersonalModel.getPhoneNumber());

                //邮箱
                if (!StringUtils.isEmpty(cardPersonalModel.getEmail()))
                    personalEmailEt.setText(cardPersonalModel.getEmail());

                //地址
                if (personalMapAddressModel == null) personalMapAddressModel = new MapAddressModel();

                // Coordinates are set only when the address and both latitude and longitude
                // strings are present; Double.parseDouble throws NumberFormatException for
                // non-numeric text.
                if (!StringUtils.isEmpty(cardPersonalModel.getAddress())) {
                    personalAddressTv.setText(cardPersonalModel.getAddress());
                    personalMapAddressModel.setAddress(cardPersonalModel.getAddress());
                    if (!StringUtils.isEmpty(cardPersonalModel.getAddressLat())
                            && !StringUtils.isEmpty(cardPersonalModel.getAddressLng()))
                        personalMapAddressModel.setLatLonPoint(
                                new LatLonPoint(
                                        Double.parseDouble(cardPersonalModel.getAddressLat()),
                                        Double.parseDouble(cardPersonalModel.getAddressLng())));
                }

                //个人简介
                if (!StringUtils.isEmpty(cardPersonalModel.getDescription()))
                    personalIntroductionEt.setText(cardPersonalModel.getDescription());

                //二维码
                if (!StringUtils.isEmpty(cardPersonalModel.getWechatQrCodeFull()))
                    personalWechatQrSdv.setImageURI(Uri.parse(cardPersonalModel.getWechatQrCodeFull() + "?imageMogr/thumbnail/129x/size-limit/50k!"));

                //其他
                if (!StringUtils.isEmpty(cardPersonalModel.getRemark()))
                    personalOtherEt.setText(cardPersonalModel.getRemark());
            }
        }
    }

    /**
     * 上传图片前保存检测信息
     */
    private void preSave() {
        // Collects the form into a fresh draft card; nothing is sent unless the email check
        // passes.
        preCardMode = new CardModel();
        CardPersonalModel cardPersonalModel = new CardPersonalModel();
        cardPersonalModel.setName(personalNameEt.getText().toString().trim());
        cardPersonalModel.setPhoneNumber(personalContactEt.getText().toString().trim());
        // An empty email is allowed; a non-empty one that fails StringUtils.isEmail focuses the
        // field, shows a toast and stops the save.
        if (!StringUtils.isEmpty(personalEmailEt.getText().toString())
                && !StringUtils.isEmail(personalEmailEt.getText().toString().trim())) {
            personalEmailEt.setFocusable(true);
            personalEmailEt.requestFocus();
            //邮箱输入错误！
            ToastUtils.showToast(mainGroup, getString(R.string.input_email));
            return;
        }
        cardPersonalModel.setEmail(personalEmailEt.getText().toString().trim());
        // The selected or loaded address model wins; the loaded card's address is the fallback,
        // which after an address delete copies the nulls set by the dialog.
        if (personalMapAddressModel != null) {
            cardPersonalModel.setAddress(personalMapAddressModel.getAddress());
            if (personalMapAddressModel.getLatLonPoint() != null) {
                cardPersonalModel.setAddressLat(personalMapAddressModel.getLatLonPoint().getLatitude() + "");
                cardPersonalModel.setAddressLng(personalMapAddressModel.getLatLonPoint().getLongitude() + "");
            }
        } else {
            if (cardModel != null && cardModel.getUserNameCardDto() != null) {
                cardPersonalModel.setAddress(cardModel.getUserNameCardDto().getAddress());
                cardPersonalModel.setAddressLat(cardModel.getUserNameCardDto().getAddressLat());
                cardPersonalModel.setAddressLng(cardModel.getUserNameCardDto().getAddressLng());
            }
        }
        // Head photo and QR keys are copied from the loaded card when the draft lacks them; a
        // freshly uploaded image replaces the key later in successList.
        if (preCardMode.getUserNameCardDto() == null ||
                StringUtils.isEmpty(preCardMode.getUserNameCardDto().getHeadPhoto())) {
            if (cardModel != null && cardModel.getUserNameCardDto() != null)
                cardPersonalModel.setHeadPhoto(cardModel.getUserNameCardDto().getHeadPhoto());
        }
        if (preCardMode.getUserNameCardDto() == null ||
                StringUtils.isEmpty(preCardMode.getUserNameCardDto().getWechatQrCode())) {
            if (cardModel != null && cardModel.getUserNameCardDto() != null)
                cardPersonalModel.setWechatQrCode(cardModel.getUserNameCardDto().getWechatQrCode());
        }
        cardPersonalModel.setDescription(personalIntroductionEt.getText().toString().trim());
        cardPersonalModel.setRemark(personalOtherEt.getText().toString().trim());
        preCardMode.setUserNameCardDto(cardPersonalModel);

        // When every field and both local files are empty the blank card is saved directly,
        // skipping the upload queue and the second email check.
        if (StringUtils.isEmpty(cardPersonalModel.getAddress())
                && StringUtils.isEmpty(cardPersonalModel.getAddressLat())
                && StringUtils.isEmpty(cardPersonalModel.getAddressLng())
                && StringUtils.isEmpty(cardPersonalModel.getEmail())
                && StringUtils.isEmpty(cardPersonalModel.getPhoneNumber())
                && StringUtils.isEmpty(cardPersonalModel.getRemark())
                && StringUtils.isEmpty(cardPersonalModel.getDescription())
                && StringUtils.isEmpty(cardPersonalModel.getHeadPhoto())
                && StringUtils.isEmpty(cardPersonalModel.getName())
                && StringUtils.isEmpty(cardPersonalModel.getWechatQrCode())
                && StringUtils.isEmpty(personalHeadFilePath)
                && StringUtils.isEmpty(personalWechatQRFilePath)) {
            saveCard();
            return;
        }
        if (preUploadModelList == null) {
            preUploadModelList = new ArrayList<>();
        } else {
            preUploadModelList.clear();
        }
        // Only newly cropped images are uploaded; keys of already stored images travel in the
        // draft unchanged.
        if (!StringUtils.isEmpty(personalHeadFilePath)) {
            UploadModel uploadModel = new UploadModel();
            uploadModel.setPath(personalHeadFilePath);
            preUploadModelList.add(uploadModel);
        }
        if (!StringUtils.isEmpty(personalWechatQRFilePath)) {
            UploadModel uploadModel = new UploadModel();
            uploadModel.setPath(personalWechatQRFilePath);
            preUploadModelList.add(uploadModel);
        }
        // Email is checked again on the trimmed value; failure stops before the progress dialog
        // appears.
        if (!personalInfoReg(cardPersonalModel)) return;
        showProgressDialog(getString(R.string.requesting));
        // With images queued, uploads start on an io thread; otherwise the card is saved straight
        // away.
        if (preUploadModelList != null && preUploadModelList.size() > 0)
            Observable
                    .create(new Observable.OnSubscribe<String>() {
                        @Override
                        public void call(Subscriber<? super String> subscriber) {
                            if (preUploadModelList != null && preUploadModelList.size() > 0) {
                                // Requests upload tokens with type 6 for the queued images; the
                                // card is saved later from successList once uploads report back.
                                uploadImage(6, preUploadModelList);
                            } else {
                                saveCard();
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {
                            cancelProgressDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            cancelProgressDialog();
                            // Opens the network-error screen only if one is not already on the
                            // stack and visible, avoiding a second copy.
                            if (AppFragmentManager.getAppManager().getStrackFragment(
                                    NetWorkErrorFm.class) == null ||
                                    !AppFragmentManager.getAppManager().getStrackFragment(
                                            NetWorkErrorFm.class).isVisible()) {
                                mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                            }
                        }

                        @Override
                        public void onNext(String s) {
                        }
                    });
        else
            saveCard();
    }

    @Override
    public void onUploadSuccess(String path, String key) {
    }


    /**
     * 上传图片
     */
    private void uploadImage(int type, final List<UploadModel> list) {
        UploadTokenTask uploadTokenTask = new UploadTokenTask();
        // Upload tokens are fetched first; their success list and error list go to an UploadTask,
        // which reports back to this fragment through successList and onUploadError.
        uploadTokenTask.getUploadTokens(mainGroup, type,
                list, new OnUploadTokenListener() {
                    @Override
                    public void onTokenSuccess(UploadModel item,
                                               List<UploadModel> successList,
                                               List<UploadModel> errorList) {
                        UploadTask uploadTask = new UploadTask(mainGroup, successList, errorList);
                        uploadTask.setOnUploadSuccessListener(CardPersonalSettingFm.this);
                        uploadTask.uploadImage();
                    }

                    @Override
                    public void onError() {
                        // Token errors may come from a background thread, so the dialog and toast
                        // are moved to the UI thread.
                        mainGroup.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cancelProgressDialog();
                                ToastUtils.showToast(mainGroup, getString(R.string.upload_error));
                            }
                        });
                    }
                });
    }

    @Override
    public void successList(List<UploadModel> successList, List<UploadModel> errorList) {
        // Any failed image stops the save and shows how many failed; nothing is sent with partial
        // images.
        if (errorList != null && errorList.size() > 0) {
            ToastUtils.showToast(mainGroup, String.format(getResources().getString(R.string.num_image_upload_error), errorList.size()));
            cancelProgressDialog();
        } else if (successList != null && successList.size() > 0 && preUploadModelList != null && preUploadModelList.size() > 0) {
            //走到这个逻辑肯定全部上传成功了，判断哪个成功了即可
            for (UploadModel successModel : successList) {
                if (!successModel.isUploadSuccess()) continue;
                // Upload results are matched to slots by comparing the local path with the head
                // and QR paths. Example: both picked and both uploaded, so the draft gets both new
                // keys and one save follows.
                if (successModel.getPath().equals(personalHeadFilePath)) {
                    if (preCardMode != null && preCardMode.getUserNameCardDto() != null) {
                        preCardMode.getUserNameCardDto().setHeadPhoto(successModel.getKey());
                    }
                } else if (successModel.getPath().equals(personalWechatQRFilePath)) {
                    if (preCardMode != null && preCardMode.getUserNameCardDto() != null) {
                        preCardMode.getUserNameCardDto().setWechatQrCode(successModel.getKey());
                    }
                }
            }
            // One save after the loop, once every returned key is in the draft.
            saveCard();
        } else {
            // No errors but also nothing uploaded or nothing queued ends the save with a generic
            // upload error.
            ToastUtils.showToast(mainGroup, getString(R.string.upload_error));
            cancelProgressDialog();
        }
    }

    @Override
    public void onUploadError(String msg) {
        // Falls back to a fixed error string when the upload task gives no message.
        ToastUtils.showToast(mainGroup, StringUtils.isEmpty(msg) ? getString(R.string.upload_error_f3) : msg);
    }

    /**
     * 上传信息到服务器
     */
    private void saveCard() {
        // Sends the draft's company and personal parts; the shared observer handles the reply.
        unsubscribe();
        subscription = Network.getCardApi().
                create(RequestUtil.getCardCreate(mainGroup,
                        preCardMode.getCompanyNameCardDto(),
                        preCardMode.getUserNameCardDto()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 赋值地址
     */
    public void setPersonalAddress(MapAddressModel mapAddressModel) {
        // Shows the chosen address and keeps the whole model, coordinates included, for preSave.
        personalAddressTv.setText(mapAddressModel.getAddress());
        personalMapAddressModel = mapAddressModel;
    }

    /**
     * 获取相册权限
     */
    public void preGotoAlbum() {
        RxPermissions rxPermissions = new RxPermissions(mainGroup);
        // Only the storage read permission is requested before the picker opens; on denial the
        // same settings dialog as for location is shown.
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            gotoAlbum();
                        } else {
                            // At least one permission is denied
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
                                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                            mainGroup.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
                                            materialDialog.dismiss();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                            materialDialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
    }

    /**
     * 进入相册读取图片
     */
    public void gotoAlbum() {
        // Records this fragment's tag on the host before opening the picker.
        mainGroup.currFragmentTag = "CardPersonalSettingFm";
        Intent intent = new Intent(mainGroup, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", 1);
        // 选择模式
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        // Request code 1004 is the one onActivityResult checks for the picker result; at most one
        // image can be chosen.
        startActivityForResult(intent, 1004);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the first selected path is used, matching the picker's limit of one image.
                List<String> path = data.getStringArrayListExtra("select_result");
                if (path != null && path.size() > 0) {
                    String pathData = path.get(0);
                    // A WebP pick is re-saved as 0.jpg in the cache directory and that copy is
                    // cropped instead; each WebP pick overwrites the same file.
                    if ("webp".equalsIgnoreCase(FileUtils.getFileExtension(pathData))) {
                        ImageUtils.saveImageFile(CommonUtils.getCachePath() + "/0.jpg", ImageUtils.getImageFromLocal(pathData));
                        pathData = CommonUtils.getCachePath() + "/0.jpg";
                    }
                    if (!StringUtils.isEmpty(pathData)) {
                        // Crops to a 1:1 square into a fixed cropped file in the cache; the crop
                        // is started from the host activity and comes back under
                        // Crop.REQUEST_CROP.
                        Crop.of(Uri.fromFile(new File(pathData)),
                                Uri.fromFile(new File(CommonUtils.getCachePath(), "cropped")))
                                .withAspect(1, 1).start(mainGroup);
                    }
                }
            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (requestCode == RequestCodeUtil.CARD_PERSONAL_SETTING_ADDRESS_RC) {
            if (data != null) {
                // An address result is accepted only with a non-empty address; a cancelled or
                // empty pick keeps the current one.
                MapAddressModel mapAddressModel = data.getParcelableExtra("mapAddressModel");
                if (mapAddressModel != null && !StringUtils.isEmpty(mapAddressModel.getAddress()))
                    setPersonalAddress(mapAddressModel);
            }
        }
    }

    private void handleCrop(int resultCode, Intent result) {
        // Turns the crop output into a file via ImageUtils.convertBitmapToFile with 512, 512 and
        // previews it; cancelling the crop changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            Uri outUri = Crop.getOutput(result);
            String path = ImageUtils.convertBitmapToFile(ImageUtils.getBitmapFromUri(mainGroup, outUri), 512, 512);
            if (!StringUtils.isEmpty(path)) {
                // The preview is decoded at 105 by 105 with auto-rotation, which does not affect
                // the file that is uploaded.
                ImageRequest imageRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.fromFile(new File(path)))
                        .setResizeOptions(new ResizeOptions(105, 105))
                        .setAutoRotateEnabled(true)
                        .build();

                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .build();
                // The type set in onClick picks the slot; a new crop replaces any earlier pending
                // file for that slot.
                if (type == 2) {
                    personalHeadFilePath = path;
                    personalHeadSdv.setController(controller);
                } else if (type == 3) {
                    personalWechatQRFilePath = path;
                    personalWechatQrSdv.setController(controller);
                }
            } else {
                ToastUtils.showToast(mainGroup, R.string.crop_image_error);
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            ToastUtils.showToast(mainGroup, R.string.crop_image_error);
        }
    }

    /**
     * 信息正确性检查
     */
    private boolean personalInfoReg(CardPersonalModel cardPersonalModel) {
        // Passes only when the email is empty or accepted by StringUtils.isEmail.
        if (!StringUtils.isEmpty(cardPersonalModel.getEmail())
                && !StringUtils.isEmail(cardPersonalModel.getEmail())) {
            ToastUtils.showToast(mainGroup, getString(R.string.email_format));
            return false;
        }
        return true;
    }

    @Override
    public void run() {
        // Runs on the scroll view's thread after the 300 ms delay set in onTouch.
        currActionView.requestFocus();
        // Scroll target is the field offset minus the keyboard height plus 44 dp and the toolbar
        // padding. Example at 2 px per dp: 782 - 720 + 88 = 150, plus the padding term.
        rootSv.smoothScrollTo(0,
                scrollHeight - heightBat + ScreenUtils.dip2px(mainGroup, 44) +
                        ScreenUtils.dip2px(mainGroup, mainGroup.getResources().getDimension(R.dimen.tool_bar_top_padding)));
    }
}
