/*
 * Edits the company part of a card: the card comes from a JSON cache in preferences or, when that
 * is empty, from the network, and fills the form. The user can pick and crop a logo or QR image,
 * pick a map address, or clear any of these three with a long press. Saving runs preSave, which
 * builds preCardMode from the form and gathers new local image paths, then checks the website. If
 * there are images, it uploads them (a token request, then UploadTask, whose batch result in
 * successList writes the returned keys into preCardMode) before calling saveCard; otherwise it
 * calls saveCard directly. Both loadData and saveCard report to the same observer, which caches
 * and redisplays the returned card, while the fields type, delType and heightBat carry state
 * between the click, result, dialog and layout callbacks.
 */
package com.hotel.ddms.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.hotel.ddms.models.CardCompanyModel;
import com.hotel.ddms.models.CardModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.utils.ConstantsUtils;
import com.hotel.ddms.utils.FrescoUtil;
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
 * The fragment is its own click, long-click and touch listener, the receiver of upload results,
 * and the Runnable posted to scroll a tapped multi-line field into view.
 */
public class CardCompanySettingFm extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, UploadTask.OnUploadSuccessListener, Runnable {

    private ScrollView rootSv;
    private RelativeLayout rootContainer;
    private View emptyV;

    private LinearLayout companyCardLl;

    private EditText companyNameEt;
    private EditText companyContactEt;
    private EditText companyContactEt1;
    private EditText companyWebsiteEt;
    private EditText companyIntroductionEt;
    private EditText companyOtherEt;

    private TextView companyAddressTv;

    private SimpleDraweeView companyLogoSdv;
    private SimpleDraweeView companyWechatQrSdv;

    /**
     * Built once in setData and shown again for each long press; delType, set just before show(),
     * decides what the positive button clears.
     */
    private MaterialDialog.Builder dialog;

    private CardModel cardModel;
    /**
     * Set to 1 or 4 before the album opens and read later in handleCrop, which only assigns the
     * cropped image to the logo for 1 and to the QR image for 4.
     */
    private int type = 1;  //1、公司logo

    /**
     * Null means no address is held here; preSave then falls back to the address fields of the
     * loaded cardModel.
     */
    private MapAddressModel companyMapAddressModel;

    /**
     * Local paths of newly cropped images waiting for upload; empty or null means nothing new to
     * send, and successList matches upload results back to a field by comparing against these
     * paths.
     */
    private String companyLogoFilePath;
    private String companyWechatQRFilePath;

    /**
     * Set by onLongClick just before the confirm dialog opens, so the dialog callback knows which
     * item to clear.
     */
    private int delType;  //1、公司logo 2、公司微信 3、公司地址

    /**
     * Reused layout params for the spacer view, so only the height changes on each keyboard
     * measurement.
     */
    private LinearLayout.LayoutParams lp;
    /**
     * Last measured difference between the root view height and the visible window frame; it is
     * the spacer height and is subtracted from the scroll target in run.
     */
    private int heightBat;

    /**
     * Pixel offset computed in onTouch for the tapped field and consumed by run.
     */
    private int scrollHeight;    //公司简介scrollY
    /**
     * The down position and time are kept so ACTION_UP can tell a tap from a drag or a long hold.
     */
    private float downX;    //down事件的x值
    private float downY;    //down事件的y值
    private long downTime;    //down事件的时间
    /**
     * Field that run gives focus to; set in onTouch just before run is posted.
     */
    private View currActionView;

    /**
     * Request model rebuilt on each save; successList fills in uploaded image keys on it before
     * saveCard sends it.
     */
    private CardModel preCardMode;
    /**
     * Kept as a field because the upload callbacks and the background call read it after preSave
     * returns; cleared rather than replaced on later saves.
     */
    private List<UploadModel> preUploadModelList;

    @Override
    protected int initLayoutId() {
        return R.layout.card_company_setting;
    }

