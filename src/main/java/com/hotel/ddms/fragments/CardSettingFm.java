/*
 * Edits a business card that has a personal part and, for master accounts, a company part, then
 * saves it to the card API. Card data comes from a JSON copy cached in preferences or from the
 * network; loadSuccess fills the form with it, and the shared observer caches the card data it
 * receives. Tapping an image row picks one picture, converts webp to jpg, crops it square and
 * previews it, with the type field recording which slot the crop fills. Saving runs preSave, which
 * builds preCardMode, checks that something is filled, validates it and uploads newly cropped
 * images; successList then writes the returned keys into preCardMode before saveCard posts it. A
 * global layout listener sizes a spacer to the height the visible frame leaves out, and onTouch
 * with run scrolls a tapped field into view.
 */
package com.hotel.ddms.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.huaerlala.cu.utils.RegexUtils;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements Runnable so the instance itself can be posted to rootSv, where run scrolls to the
 * field chosen in onTouch. The upload listener methods receive the results of uploads started in
 * uploadImage.
 */
@Deprecated
public class CardSettingFm extends BaseFragment  implements View.OnClickListener, View.OnTouchListener, UploadTask.OnUploadSuccessListener, Runnable {
    /**
     * Card as last loaded from the cache or the network. Null until setData or the observer sets
     * it. preSave copies address fields and image keys from it when the form has none.
     */
    private CardModel cardModel;
    /**
     * Payload built by preSave. successList patches it with uploaded image keys, and saveCard then
     * sends its two parts.
     */
    private CardModel preCardMode;
    private RelativeLayout rootContainer;
    private LinearLayout companyCardLl;
    private ScrollView rootSv;
    private LinearLayout personalCardLl;
    private EditText companyNameEt,personalEmailEt;
    private EditText companyContactEt;
    private EditText companyWebsiteEt;
    private EditText companyIntroductionEt;
    private EditText companyOtherEt;
    private EditText personalNameEt;
    private EditText personalContactEt;
    private EditText personalIntroductionEt;
    private EditText personalOtherEt;
    private TextView companyAddressTv;
    private TextView personalAddressTv;
    private SimpleDraweeView companyLogoSdv, personalHeadSdv, personalWechatQrSdv;
    /**
     * Company address from the map picker, or rebuilt from the loaded card in loadSuccess. When it
     * is null, preSave copies the address fields from cardModel instead.
     */
    private MapAddressModel companyMapAddressModel;
    /**
     * Local path of the cropped company logo waiting for upload. A non-empty value counts as a
     * change in preSave's no-update check and queues one upload.
     */
    private String companyLogoFilePath;
    /**
     * Local path of the cropped personal head image, set in handleCrop when type is 2.
     */
    private String personalHeadFilePath;
    /**
     * Local path of the cropped QR image, set in handleCrop when type is 3. successList matches
     * upload results against it by string equality.
     */
    private String personalWechatQRFilePath;
    private MapAddressModel personalMapAddressModel;
    /**
     * Position and time of the last ACTION_DOWN. onTouch compares them on ACTION_UP to tell a
     * quick tap from a drag or a long press.
     */
    private float downX;
    private float downY;
    private long downTime;
    /**
     * Last measured height that the visible display frame leaves out of the root view. The layout
     * listener updates it only when it changes, and run subtracts it from the scroll target.
     */
    private int heightBat;
    /**
     * Spacer that is given the left-out height, so the scroll view has room to bring lower fields
     * above the covered area.
     */
    private View emptyV;
    /**
     * Field and target offset chosen in onTouch. run reads both after its 300 ms delay.
     */
    private View currActionView;
    private int scrollHeight;
    /**
     * Layout params for emptyV, created once; after that only their height changes.
     */
    private LinearLayout.LayoutParams lp;

    /**
     * Looks up every view used later. initEvent and loadSuccess read these fields, so this lookup
     * must run before them.
     */
    @Override
    public void initView(View rootView) {
        TextView textView = (TextView) rootView.findViewById(R.id.title_tv);
        setTitleText(textView, getString(R.string.stamp_card_edit));

        rootSv = (ScrollView) rootView.findViewById(R.id.root_sv);
        rootContainer = (RelativeLayout) rootView.findViewById(R.id.root_container);
        emptyV = rootView.findViewById(R.id.empty_v);
        companyCardLl = (LinearLayout) rootView.findViewById(R.id.company_card_ll);
        personalCardLl = (LinearLayout) rootView.findViewById(R.id.personal_card_ll);
        companyNameEt = (EditText) rootView.findViewById(R.id.company_name_et);
        companyContactEt = (EditText) rootView.findViewById(R.id.company_contact_et);
        companyWebsiteEt = (EditText) rootView.findViewById(R.id.company_website_et);
        companyIntroductionEt = (EditText) rootView.findViewById(R.id.company_introduction_et);
        companyOtherEt = (EditText) rootView.findViewById(R.id.company_other_et);

        personalNameEt = (EditText) rootView.findViewById(R.id.personal_name_et);
        personalContactEt = (EditText) rootView.findViewById(R.id.personal_contact_et);
        personalEmailEt = (EditText) rootView.findViewById(R.id.personal_email_et);
        personalIntroductionEt = (EditText) rootView.findViewById(R.id.personal_introduction_et);
        personalOtherEt = (EditText) rootView.findViewById(R.id.personal_other_et);

        companyAddressTv = (TextView) rootView.findViewById(R.id.company_address_tv);
        personalAddressTv = (TextView) rootView.findViewById(R.id.personal_address_tv);

        companyLogoSdv = (SimpleDraweeView) rootView.findViewById(R.id.company_logo_sdv);
        personalHeadSdv = (SimpleDraweeView) rootView.findViewById(R.id.personal_head_sdv);
        personalWechatQrSdv = (SimpleDraweeView) rootView.findViewById(R.id.personal_wechat_qr_sdv);
    }