    @Override
    public void initView(View containerView) {
        setTitleText((TextView) containerView.findViewById(R.id.title_tv), getString(R.string.stamp_card_edit));
        rootSv = (ScrollView) containerView.findViewById(R.id.root_sv);
        rootContainer = (RelativeLayout) containerView.findViewById(R.id.root_container);
        emptyV = containerView.findViewById(R.id.empty_v);
        companyCardLl = (LinearLayout) containerView.findViewById(R.id.company_card_ll);
        companyNameEt = (EditText) containerView.findViewById(R.id.company_name_et);
        companyContactEt = (EditText) containerView.findViewById(R.id.company_contact_et);
        companyContactEt1 = (EditText) containerView.findViewById(R.id.company_contact_et1);
        companyWebsiteEt = (EditText) containerView.findViewById(R.id.company_website_et);
        companyIntroductionEt = (EditText) containerView.findViewById(R.id.company_introduction_et);
        companyOtherEt = (EditText) containerView.findViewById(R.id.company_other_et);
        companyAddressTv = (TextView) containerView.findViewById(R.id.company_address_tv);
        companyLogoSdv = (SimpleDraweeView) containerView.findViewById(R.id.company_logo_sdv);
        companyWechatQrSdv = (SimpleDraweeView) containerView.findViewById(R.id.company_wechat_qr_sdv);
    }

    @Override
    public void initEvent(View containerView) {
        // The logo, QR and address rows take both a click (pick a new value) and a long click
        // (offer to clear it); the bottom container only takes a click, which saves.
        containerView.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        containerView.findViewById(R.id.company_address_rl).setOnClickListener(this);
        containerView.findViewById(R.id.company_address_rl).setOnLongClickListener(this);
        containerView.findViewById(R.id.company_logo_rl).setOnClickListener(this);
        containerView.findViewById(R.id.company_logo_rl).setOnLongClickListener(this);
        containerView.findViewById(R.id.bottom_container).setOnClickListener(this);
        containerView.findViewById(R.id.company_wechat_qr_rl).setOnClickListener(this);
        containerView.findViewById(R.id.company_wechat_qr_rl).setOnLongClickListener(this);

        //禁止输入emoji表情
        companyNameEt.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(mainGroup, getString(R.string.no_emoji))});
        // setFilters replaces the field's whole filter array, so the emoji filter is the only
        // filter on these four fields; the introduction and other fields get none.
        companyContactEt.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(mainGroup, getString(R.string.no_emoji))});
        companyContactEt1.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(mainGroup, getString(R.string.no_emoji))});
        companyWebsiteEt.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(mainGroup, getString(R.string.no_emoji))});

        // The two multi-line fields get a touch listener so a tap can scroll them above the
        // keyboard; onTouch returns false, so the EditText still handles the touch itself.
        companyIntroductionEt.setOnTouchListener(this);
        companyOtherEt.setOnTouchListener(this);

        // Runs on every layout pass of the root container and turns the hidden part of the window
        // into the height of the spacer view emptyV.
        rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();

                rootContainer.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootContainer.getRootView().getHeight();
                // For example, a root view 1920 px tall with a visible frame from top 72 to bottom
                // 1100 gives 1920 - 1028 = 892 px, which becomes the spacer height.
                int heightDifference = screenHeight - (r.bottom - r.top);

                // Setting layout params triggers another layout pass; acting only when the value
                // changes stops the listener from resizing the spacer over and over.
                if (heightBat != heightDifference) {
                    heightBat = heightDifference;
                    // Layout callbacks can still arrive while the fragment is not attached, when
                    // touching the views and resources is skipped.
                    if (getActivity() != null && isAdded()) {
                        if (lp == null) {
                            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightDifference);
                        } else {
                            lp.height = heightDifference;
                        }
                        emptyV.setLayoutParams(lp);
                    }
                }
            }
        });
    }

    @Override
    protected void setData() {
        // An empty string is the default, so a missing cache entry and an empty cached value both
        // take the network path.
        String cardStr = PreferencesUtils.getString(mainGroup, ConstantsUtils.getCacheCardKey(), "");
        if (!StringUtils.isEmpty(cardStr)) {
            // A cached card is shown directly with no request and no progress dialog.
            cardModel = new Gson().fromJson(cardStr, CardModel.class);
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
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Clearing the logo drops the pending upload path and the key on
                        // cardModel, so preSave neither uploads a logo nor carries the old key
                        // over.
                        if (delType == 1) {
                            companyLogoFilePath = null;
                            FrescoUtil.displayImage(mainGroup, companyLogoSdv, R.mipmap.head_default_80);
                            if (cardModel != null && cardModel.getCompanyNameCardDto() != null) {
                                cardModel.getCompanyNameCardDto().setCompanyLogo(null);
                            }
                        } else if (delType == 2) {
                            companyWechatQRFilePath = null;
                            // An empty URI clears the QR image; the path and the key are dropped
                            // for the same reason as the logo.
                            companyWechatQrSdv.setImageURI("");
                            if (cardModel != null && cardModel.getCompanyNameCardDto() != null) {
                                cardModel.getCompanyNameCardDto().setCompanyWechatQrCode(null);
                            }
                        } else if (delType == 3) {
                            // With the address model nulled, preSave falls back to cardModel's
                            // address fields, which are nulled here as well, so the save sends no
                            // address.
                            companyAddressTv.setText(getString(R.string.address));
                            companyMapAddressModel = null;
                            if (cardModel != null && cardModel.getCompanyNameCardDto() != null) {
                                cardModel.getCompanyNameCardDto().setCompanyAddress(null);
                                cardModel.getCompanyNameCardDto().setCompanyAddressLat(null);
                                cardModel.getCompanyNameCardDto().setCompanyAddressLng(null);
                            }
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the base class state is saved; the pending file paths, type and address model are
        // held in fields alone.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.company_address_rl:
                preLocationPermission();
                break;
            case R.id.company_logo_rl:
                // type is stored before the permission request because the picked image comes back
                // later, in handleCrop, which needs to know where it belongs.
                type = 1;
                preGotoAlbum();
                break;
            case R.id.bottom_container:
                preSave();
                break;
            case R.id.company_wechat_qr_rl:
                type = 4;
                preGotoAlbum();
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment from the app-wide registry so getStrackFragment lookups no longer
        // find it.
        AppFragmentManager.getAppManager().removeFragment(CardCompanySettingFm.class);
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.company_address_rl:
                delType = 3;
                dialog.show();
                break;
            case R.id.company_logo_rl:
                delType = 1;
                dialog.show();
                break;
            case R.id.company_wechat_qr_rl:
                delType = 2;
                dialog.show();
                break;

        }
        // Returning true consumes the long press, so the row's click listener does not also open
        // the picker.
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A tap is a movement under 30 px on each axis between down and up, and under 1500 ms; for
        // example, down at (100,200) and up at (120,215) after 400 ms counts, while a 40 px swipe
        // or a 2 s hold does not.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downTime = Calendar.getInstance().getTimeInMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (Math.abs(event.getX() - downX) < 30 && Math.abs(event.getY() - downY) < 30 && Calendar.getInstance().getTimeInMillis() - downTime < 1500) {
                switch (v.getId()) {
                    case R.id.company_introduction_et:
                        // The target offset is a sum of fixed dp heights converted to pixels, with
                        // four rows of 49 dp for this field.
                        scrollHeight = ScreenUtils.dip2px(mainGroup, 37) + ScreenUtils.dip2px(mainGroup, 49) * 4 +
                                ScreenUtils.dip2px(mainGroup, 158);
                        currActionView = v;
                        // run reads heightBat, so the 300 ms delay lets a keyboard opened by this
                        // tap be measured by the layout listener before the scroll is computed.
                        rootSv.postDelayed(this, 300);
                        break;
                    case R.id.company_other_et:
                        // Five rows instead of four, plus the introduction field's current height,
                        // since that field grows with its text and sits above this one.
                        scrollHeight = ScreenUtils.dip2px(mainGroup, 37) + ScreenUtils.dip2px(mainGroup, 49) * 5 +
                                companyIntroductionEt.getHeight();
                        currActionView = v;
                        rootSv.postDelayed(this, 300);
                        break;
                }
            }
        }
        return false;
    }

    private void loadData() {
        // Cancels any request still held in subscription, so only one card request is live and its
        // result reaches the shared observer.
        unsubscribe();
        subscription = Network.getCardApi().getCardDetail(RequestUtil.getRequestParams(mainGroup))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Shared by loadData and saveCard, so a successful save also refreshes the cache and redraws
     * the form from the server's reply.
     */
    Observer<BaseModel> observer = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            // Any transport or parsing error opens the network error screen with the message and
            // the value 1.
            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
        }

        @Override
        public void onNext(BaseModel result) {
            cancelProgressDialog();
            // A code of 200 is success; any other code only shows the server message and leaves
            // the form as it is.
            if (result.getCode() == 200) {
                if (result.getData() instanceof CardModel) {
                    // A card is cached as JSON under the card key, and the next visit loads from
                    // that cache instead of the network.
                    PreferencesUtils.putString(mainGroup, "card_is_has", "1");
                    PreferencesUtils.putString(mainGroup, ConstantsUtils.getCacheCardKey(), new Gson().toJson(result.getData()));
                    cardModel = (CardModel) result.getData();
                    loadSuccess(cardModel);
                } else {
                    PreferencesUtils.putString(mainGroup, ConstantsUtils.getCacheCardKey(), "");
                    ToastUtils.showToast(mainGroup, result.getMessage());
                    getFragmentManager().popBackStackImmediate();
                    CardFm cardFm = (CardFm) AppFragmentManager.getAppManager().getStrackFragment(CardFm.class);
                    if (cardFm != null) cardFm.loadData();
                }

            } else {
                ToastUtils.showToast(mainGroup, result.getMessage());
            }
        }
    };


    private void loadSuccess(CardModel cardModel) {
        if (cardModel != null) {
            // Only a master card shows the company section; for other cards it is hidden, and
            // preSave, which checks that visibility, then sends no company model.
            if (cardModel.isMaster()) {
                companyCardLl.setVisibility(View.VISIBLE);

                CardCompanyModel companyModel = cardModel.getCompanyNameCardDto();
                if (companyModel != null) {
                    if (!StringUtils.isEmpty(companyModel.getCompanyLogoFull())) {
                        // A fixed thumbnail query is added only to the display URL; the model
                        // keeps the plain key that preSave sends back.
                        companyLogoSdv.setImageURI(Uri.parse(companyModel.getCompanyLogoFull() + "?imageMogr/thumbnail/129x/size-limit/50k!"));
                    }
                    if (!StringUtils.isEmpty(companyModel.getCompanyWechatQrCodeFull())) {
                        companyWechatQrSdv.setImageURI(Uri.parse(companyModel.getCompanyWechatQrCodeFull() + "?imageMogr/thumbnail/129x/size-limit/50k!"));
                    }
                    if (!StringUtils.isEmpty(companyModel.getCompanyName())) {
                        companyNameEt.setText(companyModel.getCompanyName());
                    }

                    if (!StringUtils.isEmpty(companyModel.getCompanyPhones())) {
                        // Phones are stored comma-joined and only the first two parts are shown;
                        // "111,222,333" fills 111 and 222 and drops 333, while "111" fills the
                        // first field and empties the second.
                        if (companyModel.getCompanyPhones().indexOf(",") != -1) {
                            String[] companyPhones = companyModel.getCompanyPhones().split(",");
                            companyContactEt.setText(companyPhones[0]);
                            companyContactEt1.setText(companyPhones[1]);
                        } else {
                            companyContactEt.setText(companyModel.getCompanyPhones());
                            companyContactEt1.setText("");
                        }

                    }
                    if (!StringUtils.isEmpty(companyModel.getCompanyHomePageUrl())) {
                        companyWebsiteEt.setText(companyModel.getCompanyHomePageUrl());
                    }
                    // The address model is created even when the card has no address, so after a
                    // load preSave takes its first branch and sends this model's address, which
                    // may be null.
                    if (companyMapAddressModel == null) companyMapAddressModel = new MapAddressModel();
                    if (!StringUtils.isEmpty(companyModel.getCompanyAddress())) {
                        companyAddressTv.setText(companyModel.getCompanyAddress());
                        companyMapAddressModel.setAddress(companyModel.getCompanyAddress());
                        // Latitude and longitude are stored as strings and parsed to doubles; the
                        // point is set only when both are present.
                        if (!StringUtils.isEmpty(companyModel.getCompanyAddressLat()) && !StringUtils.isEmpty(companyModel.getCompanyAddressLng()))
                            companyMapAddressModel.setLatLonPoint(new LatLonPoint(Double.parseDouble(companyModel.getCompanyAddressLat()), Double.parseDouble(companyModel.getCompanyAddressLng())));
                    }

                    if (!StringUtils.isEmpty(companyModel.getCompanyDescription())) {
                        companyIntroductionEt.setText(companyModel.getCompanyDescription());
                    }

                    if (!StringUtils.isEmpty(companyModel.getCompanyRemark())) {
                        companyOtherEt.setText(companyModel.getCompanyRemark());
                    }

                }
            } else {
                companyCardLl.setVisibility(View.GONE);
            }

        }
    }

    private void preSave() {
        // A new request model on each save, so values from an earlier attempt do not carry over.
        preCardMode = new CardModel();

        // 公司信息
        CardCompanyModel cardCompanyModel = null;
        // The section's visibility marks a master card; when it is hidden, cardCompanyModel stays
        // null.
        if (companyCardLl.getVisibility() == View.VISIBLE) {
            cardCompanyModel = new CardCompanyModel();
            cardCompanyModel.setCompanyName(companyNameEt.getText().toString().trim());
            // Phone join rules: both fields give "a,b", only the second gives "b", and neither
            // leaves the phones unset.
            if (!StringUtils.isEmpty(companyContactEt.getText().toString().trim())) {
                StringBuffer companyPhones = new StringBuffer();
                companyPhones.append(companyContactEt.getText().toString().trim());
                if (!StringUtils.isEmpty(companyContactEt1.getText().toString().trim())) {
                    companyPhones.append("," + companyContactEt1.getText().toString().trim());
                }

                cardCompanyModel.setCompanyPhones(companyPhones.toString());
            } else if (!StringUtils.isEmpty(companyContactEt1.getText().toString().trim())) {
                StringBuffer companyPhones = new StringBuffer();
                companyPhones.append(companyContactEt1.getText().toString().trim());
                cardCompanyModel.setCompanyPhones(companyPhones.toString());
            }
            cardCompanyModel.setCompanyHomePageUrl(companyWebsiteEt.getText().toString().trim());
            // The address comes from the picked or loaded address model first, and only from the
            // loaded card's fields when no model is held.
            if (companyMapAddressModel != null) {
                cardCompanyModel.setCompanyAddress(companyMapAddressModel.getAddress());
                if (companyMapAddressModel.getLatLonPoint() != null) {
                    cardCompanyModel.setCompanyAddressLat(companyMapAddressModel.getLatLonPoint().getLatitude() + "");
                    cardCompanyModel.setCompanyAddressLng(companyMapAddressModel.getLatLonPoint().getLongitude() + "");
                }
            } else if (cardModel.getCompanyNameCardDto() != null) {
                cardCompanyModel.setCompanyAddress(cardModel.getCompanyNameCardDto().getCompanyAddress());
                cardCompanyModel.setCompanyAddressLat(cardModel.getCompanyNameCardDto().getCompanyAddressLat());
                cardCompanyModel.setCompanyAddressLng(cardModel.getCompanyNameCardDto().getCompanyAddressLng());
            }

            cardCompanyModel.setCompanyDescription(companyIntroductionEt.getText().toString().trim());
            cardCompanyModel.setCompanyRemark(companyOtherEt.getText().toString().trim());

            //公司名片
            if (cardModel.getCompanyNameCardDto() != null && !StringUtils.isEmpty(cardModel.getCompanyNameCardDto().getCompanyLogo()))
                cardCompanyModel.setCompanyLogo(cardModel.getCompanyNameCardDto().getCompanyLogo());

            //公司名片
            if (cardModel.getCompanyNameCardDto() != null && !StringUtils.isEmpty(cardModel.getCompanyNameCardDto().getCompanyWechatQrCode()))
                cardCompanyModel.setCompanyWechatQrCode(cardModel.getCompanyNameCardDto().getCompanyWechatQrCode());

            preCardMode.setCompanyNameCardDto(cardCompanyModel);
        }

        // The upload list is rebuilt from the pending paths on every save, so it holds zero, one
        // or two entries.
        if (preUploadModelList == null) {
            preUploadModelList = new ArrayList<>();
        } else {
            preUploadModelList.clear();
        }
        if (!StringUtils.isEmpty(companyLogoFilePath)) {
            UploadModel uploadModel = new UploadModel();
            uploadModel.setPath(companyLogoFilePath);
            preUploadModelList.add(uploadModel);
        }
        if (!StringUtils.isEmpty(companyWechatQRFilePath)) {
            UploadModel uploadModel = new UploadModel();
            uploadModel.setPath(companyWechatQRFilePath);
            preUploadModelList.add(uploadModel);
        }

        // Validation runs after the upload list is built but before any dialog or request; on
        // failure nothing is sent.
        if (!companyInfoReg(cardCompanyModel)) return;
        showProgressDialog(getString(R.string.requesting));
        // With images to send, the token and upload steps start on an io thread; call never
        // signals its subscriber, so the progress dialog is closed later by successList, the token
        // error callback or the shared observer.
        if (preUploadModelList != null && preUploadModelList.size() > 0) {
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // The list is checked again inside call; an empty list goes straight to
                    // saveCard.
                    if (preUploadModelList == null || preUploadModelList.size() < 1)
                        saveCard();
                    else
                        uploadImage(6, preUploadModelList);
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onCompleted() {
                            cancelProgressDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            cancelProgressDialog();
                            // Opens the error screen only when no error screen is already visible,
                            // so repeated failures do not stack them.
                            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                                mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                            }
                        }

                        @Override
                        public void onNext(String s) {

                        }
                    });
        } else {
            saveCard();
        }
    }

    /**
     * Upload is two-stage: tokens are fetched for the given module number, then UploadTask sends
     * the files that got a token and reports the successes and failures to successList.
     */
    private void uploadImage(int moudleNo, final List<UploadModel> preUploadModels) {
        UploadTokenTask uploadTokenTask = new UploadTokenTask();
        uploadTokenTask.getUploadTokens(mainGroup, moudleNo, preUploadModels, new OnUploadTokenListener() {
            @Override
            public void onTokenSuccess(UploadModel originUploadModel, List<UploadModel> successModels, List<UploadModel> failModels) {
                UploadTask uploadTask = new UploadTask(mainGroup, successModels, failModels);
                uploadTask.setOnUploadSuccessListener(CardCompanySettingFm.this);
                uploadTask.uploadImage();
            }

            @Override
            public void onError() {
                // A token failure ends the save with a toast; saveCard is not called.
                ToastUtils.showToast(mainGroup, getString(R.string.upload_error));
                cancelProgressDialog();
            }
        });
    }

    private boolean companyInfoReg(CardCompanyModel cardCompanyModel) {
        // The website is checked only when it is filled in; a null model, as for a non-master
        // card, always passes.
        if (cardCompanyModel != null && !StringUtils.isEmpty(cardCompanyModel.getCompanyHomePageUrl()) && !StringUtils.isUrl(cardCompanyModel.getCompanyHomePageUrl())) {
            ToastUtils.showToast(mainGroup, getString(R.string.company_website_error));
            // Focus moves to the website field so the user lands on the value that failed.
            companyWebsiteEt.setFocusable(true);
            companyWebsiteEt.requestFocus();
            return false;
        }

        return true;
    }

    private void saveCard() {
        unsubscribe();
        // Sends the company part built in preSave together with the user part, which this fragment
        // never sets on preCardMode.
        subscription = Network.getCardApi().create(RequestUtil.getCardCreate(mainGroup, preCardMode.getCompanyNameCardDto(), preCardMode.getUserNameCardDto()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Called from onActivityResult with a non-empty address; the stored model also supplies the
     * coordinates that preSave sends.
     */
    public void setCompanyAddress(MapAddressModel mapAddressModel) {
        companyAddressTv.setText(mapAddressModel.getAddress());
        this.companyMapAddressModel = mapAddressModel;
    }

    public void goSelectStampMapAddress() {
        mainGroup.currFragmentTag = "CardCompanySettingFm";
        Intent intent = new Intent(mainGroup, MapAddressSelectActivity.class);
        intent.putExtra("request", RequestCodeUtil.CARD_COMPANY_SETTING_ADDRESS_RC);
        // The address picker is started from the host activity, while gotoAlbum uses the
        // fragment's own startActivityForResult, so the two results reach onActivityResult by
        // different routes.
        mainGroup.startActivityForResult(intent, RequestCodeUtil.CARD_COMPANY_SETTING_ADDRESS_RC);
    }

    /**
     * On denial, a dialog offers the app's system settings page; autoDismiss is off, so each
     * button dismisses the dialog itself.
     */
    public void preLocationPermission() {
        RxPermissions rxPermission = new RxPermissions(mainGroup);
        rxPermission.request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isGranted) {
                if (isGranted) {
                    goSelectStampMapAddress();
                } else {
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
        });
    }

    /**
     * Same flow as the location request, but for reading storage before the image picker opens.
     */
    public void preGotoAlbum() {
        RxPermissions rxPermission = new RxPermissions(mainGroup);
        rxPermission.request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean isGranted) {
                if (isGranted) {
                    gotoAlbum();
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
        });
    }

    public void gotoAlbum() {
        mainGroup.currFragmentTag = "CardCompanySettingFm";
        Intent intent = new Intent(mainGroup, MultiImageSelectorActivity.class);
        // 是否显示相机
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", 1);
        // 选择模式
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        // Request code 1004 is the one onActivityResult matches for the picked image; one image at
        // most can be chosen.
        startActivityForResult(intent, 1004);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three results arrive here: the crop result, the picked image (1004), and the picked map
        // address.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                // The selected paths come back as a string list; only the first is used.
                List<String> resultList = data.getStringArrayListExtra("select_result");
                if (resultList != null && resultList.size() > 0) {
                    String path = resultList.get(0);
                    // A WEBP image is decoded and saved as JPEG under a fixed cache name before
                    // cropping, so each such pick overwrites the same file.
                    if ("webp".equalsIgnoreCase(FileUtils.getFileExtension(path))) {
                        Bitmap bitmap = ImageUtils.getImageFromLocal(path);
                        String imagePath = CommonUtils.getCachePath() + "/0.jpg";
                        ImageUtils.saveImageFile(imagePath, bitmap);
                        path = CommonUtils.getCachePath() + "/0.jpg";
                    }
                    if (!StringUtils.isEmpty(path))
                        Crop.of(Uri.fromFile(new File(path)), Uri.fromFile(new File(CommonUtils.getCachePath(), "cropped"))).withAspect(1, 1).start(mainGroup);
                }
            }
        } else if (requestCode == RequestCodeUtil.CARD_COMPANY_SETTING_ADDRESS_RC) {
            if (data != null) {
                MapAddressModel mapAddressModel = data.getParcelableExtra("mapAddressModel");
                // Results without an address are ignored, so an empty pick keeps the current
                // address.
                if (mapAddressModel != null && !StringUtils.isEmpty(mapAddressModel.getAddress()))
                    setCompanyAddress(mapAddressModel);
            }
        }
    }

    /**
     * 处理相机裁切过后的数据
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // The cropped image is read back and written to a new file through convertBitmapToFile
            // with 512 by 512.
            Bitmap bitmap = ImageUtils.getBitmapFromUri(mainGroup, Crop.getOutput(result));
            String path = ImageUtils.convertBitmapToFile(bitmap, 512, 512);
            if (!StringUtils.isEmpty(path)) {
                // The preview is decoded at 105 by 105 with auto-rotation, while the full file
                // path is kept for upload.
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path))).setResizeOptions(new ResizeOptions(105, 105)).setAutoRotateEnabled(true).build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
                // type decides which field gets the new image; for any other value the file is
                // made but neither path is set.
                if (type == 1) {
                    companyLogoFilePath = path;
                    companyLogoSdv.setController(controller);
                } else if (type == 4) {
                    companyWechatQRFilePath = path;
                    companyWechatQrSdv.setController(controller);
                }
            } else {
                ToastUtils.showToast(mainGroup, R.string.crop_image_error);
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            ToastUtils.showToast(mainGroup, R.string.crop_image_error);
        }
    }

    @Override
    public void successList(List<UploadModel> successModels, List<UploadModel> failModels) {
        // Any failed file stops the whole save: a toast shows how many failed and saveCard is not
        // called.
        if (failModels != null && failModels.size() > 0) {
            ToastUtils.showToast(mainGroup, String.format(getResources().getString(R.string.num_image_upload_error), failModels.size()));
            cancelProgressDialog();
        } else {
            if (successModels != null && successModels.size() > 0 && preUploadModelList != null && preUploadModelList.size() > 0) {
                // Each uploaded file is matched to the logo or QR field by its local path, and its
                // returned key replaces the key carried over by preSave.
                for (UploadModel uploadModel : successModels) {
                    if (uploadModel.isUploadSuccess()) {
                        if (uploadModel.getPath().equals(companyLogoFilePath)) {
                            if (preCardMode != null && preCardMode.getCompanyNameCardDto() != null) {
                                preCardMode.getCompanyNameCardDto().setCompanyLogo(uploadModel.getKey());
                            }
                        } else if (uploadModel.getPath().equals(companyWechatQRFilePath)) {
                            if (preCardMode != null && preCardMode.getCompanyNameCardDto() != null) {
                                preCardMode.getCompanyNameCardDto().setCompanyWechatQrCode(uploadModel.getKey());
                            }
                        }
                    }
                }
                // The card is saved once, after all keys from the batch are in place.
                saveCard();
            } else {
                ToastUtils.showToast(mainGroup, getString(R.string.upload_error));
                cancelProgressDialog();
            }
        }
    }

    @Override
    public void onUploadSuccess(String path, String key) {

    }

    @Override
    public void onUploadError(String errorInfo) {
        // Shows the error text, or a fallback message when it is empty; the progress dialog is
        // left to the batch result.
        ToastUtils.showToast(mainGroup, StringUtils.isEmpty(errorInfo) ? getString(R.string.upload_error_f3) : errorInfo);
    }

    @Override
    public void run() {
        currActionView.requestFocus();
        // The scroll target is the field offset minus the keyboard height plus two fixed extras;
        // for example, with an offset of 1000 px, a keyboard of 800 px and extras of 200 px, it
        // scrolls to 1000 - 800 + 200 = 400.
        rootSv.smoothScrollTo(0, (scrollHeight - heightBat) + ScreenUtils.dip2px(mainGroup, 44) + ScreenUtils.dip2px(mainGroup, mainGroup.getResources().getDimension(R.dimen.tool_bar_top_padding)));
    }
}