    /**
     * Wires row clicks to onClick and tap tracking on text fields to onTouch. companyNameEt,
     * companyContactEt and companyWebsiteEt get no touch listener, so tapping them schedules no
     * scroll.
     */
    @Override
    public void initEvent(View rootView) {
        rootView.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        rootView.findViewById(R.id.company_address_rl).setOnClickListener(this);
        rootView.findViewById(R.id.personal_address_rl).setOnClickListener(this);
        rootView.findViewById(R.id.company_logo_rl).setOnClickListener(this);
        rootView.findViewById(R.id.personal_head_rl).setOnClickListener(this);
        rootView.findViewById(R.id.bottom_container).setOnClickListener(this);
        rootView.findViewById(R.id.personal_wechat_qr_rl).setOnClickListener(this);

        companyIntroductionEt.setOnTouchListener(this);
        companyOtherEt.setOnTouchListener(this);

        personalNameEt.setOnTouchListener(this);
        personalContactEt.setOnTouchListener(this);
        personalEmailEt.setOnTouchListener(this);
        personalIntroductionEt.setOnTouchListener(this);
        personalOtherEt.setOnTouchListener(this);

        // Runs on every layout pass and measures how much of the root view the visible display
        // frame leaves out.
        rootContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootContainer.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootContainer.getRootView().getHeight();
                // Example: a root height of 1920 and a visible frame from 60 to 1100 give 1920 -
                // 1040 = 880 px left out.
                int heightDifference = screenHeight - (r.bottom - r.top);

                // Acts only when the height changed. Setting emptyV's params triggers another
                // layout pass, and without this check every pass would resize the spacer again.
                if (heightBat != heightDifference) {
                    heightBat = heightDifference;
                } else {
                    return;
                }

                // Skips the resize once the fragment has no activity or is no longer added.
                // heightBat has already been updated above in that case.
                if (getActivity() == null || !isAdded()) {
                    return;
                }

                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            heightDifference);
                } else {
                    lp.height = heightDifference;
                }
                emptyV.setLayoutParams(lp);
            }
        });
    }

    /**
     * Shows the cached card at once when the preference holds text, with no network call. Only an
     * empty or missing entry triggers loadData. The observer writes and clears this cache.
     */
    @Override
    protected void setData() {
        String cacheStr = PreferencesUtils.getString(mainGroup, ConstantsUtils.getCacheCardKey(), "");
        if (!StringUtils.isEmpty(cacheStr)) {
            // Gson maps the cached text back to a CardModel. cardModel is set here so that preSave
            // and onTouch can read isMaster and the stored keys.
            cardModel = new Gson().fromJson(cacheStr, CardModel.class);
            loadSuccess(cardModel);
        } else {
            loadData();
        }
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
    protected int initLayoutId() {
        return R.layout.card_setting;
    }

    /**
     * Records this fragment's tag on the host, then passes the request code both as an extra and
     * to startActivityForResult. The CARD_COMPANY_SETTING_ADDRESS_RC branch in onActivityResult
     * handles the result.
     */
    public void goCompanySelectStampMapAddress() {
        mainGroup.currFragmentTag = CardSettingFm.class.getSimpleName();
        Intent intent = new Intent(mainGroup, MapAddressSelectActivity.class);
        intent.putExtra("requestCode", RequestCodeUtil.CARD_COMPANY_SETTING_ADDRESS_RC);
        intent.putExtra("changeType", "company");
        mainGroup.startActivityForResult(intent, RequestCodeUtil.CARD_COMPANY_SETTING_ADDRESS_RC);
    }

    /**
     * Same steps as the company variant, but with the personal change type and the personal
     * request code.
     */
    public void goPersonalSelectStampMapAddress() {
        mainGroup.currFragmentTag = CardSettingFm.class.getSimpleName();
        Intent intent = new Intent(mainGroup, MapAddressSelectActivity.class);
        intent.putExtra("requestCode", RequestCodeUtil.CARD_PERSONAL_SETTING_ADDRESS_RC);
        intent.putExtra("changeType", "personal");
        mainGroup.startActivityForResult(intent, RequestCodeUtil.CARD_PERSONAL_SETTING_ADDRESS_RC);
    }

    /**
     * Image rows set type before gotoAlbum so that handleCrop later knows which preview and path
     * field the crop fills: 1 is the company logo, 2 the personal head, 3 the QR image.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.company_address_rl:
                goCompanySelectStampMapAddress();
                break;
            case R.id.personal_address_rl:
                goPersonalSelectStampMapAddress();
                break;
            case R.id.company_logo_rl:
                type = 1;
                gotoAlbum();
                break;
            case R.id.personal_head_rl:
                type = 2;
                gotoAlbum();
                break;
            case R.id.personal_wechat_qr_rl:
                type = 3;
                gotoAlbum();
                break;
            // The bottom container works as the save button.
            case R.id.bottom_container:
                preSave();
                break;
        }
    }

    /**
     * Detects a quick tap on a text field and schedules run to scroll that field into view.
     * Returns false so the EditText still handles the touch itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downTime = Calendar.getInstance().getTimeInMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap means moving less than 30 px on both axes and releasing within 1500 ms. For
            // example, down at (100, 200) and up at (120, 215) after 400 ms counts as a tap.
            if (Math.abs(event.getX() - downX) < 30 && Math.abs(event.getY() - downY) < 30) {
                long upTime = Calendar.getInstance().getTimeInMillis();
                if (upTime - downTime < 1500) {
                    switch (v.getId()) {
                        case R.id.company_introduction_et:
                            // Offsets are fixed dp sums plus the heights of fields above the
                            // target. Here 37 + 49 × 3 = 184 dp, plus the company introduction
                            // height.
                            scrollHeight = ScreenUtils.dip2px(mainGroup, 37) + ScreenUtils.dip2px(mainGroup, 49) * 3 + companyIntroductionEt.getHeight();
                            currActionView = v;
                            // The 300 ms delay lets the layout listener record a new heightBat
                            // before run reads it.
                            rootSv.postDelayed(this, 300);
                            break;
                        case R.id.company_other_et:
                            scrollHeight = ScreenUtils.dip2px(mainGroup, 37) + ScreenUtils.dip2px(mainGroup, 49) * 4 + companyIntroductionEt.getHeight();
                            currActionView = v;
                            rootSv.postDelayed(this, 300);
                            break;

                        case R.id.personal_name_et:
                            // When the company part is shown, the personal fields sit below it.
                            // The offset therefore adds a second 37 dp block, the company rows and
                            // the company introduction height: 37 × 2 + 49 × 7 = 417 dp plus that
                            // height.
                            if (cardModel != null && cardModel.isMaster()) {
                                scrollHeight = ScreenUtils.dip2px(mainGroup, 37) * 2 + ScreenUtils.dip2px(mainGroup, 49) * 7 + companyIntroductionEt.getHeight();
                            } else {
                                // Without the company part, only one 37 dp block and one 49 dp row
                                // lie above the name field, giving 86 dp.
                                scrollHeight = ScreenUtils.dip2px(mainGroup, 37) + ScreenUtils.dip2px(mainGroup, 49);
                            }
                            currActionView = v;
                            rootSv.postDelayed(this, 300);
                            break;
                        case R.id.personal_contact_et:
                            if (cardModel != null && cardModel.isMaster()) {
                                scrollHeight = ScreenUtils.dip2px(mainGroup, 37) * 2 + ScreenUtils.dip2px(mainGroup, 49) * 8 + companyIntroductionEt.getHeight();
                            } else {
                                scrollHeight = ScreenUtils.dip2px(mainGroup, 37) + ScreenUtils.dip2px(mainGroup, 49) * 2;
                            }
                            currActionView = v;
                            rootSv.postDelayed(this, 300);
                            break;
                        case R.id.personal_email_et:
                            if (cardModel != null && cardModel.isMaster()) {
                                scrollHeight = ScreenUtils.dip2px(mainGroup, 37) * 2 + ScreenUtils.dip2px(mainGroup, 49) * 9 + companyIntroductionEt.getHeight();
                            } else {
                                scrollHeight = ScreenUtils.dip2px(mainGroup, 37) + ScreenUtils.dip2px(mainGroup, 49) * 3;
                            }
                            currActionView = v;
                            rootSv.postDelayed(this, 300);
                            break;
                        case R.id.personal_introduction_et:
                            if (cardModel != null && cardModel.isMaster()) {
                                // Fields from the personal introduction downwards also add
                                // personalIntroductionEt's current height.
                                scrollHeight = ScreenUtils.dip2px(mainGroup, 37) * 2 + ScreenUtils.dip2px(mainGroup, 49) * 10 + companyIntroductionEt.getHeight() + personalIntroductionEt.getHeight();
                            } else {
                                scrollHeight = ScreenUtils.dip2px(mainGroup, 37) + ScreenUtils.dip2px(mainGroup, 49) * 4 + personalIntroductionEt.getHeight();
                            }
                            currActionView = v;
                            rootSv.postDelayed(this, 300);
                            break;
                        case R.id.personal_other_et:
                            if (cardModel != null && cardModel.isMaster()) {
                                scrollHeight = ScreenUtils.dip2px(mainGroup, 37) * 2 + ScreenUtils.dip2px(mainGroup, 49) * 11 + companyIntroductionEt.getHeight() + personalIntroductionEt.getHeight();
                            } else {
                                scrollHeight = ScreenUtils.dip2px(mainGroup, 37) + ScreenUtils.dip2px(mainGroup, 49) * 5 + personalIntroductionEt.getHeight();
                            }
                            currActionView = v;
                            rootSv.postDelayed(this, 300);
                            break;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Cancels any running subscription, then fetches the card detail on the io scheduler and
     * delivers it on the main thread to observer, the same observer that saveCard uses.
     */
    private void loadData() {
        unsubscribe();
        subscription = Network.getCardApi().getCardDetail(RequestUtil.getRequestParams(mainGroup))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Copies each non-empty value into its view and leaves views untouched for empty values. The
     * company section is shown only for master cards.
     */
    private void loadSuccess(CardModel model) {
        if (model == null) {
            return;
        }

        if (model.isMaster()) {
            companyCardLl.setVisibility(View.VISIBLE);
            CardCompanyModel companyNameCardDto = model.getCompanyNameCardDto();
            if (companyNameCardDto != null) {
                if (!StringUtils.isEmpty(companyNameCardDto.getCompanyLogoFull())) {
                    companyLogoSdv.setImageURI(Uri.parse(companyNameCardDto.getCompanyLogoFull()));
                }

                if (!StringUtils.isEmpty(companyNameCardDto.getCompanyName())) {
                    companyNameEt.setText(companyNameCardDto.getCompanyName());
                }
                if (!StringUtils.isEmpty(companyNameCardDto.getCompanyPhones())) {
                    companyContactEt.setText(companyNameCardDto.getCompanyPhones());
                }
                if (!StringUtils.isEmpty(companyNameCardDto.getCompanyHomePageUrl())) {
                    companyWebsiteEt.setText(companyNameCardDto.getCompanyHomePageUrl());
                }

                // Creates the address model even when the card has no address. As a result,
                // preSave reads the address from this model rather than from cardModel.
                if (companyMapAddressModel == null) {
                    companyMapAddressModel = new MapAddressModel();
                }
                if (!StringUtils.isEmpty(companyNameCardDto.getCompanyAddress())) {
                    companyAddressTv.setText(companyNameCardDto.getCompanyAddress());
                    companyMapAddressModel.setAddress(companyNameCardDto.getCompanyAddress());
                    // Coordinates are stored only when both the lat and lng strings are non-empty.
                    // Double.parseDouble turns them into a LatLonPoint.
                    if (!StringUtils.isEmpty(companyNameCardDto.getCompanyAddressLat()) && !StringUtils.isEmpty(companyNameCardDto.getCompanyAddressLng())) {
                        companyMapAddressModel.setLatLonPoint(new LatLonPoint(Double.parseDouble(companyNameCardDto.getCompanyAddressLat()), Double.parseDouble(companyNameCardDto.getCompanyAddressLng())));
                    }
                }
                if (!StringUtils.isEmpty(companyNameCardDto.getCompanyDescription())) {
                    companyIntroductionEt.setText(companyNameCardDto.getCompanyDescription());
                }
                if (!StringUtils.isEmpty(companyNameCardDto.getCompanyRemark())) {
                    companyOtherEt.setText(companyNameCardDto.getCompanyRemark());
                }
            }
        } else {
            companyCardLl.setVisibility(View.GONE);
        }

        // The personal part is filled for master and non-master cards alike.
        CardPersonalModel personalModel = model.getUserNameCardDto();
        if (personalModel != null) {
            if (!StringUtils.isEmpty(personalModel.getHeadPhotoFull())) {
                personalHeadSdv.setImageURI(Uri.parse(personalModel.getHeadPhotoFull()));
            }
            if (!StringUtils.isEmpty(personalModel.getName())) {
                personalNameEt.setText(personalModel.getName());
            }
            if (!StringUtils.isEmpty(personalModel.getPhoneNumber())) {
                personalContactEt.setText(personalModel.getPhoneNumber());
            }
            if (!StringUtils.isEmpty(personalModel.getEmail())) {
                personalEmailEt.setText(personalModel.getEmail());
            }
            if (personalMapAddressModel == null) {
                personalMapAddressModel = new MapAddressModel();
            }
            if (!StringUtils.isEmpty(personalModel.getAddress())) {
                personalAddressTv.setText(personalModel.getAddress());
                personalMapAddressModel.setAddress(personalModel.getAddress());
                if (!StringUtils.isEmpty(personalModel.getAddressLat()) && !StringUtils.isEmpty(personalModel.getAddressLng())) {
                    personalMapAddressModel.setLatLonPoint(new LatLonPoint(Double.parseDouble(personalModel.getAddressLat()), Double.parseDouble(personalModel.getAddressLng())));
                }
            }
            if (!StringUtils.isEmpty(personalModel.getDescription())) {
                personalIntroductionEt.setText(personalModel.getDescription());
            }
            if (!StringUtils.isEmpty(personalModel.getWechatQrCodeFull())) {
                personalWechatQrSdv.setImageURI(Uri.parse(personalModel.getWechatQrCodeFull()));
            }
            if (!StringUtils.isEmpty(personalModel.getRemark())) {
                personalOtherEt.setText(personalModel.getRemark());
            }
        }
    }

    /**
     * Shared by loadData and saveCard, so onNext receives both card detail replies and save
     * replies.
     */
    Observer<BaseModel> observer = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            // Errors open NetWorkErrorFm with the error message and the value 1 as arguments.
            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
        }

        @Override
        public void onNext(BaseModel model) {
            cancelProgressDialog();
            // Only code 200 is handled as success. Other codes just show the server message and
            // leave the form as it is.
            if (model.getCode() == 200) {
                // A CardModel payload refreshes the cache, sets card_is_has to 1 and redraws the
                // form.
                if (model.getData() instanceof CardModel) {
                    PreferencesUtils.putString(mainGroup, "card_is_has", "1");
                    PreferencesUtils.putString(mainGroup, ConstantsUtils.getCacheCardKey(), new Gson().toJson(model.getData()));
                    cardModel = (CardModel) model.getData();
                    loadSuccess(cardModel);
                } else {
                    // Any other payload with code 200 clears the cache, so the next setData
                    // fetches again. It also closes this screen and asks a CardFm found on the
                    // stack to reload.
                    PreferencesUtils.putString(mainGroup, ConstantsUtils.getCacheCardKey(), "");
                    ToastUtils.showToast(mainGroup, model.getMessage());
                    getFragmentManager().popBackStackImmediate();
                    CardFm cardFm = (CardFm) AppFragmentManager.getAppManager().getStrackFragment(CardFm.class);
                    if (cardFm != null) {
                        cardFm.loadData();
                    }
                }
            } else {
                ToastUtils.showToast(mainGroup, model.getMessage());
            }
        }
    };

    /**
     * Builds preCardMode from the form and stops with a no-update toast when nothing is filled.
     * Then it queues new images, validates, and either uploads the images first or saves at once.
     * The upload list is filled before validation, and the progress dialog appears only after
     * validation passes.
     */
    private void preSave() {
        preCardMode = new CardModel();

        CardCompanyModel companySaveModel = null;
        // The company part is built only when its section is visible, which loadSuccess ties to
        // isMaster.
        if (companyCardLl.getVisibility() == View.VISIBLE) {
            companySaveModel = new CardCompanyModel();
            companySaveModel.setCompanyName(companyNameEt.getText().toString().trim());
            companySaveModel.setCompanyPhones(companyContactEt.getText().toString().trim());
            companySaveModel.setCompanyHomePageUrl(companyWebsiteEt.getText().toString().trim());
            // A map address model takes priority over the loaded card. Coordinates become strings
            // through "" + double, so 31.23 becomes "31.23".
            if (companyMapAddressModel != null) {
                companySaveModel.setCompanyAddress(companyMapAddressModel.getAddress());
                if (companyMapAddressModel.getLatLonPoint() != null) {
                    companySaveModel.setCompanyAddressLat("" + companyMapAddressModel.getLatLonPoint().getLatitude());
                    companySaveModel.setCompanyAddressLng("" + companyMapAddressModel.getLatLonPoint().getLongitude());
                }
            } else {
                if (cardModel.getCompanyNameCardDto() != null) {
                    companySaveModel.setCompanyAddress(cardModel.getCompanyNameCardDto().getCompanyAddress());
                    companySaveModel.setCompanyAddressLat(cardModel.getCompanyNameCardDto().getCompanyAddressLat());
                    companySaveModel.setCompanyAddressLng(cardModel.getCompanyNameCardDto().getCompanyAddressLng());
                }
            }
            companySaveModel.setCompanyDescription(companyIntroductionEt.getText().toString().trim());
            companySaveModel.setCompanyRemark(companyOtherEt.getText().toString().trim());
            preCardMode.setCompanyNameCardDto(companySaveModel);

            // Nothing above sets a logo key, so the loaded card's key is carried over when the
            // card has a company part. successList replaces it after a new logo upload.
            if (preCardMode.getCompanyNameCardDto() == null || StringUtils.isEmpty(preCardMode.getCompanyNameCardDto().getCompanyLogo())) {
                if (cardModel.getCompanyNameCardDto() != null) {
                    companySaveModel.setCompanyLogo(cardModel.getCompanyNameCardDto().getCompanyLogo());
                }
            }
        }

        CardPersonalModel personalSaveMode = new CardPersonalModel();
        personalSaveMode.setName(personalNameEt.getText().toString().trim());
        personalSaveMode.setPhoneNumber(personalContactEt.getText().toString().trim());
        personalSaveMode.setEmail(personalEmailEt.getText().toString().trim());
        if (personalMapAddressModel != null) {
            personalSaveMode.setAddress(personalMapAddressModel.getAddress());
            if (personalMapAddressModel.getLatLonPoint() != null) {
                personalSaveMode.setAddressLat("" + personalMapAddressModel.getLatLonPoint().getLatitude());
                personalSaveMode.setAddressLng("" + personalMapAddressModel.getLatLonPoint().getLongitude());
            }
        } else {
            if (cardModel != null && cardModel.getUserNameCardDto() != null) {
                personalSaveMode.setAddress(cardModel.getUserNameCardDto().getAddress());
                personalSaveMode.setAddressLat(cardModel.getUserNameCardDto().getAddressLat());
                personalSaveMode.setAddressLng(cardModel.getUserNameCardDto().getAddressLng());
            }
        }

        // Keeps the loaded head photo key unless preCardMode already holds one. successList
        // replaces it after a new upload.
        if (preCardMode.getUserNameCardDto() == null || StringUtils.isEmpty(preCardMode.getUserNameCardDto().getHeadPhoto())) {
            if (cardModel != null && cardModel.getUserNameCardDto() != null) {
                personalSaveMode.setHeadPhoto(cardModel.getUserNameCardDto().getHeadPhoto());
            }
        }

        // Same carry-over for the QR image key.
        if (preCardMode.getUserNameCardDto() == null || StringUtils.isEmpty(preCardMode.getUserNameCardDto().getWechatQrCode())) {
            if (cardModel != null && cardModel.getUserNameCardDto() != null) {
                personalSaveMode.setWechatQrCode(cardModel.getUserNameCardDto().getWechatQrCode());
            }
        }
        personalSaveMode.setDescription(personalIntroductionEt.getText().toString().trim());
        personalSaveMode.setRemark(personalOtherEt.getText().toString().trim());
        preCardMode.setUserNameCardDto(personalSaveMode);

        // No-update check: if every compared field is empty and no cropped image is waiting, the
        // save stops with a toast. Keys carried over from cardModel count as content, so a loaded
        // card with an image passes the check.
        if (companyCardLl.getVisibility() == View.VISIBLE) {
            if (companySaveModel == null) {
                if (StringUtils.isEmpty(personalSaveMode.getAddress()) && StringUtils.isEmpty(personalSaveMode.getAddressLat())
                        && StringUtils.isEmpty(personalSaveMode.getAddressLng()) && StringUtils.isEmpty(personalSaveMode.getEmail())
                        && StringUtils.isEmpty(personalSaveMode.getPhoneNumber()) && StringUtils.isEmpty(personalSaveMode.getRemark())
                        && StringUtils.isEmpty(personalSaveMode.getDescription()) && StringUtils.isEmpty(personalSaveMode.getHeadPhoto())
                        && StringUtils.isEmpty(personalSaveMode.getName()) && StringUtils.isEmpty(personalSaveMode.getWechatQrCode())
                        && StringUtils.isEmpty(personalHeadFilePath) && StringUtils.isEmpty(personalWechatQRFilePath)) {
                    ToastUtils.showToast(mainGroup, getString(R.string.no_update));
                    return;
                }
            } else if (companySaveModel != null) {
                // With a company part, the check also requires every company field, the logo key
                // and companyLogoFilePath to be empty before refusing.
                if (StringUtils.isEmpty(personalSaveMode.getAddress()) && StringUtils.isEmpty(personalSaveMode.getAddressLat())
                        && StringUtils.isEmpty(personalSaveMode.getAddressLng()) && StringUtils.isEmpty(personalSaveMode.getEmail())
                        && StringUtils.isEmpty(personalSaveMode.getPhoneNumber()) && StringUtils.isEmpty(personalSaveMode.getRemark())
                        && StringUtils.isEmpty(personalSaveMode.getDescription()) && StringUtils.isEmpty(personalSaveMode.getHeadPhoto())
                        && StringUtils.isEmpty(personalSaveMode.getName()) && StringUtils.isEmpty(personalSaveMode.getWechatQrCode())
                        && StringUtils.isEmpty(personalHeadFilePath) && StringUtils.isEmpty(personalWechatQRFilePath)
                        && StringUtils.isEmpty(companySaveModel.getCompanyAddressLat()) && StringUtils.isEmpty(companySaveModel.getCompanyAddress())
                        && StringUtils.isEmpty(companySaveModel.getCompanyAddressLng()) && StringUtils.isEmpty(companySaveModel.getCompanyHomePageUrl())
                        && StringUtils.isEmpty(companySaveModel.getCompanyName()) && StringUtils.isEmpty(companySaveModel.getCompanyRemark())
                        && StringUtils.isEmpty(companySaveModel.getCompanyDescription()) && StringUtils.isEmpty(companySaveModel.getCompanyLogo())
                        && StringUtils.isEmpty(companySaveModel.getCompanyPhones()) && StringUtils.isEmpty(companyLogoFilePath)) {
                    ToastUtils.showToast(mainGroup, getString(R.string.no_update));
                    return;
                }
            }
        } else {
            if (StringUtils.isEmpty(personalSaveMode.getAddress()) && StringUtils.isEmpty(personalSaveMode.getAddressLat())
                    && StringUtils.isEmpty(personalSaveMode.getAddressLng()) && StringUtils.isEmpty(personalSaveMode.getEmail())
                    && StringUtils.isEmpty(personalSaveMode.getPhoneNumber()) && StringUtils.isEmpty(personalSaveMode.getRemark())
                    && StringUtils.isEmpty(personalSaveMode.getDescription()) && StringUtils.isEmpty(personalSaveMode.getHeadPhoto())
                    && StringUtils.isEmpty(personalSaveMode.getName()) && StringUtils.isEmpty(personalSaveMode.getWechatQrCode())
                    && StringUtils.isEmpty(personalHeadFilePath) && StringUtils.isEmpty(personalWechatQRFilePath)) {
                ToastUtils.showToast(mainGroup, getString(R.string.no_update));
                return;
            }
        }

        // The list is reused between saves and emptied first, so images queued by an earlier
        // attempt are not queued again.
        if (preUploadModelList == null) {
            preUploadModelList = new ArrayList<>();
        } else {
            preUploadModelList.clear();
        }

        // Each non-empty path becomes one upload. A new logo and a new head give two entries; a QR
        // crop alone gives one.
        if (!StringUtils.isEmpty(companyLogoFilePath)) {
            UploadModel uploadModel = new UploadModel();
            uploadModel.setPath(companyLogoFilePath);
            preUploadModelList.add(uploadModel);
        }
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

        // Validation runs after the list is built. A failure returns before the progress dialog
        // appears, and the list stays filled until the next preSave clears it.
        if (companyCardLl.getVisibility() == View.VISIBLE) {
            if (!companyInfoReg(companySaveModel)) {
                return;
            }
            if (!personalInfoReg(personalSaveMode)) {
                return;
            }
        } else {
            if (!personalInfoReg(personalSaveMode)) {
                return;
            }
        }

        showProgressDialog(getString(R.string.requesting));
        if (preUploadModelList != null && preUploadModelList.size() > 0) {
            // Uploads start on an io thread. The chain continues in successList, which calls
            // saveCard once the uploads succeed.
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    if (preUploadModelList != null && preUploadModelList.size() > 0) {
                        uploadImage(6, preUploadModelList);
                    } else {
                        saveCard();
                    }
                }
            }).subscribeOn(Schedulers.io()).subscribe(uploadObserver);
        } else {
            saveCard();
        }
    }

    /**
     * Requests upload tokens with the type value 6 for all models. It then hands the token results
     * to an UploadTask that reports back to this fragment through onUploadSuccess, onUploadError
     * and successList.
     */
    private void uploadImage(int type, List<UploadModel> uploadModels) {
        new UploadTokenTask().getUploadTokens(mainGroup, type, uploadModels, new OnUploadTokenListener() {
            @Override
            public void onTokenSuccess(UploadModel uploadModel, List<UploadModel> successList, List<UploadModel> errorList) {
                UploadTask task = new UploadTask(mainGroup, successList, errorList);
                task.setOnUploadSuccessListener(CardSettingFm.this);
                task.uploadImage();
            }

            @Override
            public void onError() {
                // A token failure is posted through rootSv, so closing the dialog and showing the
                // toast run on the main thread.
                rootSv.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelProgressDialog();
                        ToastUtils.showToast(mainGroup, getString(R.string.upload_error));
                    }
                });
            }
        });
    }

    /**
     * Subscribed to the io-thread Observable from preSave. call emits nothing, so this observer is
     * reached only when call throws, through onError.
     */
    Observer<String> uploadObserver = new Observer<String>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            // Adds NetWorkErrorFm only when none is on the stack or the one on the stack is not
            // visible, so repeated errors do not pile up error screens.
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                    || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
            }
        }

        @Override
        public void onNext(String info) {

        }
    };

    /**
     * Returns false after a toast for the first rule broken. An empty website and empty phones
     * both pass.
     */
    private boolean companyInfoReg(CardCompanyModel companySaveModel) {
        if (!StringUtils.isEmpty(companySaveModel.getCompanyHomePageUrl()) && !StringUtils.isUrl(companySaveModel.getCompanyHomePageUrl())) {
            ToastUtils.showToast(mainGroup, getString(R.string.company_website_error));
            return false;
        }

        if (!StringUtils.isEmpty(companySaveModel.getCompanyPhones())) {
            // indexOf > 0 means there is a comma after the first character. A value that starts
            // with a comma goes to the single-number branch below.
            if (companySaveModel.getCompanyPhones().indexOf(",") > 0) {
                String[] phones = companySaveModel.getCompanyPhones().split(",");
                // String.split drops trailing empty parts, so "13800000000," yields one element
                // and is refused here.
                if (phones.length < 2) {
                    ToastUtils.showToast(mainGroup, getString(R.string.company_contact_error));
                    return false;
                }
                if (phones != null && phones.length > 0) {
                    boolean isAllRight = true;
                    // Every part must pass RegexUtils.isMobileExact, StringUtils.isFixedPhone or
                    // StringUtils.isFourZeroZeroOrEightZeroZeroPhone. Parts are not trimmed, so a
                    // space after a comma stays in the checked text.
                    for (String phone : phones) {
                        if (RegexUtils.isMobileExact(phone) || StringUtils.isFixedPhone(phone) || StringUtils.isFourZeroZeroOrEightZeroZeroPhone(phone)) {
                            continue;
                        }
                        isAllRight = false;
                        break;
                    }
                    if (!isAllRight) {
                        ToastUtils.showToast(mainGroup, getString(R.string.company_contact_error));
                        return false;
                    }
                } else {
                    ToastUtils.showToast(mainGroup, getString(R.string.company_contact_error));
                    return false;
                }
            } else {
                // A single number must pass at least one of the same three checks.
                if (!RegexUtils.isMobileExact(companySaveModel.getCompanyPhones()) && !StringUtils.isFixedPhone(companySaveModel.getCompanyPhones())
                        && !StringUtils.isFourZeroZeroOrEightZeroZeroPhone(companySaveModel.getCompanyPhones())) {
                    ToastUtils.showToast(mainGroup, getString(R.string.company_contact_error));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Applies the same phone rules as companyInfoReg with the personal message, plus an email
     * format check when the email is filled.
     */
    private boolean personalInfoReg(CardPersonalModel personalSaveMode) {
        if (!StringUtils.isEmpty(personalSaveMode.getPhoneNumber())) {
            if (personalSaveMode.getPhoneNumber().indexOf(",") > 0) {
                String[] phones = personalSaveMode.getPhoneNumber().split(",");
                if (phones.length < 2) {
                    ToastUtils.showToast(mainGroup, getString(R.string.contact_error));
                    return false;
                }
                if (phones != null && phones.length > 0) {
                    boolean isAllRight = true;
                    for (String phone : phones) {
                        if (RegexUtils.isMobileExact(phone) || StringUtils.isFixedPhone(phone) || StringUtils.isFourZeroZeroOrEightZeroZeroPhone(phone)) {
                            continue;
                        }
                        isAllRight = false;
                        break;
                    }
                    if (!isAllRight) {
                        ToastUtils.showToast(mainGroup, getString(R.string.contact_error));
                        return false;
                    }
                } else {
                    ToastUtils.showToast(mainGroup, getString(R.string.contact_error));
                    return false;
                }
            } else {
                if (!RegexUtils.isMobileExact(personalSaveMode.getPhoneNumber()) && !StringUtils.isFixedPhone(personalSaveMode.getPhoneNumber())
                        && !StringUtils.isFourZeroZeroOrEightZeroZeroPhone(personalSaveMode.getPhoneNumber())) {
                    ToastUtils.showToast(mainGroup, getString(R.string.contact_error));
                    return false;
                }
            }
        }

        if (!StringUtils.isEmpty(personalSaveMode.getEmail()) && !StringUtils.isEmail(personalSaveMode.getEmail())) {
            ToastUtils.showToast(mainGroup, getString(R.string.email_format));
            return false;
        }
        return true;
    }

    /**
     * Sends both parts of preCardMode to the card create endpoint. observer handles the reply, the
     * same way it handles a card load.
     */
    private void saveCard() {
        unsubscribe();
        subscription = Network.getCardApi().create(RequestUtil.getCardCreate(mainGroup, preCardMode.getCompanyNameCardDto(), preCardMode.getUserNameCardDto()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * Sets the shown address and the model that preSave will send. Unlike the address branches in
     * onActivityResult, it does not skip an empty address.
     */
    public void setCompanyAddress(MapAddressModel mapAddressModel) {
        companyAddressTv.setText(mapAddressModel.getAddress());
        companyMapAddressModel = mapAddressModel;
    }

    /**
     * Personal counterpart of setCompanyAddress.
     */
    public void setPersonalAddress(MapAddressModel mapAddressModel) {
        personalAddressTv.setText(mapAddressModel.getAddress());
        personalMapAddressModel = mapAddressModel;
    }

    /**
     * Which image slot the next crop fills: 1 is the company logo, 2 the personal head, 3 the QR
     * image. Set in onClick and read in handleCrop.
     */
    private int type = 1;

    /**
     * 进入相册
     */
    public void gotoAlbum() {
        // Records this fragment's tag on the host before leaving the screen, as the address
        // pickers do.
        mainGroup.currFragmentTag = CardSettingFm.class.getSimpleName();
        // 启动多图片选择器
        Intent intent = new Intent(mainGroup, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 1);
        // 设置选择模式
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        // Started from the fragment with request code 1004, which onActivityResult matches.
        startActivityForResult(intent, 1004);
    }

    /**
     * 接收回调数据并开始裁减
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {

                // Only the first selected path is used, in line with the limit of one image.
                List<String> paths = data.getStringArrayListExtra("select_result");

                if (paths != null && paths.size() > 0) {
                    String destPath = paths.get(0);
                    // webp files are decoded and rewritten as a jpg in the cache directory before
                    // cropping. Each conversion overwrites the same 0.jpg file.
                    if ("webp".equalsIgnoreCase(FileUtils.getFileExtension(destPath))) {
                        Bitmap bitmap = ImageUtils.getImageFromLocal(destPath);
                        ImageUtils.saveImageFile(CommonUtils.getCachePath() + "/0.jpg", bitmap);
                        destPath = CommonUtils.getCachePath() + "/0.jpg";
                    }

                    // Crops to a 1:1 square into a fixed cache file named cropped. The crop is
                    // started from the host activity, and its result is handled under
                    // Crop.REQUEST_CROP.
                    Crop.of(Uri.fromFile(new File(destPath)), Uri.fromFile(new File(CommonUtils.getCachePath(), "cropped"))).withAspect(1, 1).start(mainGroup);
                }

            }
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (requestCode == RequestCodeUtil.CARD_PERSONAL_SETTING_ADDRESS_RC) {
            // Address results are taken only when they carry a non-empty address; otherwise the
            // previous address and model stay.
            if (data != null) {
                MapAddressModel mapAddressModel = data.getParcelableExtra("mapAddressModel");
                if (mapAddressModel != null && !StringUtils.isEmpty(mapAddressModel.getAddress())) {
                    personalAddressTv.setText(mapAddressModel.getAddress());
                    personalMapAddressModel = mapAddressModel;
                }
            }
        } else if (requestCode == RequestCodeUtil.CARD_COMPANY_SETTING_ADDRESS_RC) {
            if (data != null) {
                MapAddressModel mapAddressModel = data.getParcelableExtra("mapAddressModel");
                if (mapAddressModel != null && !StringUtils.isEmpty(mapAddressModel.getAddress())) {
                    companyAddressTv.setText(mapAddressModel.getAddress());
                    companyMapAddressModel = mapAddressModel;
                }
            }
        }
    }

    /**
     * On RESULT_OK the cropped image is reloaded, written to a file with the arguments 512, 512,
     * previewed, and its path stored for upload according to type. Result codes other than
     * RESULT_OK and RESULT_ERROR do nothing.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = ImageUtils.getBitmapFromUri(mainGroup, Crop.getOutput(result));
            String filePath = ImageUtils.convertBitmapToFile(bitmap, 512, 512);
            if (!StringUtils.isEmpty(filePath)) {
                // The preview is decoded at 105 × 105 with auto-rotation, while the stored file is
                // the one that gets uploaded.
                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(filePath)))
                        .setResizeOptions(new ResizeOptions(105, 105))
                        .setAutoRotateEnabled(true)
                        .build();
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(imageRequest)
                        .build();
                if (type == 1) {
                    companyLogoFilePath = filePath;
                    companyLogoSdv.setController(controller);
                } else if (type == 2) {
                    personalHeadFilePath = filePath;
                    personalHeadSdv.setController(controller);
                } else if (type == 3) {
                    personalWechatQRFilePath = filePath;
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
     * Local paths queued for upload by preSave and reused across saves. successList requires it to
     * be non-empty before applying keys.
     */
    private List<UploadModel> preUploadModelList;

    /**
     * Needs no action per file, because keys are applied in successList once all uploads finish.
     */
    @Override
    public void onUploadSuccess(String fileName, String url) {
    }

    /**
     * Shows the upload message, or a default text when the message is empty.
     */
    @Override
    public void onUploadError(String message) {
        ToastUtils.showToast(mainGroup, StringUtils.isEmpty(message) ? getString(R.string.upload_error_f3) : message);
    }

    /**
     * 返回最后更新的成功和失败的列表
     */
    @Override
    public void successList(List<UploadModel> sList, List<UploadModel> fList) {
        // Any failed upload stops the save and shows the number of failures; one failed image out
        // of three shows 1.
        if (fList != null && fList.size() > 0) {
            ToastUtils.showToast(mainGroup, String.format(getResources().getString(R.string.num_image_upload_error), fList.size()));
            cancelProgressDialog();
            return;
        }

        if (sList != null && sList.size() > 0) {
            if (preUploadModelList == null || preUploadModelList.size() <= 0) {
                ToastUtils.showToast(mainGroup, getString(R.string.upload_error));
                cancelProgressDialog();
                return;
            }

            // Maps each uploaded file back to its slot by comparing its path with the stored
            // paths, then writes the returned key into preCardMode. Entries not marked as
            // successful are skipped.
            for (UploadModel uploadModel : sList) {
                if (!uploadModel.isUploadSuccess()) {
                    continue;
                }
                if (uploadModel.getPath().equals(companyLogoFilePath)) {
                    if (preCardMode != null && preCardMode.getCompanyNameCardDto() != null) {
                        preCardMode.getCompanyNameCardDto().setCompanyLogo(uploadModel.getKey());
                    }
                } else if (uploadModel.getPath().equals(personalHeadFilePath)) {
                    if (preCardMode != null && preCardMode.getUserNameCardDto() != null) {
                        preCardMode.getUserNameCardDto().setHeadPhoto(uploadModel.getKey());
                    }

                } else if (uploadModel.getPath().equals(personalWechatQRFilePath)) {
                    if (preCardMode != null && preCardMode.getUserNameCardDto() != null) {
                        preCardMode.getUserNameCardDto().setWechatQrCode(uploadModel.getKey());
                    }
                }
            }

            // Saves once the keys are in place; the progress dialog stays up until observer closes
            // it.
            saveCard();
        } else {
            ToastUtils.showToast(mainGroup, getString(R.string.upload_error));
            cancelProgressDialog();
        }
    }

    /**
     * Posted by onTouch after 300 ms. It focuses the tapped field and scrolls to the offset minus
     * heightBat, plus 44 dp and the toolbar top padding passed through dip2px. For example, an
     * offset of 500 px with heightBat 800 px and 100 px added gives -200, which ScrollView clamps
     * to the top.
     */
    @Override
    public void run() {
        currActionView.requestFocus();
        rootSv.smoothScrollTo(0, scrollHeight - heightBat + ScreenUtils.dip2px(mainGroup, 44) + ScreenUtils.dip2px(mainGroup, mainGroup.getResources().getDimension(R.dimen.tool_bar_top_padding)));
    }
}
