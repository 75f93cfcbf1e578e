/*
 * Loads the user's company and personal business cards from the card API and shows them. The cards
 * can be acted on, or a choice of them can be picked for another screen. initView binds every
 * view. setData() then starts loadData(), whose successful response is cached in preferences and
 * drawn by loadSuccess(), which hides each row whose field is empty. A CardModel passed through
 * setData(Object...) switches to selection mode: the check icons' tags hold "0" or "1", onClick
 * toggles them, and the bottom bar hands the chosen parts to the StampEditFm on the stack. Without
 * one, taps open the setting screens, the website preview, the map app or the dialler, the last
 * through preGotoAlbum after a CALL_PHONE permission check.
 */
package com.hotel.ddms.fragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.models.CardCompanyModel;
import com.hotel.ddms.models.CardModel;
import com.hotel.ddms.models.CardPersonalModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.utils.ConstantsUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 名片
 */
public class CardFm extends BaseFragment implements View.OnClickListener {

    /**
     * Action rows under each card. The call and navigation rows are shown only when the matching
     * phone or address field has text, and the remark rows only when a remark exists.
     */
    private TextView personalOneTouchCallTv;
    private TextView personalClickNavigationTv;
    private TextView personalOtherTv;
    private TextView companyOneTouchCallTv;
    private TextView companyClickNavigationTv;
    private TextView companyOtherTv;

    /**
     * Shows the company home page URL. In browse mode, tapping it opens that URL in WebPreviewFm.
     */
    private TextView companyWebsiteTv;

    /**
     * Card from the most recent successful load, replaced on each one and null until then. onClick
     * reads it for every detail action and for the selection it hands on.
     */
    private CardModel cardModel;


    //bottom
    private RelativeLayout bottomContainer;

    /**
     * Wraps the logo, name, phone, website and address rows. It is hidden when all five are empty.
     */
    private RelativeLayout companyBaseInfoRl;

    /**
     * Filled company content. It alternates with companyEmptyRl, and in selection mode tapping it
     * toggles the company check icon.
     */
    private LinearLayout companyInfoRl;
    private ImageView companySelectedIv;
    private TextView companyNameTv;

    private LinearLayout companyQRLl;
    private SimpleDraweeView companyQRSdv;
    private TextView companyCardSettingTv;
    private TextView companyPhoneTv;
    private TextView companyAddressTv;
    private TextView companyInfoTv;
    private SimpleDraweeView companyLogoSdv;

    /**
     * Placeholder shown instead of companyInfoRl when there is no company DTO or every company
     * field is empty.
     */
    private RelativeLayout companyEmptyRl;

    private LinearLayout personalBaseInfo;

    private LinearLayout personalInfoRl;
    private ImageView personalSelectedIv;
    private TextView personalNameTv;
    /**
     * Personal container that loadSuccess shows with the QR code only when some earlier personal
     * content exists.
     */
    private LinearLayout onlyQrLl;
    private SimpleDraweeView personalWechatQrSdv;
    private TextView personalCardSettingTv;
    private TextView personalPhoneTv;
    private TextView personalEmailTv;
    private TextView personalAddressTv;
    private TextView personalInfoTv;
    private SimpleDraweeView personalLogoSdv;

    private RelativeLayout personalEmptyRl;

    /**
     * Outer card containers. In browse mode, and whenever a card turns out empty, tapping one
     * opens the matching setting screen.
     */
    private RelativeLayout companyCardRl;
    private RelativeLayout personalCardRl;

    /**
     * Dividers between card sections. loadSuccess recomputes their visibility from which
     * neighbouring sections have content.
     */
    private View companyLine;
    private View companyLine1;
    private View personalLine;
    private View personalLine1;
    private View personalLine2;
    private View personalLine3;


    /**
     * Card handed in by the caller. A non-null value turns on selection mode, and its non-null
     * DTOs decide which check icons start out selected.
     */
    private CardModel selectCardMode;

    @Override
    public void initEvent(View view) {
        // The back button uses the base class's shared listener. bottomContainer is dereferenced
        // here, so initView must already have bound it.
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        bottomContainer.setOnClickListener(this);
    }

    @Override
    public void setData(Object... params) {
        super.setData(params);
        // Expects at least one parameter whose first element is a CardModel or null. A null first
        // element leaves the screen in browse mode.
        selectCardMode = (CardModel) params[0];
    }

    @Override
    public void initView(View view) {
        TextView textView = (TextView) view.findViewById(com.hotel.ddms.R.id.title_tv);
        // Title text comes from the stamp_card string resource.
        setTitleText(textView, getString(com.hotel.ddms.R.string.stamp_card));

        bottomContainer = (RelativeLayout) view.findViewById(R.id.bottom_container);

        companyCardRl = (RelativeLayout) view.findViewById(R.id.company_card_rl);
        personalCardRl = (RelativeLayout) view.findViewById(R.id.personal_card_rl);
        companyEmptyRl = (RelativeLayout) view.findViewById(R.id.company_empty_rl);
        personalEmptyRl = (RelativeLayout) view.findViewById(R.id.personal_empty_rl);

        companyBaseInfoRl = (RelativeLayout) view.findViewById(R.id.company_base_info_rl);
        personalBaseInfo = (LinearLayout) view.findViewById(R.id.personal_base_info_ll);
        //公司
        companyInfoRl = (LinearLayout) view.findViewById(R.id.company_info_rl);
        companyQRLl = (LinearLayout) view.findViewById(R.id.company_qr_ll);
        onlyQrLl = (LinearLayout) view.findViewById(R.id.only_qr_ll);

        companyLogoSdv = (SimpleDraweeView) view.findViewById(R.id.company_logo_sdv);
        companyQRSdv = (SimpleDraweeView) view.findViewById(R.id.company_wechat_qr_sdv);

        companyNameTv = (TextView) view.findViewById(R.id.company_name_tv);
        companyCardSettingTv = (TextView) view.findViewById(R.id.company_card_setting_tv);
        companyPhoneTv = (TextView) view.findViewById(R.id.company_phone_tv);
        companyWebsiteTv = (TextView) view.findViewById(R.id.company_website_tv);
        companyAddressTv = (TextView) view.findViewById(R.id.company_address_tv);
        companyInfoTv = (TextView) view.findViewById(R.id.company_info_tv);
        companyOneTouchCallTv = (TextView) view.findViewById(R.id.company_one_touch_call_tv);
        companyClickNavigationTv = (TextView) view.findViewById(R.id.company_click_navigation_tv);
        companyOtherTv = (TextView) view.findViewById(R.id.company_other_tv);

        companyLine = view.findViewById(R.id.company_line);
        companyLine1 = view.findViewById(R.id.company_line_1);
        companySelectedIv = (ImageView) view.findViewById(R.id.company_selected_iv);
        //个人
        personalInfoRl = (LinearLayout) view.findViewById(R.id.personal_info_rl);

        personalLogoSdv = (SimpleDraweeView) view.findViewById(R.id.personal_logo_sdv);
        personalWechatQrSdv = (SimpleDraweeView) view.findViewById(R.id.personal_wechat_qr_sdv);

        personalNameTv = (TextView) view.findViewById(R.id.personal_name_tv);
        personalCardSettingTv = (TextView) view.findViewById(R.id.personal_card_setting_tv);
        personalPhoneTv = (TextView) view.findViewById(R.id.personal_phone_tv);
        personalEmailTv = (TextView) view.findViewById(R.id.personal_email_tv);
        personalAddressTv = (TextView) view.findViewById(R.id.personal_address_tv);
        personalInfoTv = (TextView) view.findViewById(R.id.personal_info_tv);
        personalOneTouchCallTv = (TextView) view.findViewById(R.id.personal_one_touch_call_tv);
        personalClickNavigationTv = (TextView) view.findViewById(R.id.personal_click_navigation_tv);
        personalOtherTv = (TextView) view.findViewById(R.id.personal_other_tv);

        personalLine = view.findViewById(R.id.personal_line);
        // Field numbering is shifted by one from the view ids: personalLine1 is personal_line_2,
        // personalLine2 is personal_line_3 and personalLine3 is personal_line_4.
        personalLine1 = view.findViewById(R.id.personal_line_2);
        personalLine2 = view.findViewById(R.id.personal_line_3);
        personalLine3 = view.findViewById(R.id.personal_line_4);

        personalSelectedIv = (ImageView) view.findViewById(R.id.personal_selected_iv);
    }

    @Override
    protected void setData() {
        // The progress dialog is dismissed by loadData's onCompleted or onError. The request runs
        // asynchronously, so the mode setup below happens before loadSuccess fills the cards.
        showProgressDialog("");
        loadData();

        if (selectCardMode != null) {
            bottomContainer.setVisibility(View.VISIBLE);
            companyInfoRl.setOnClickListener(this);
            personalInfoRl.setOnClickListener(this);

            // A DTO present in the incoming selection marks its side as chosen with tag "1".
            // Otherwise only the unselected icon is set and the tag is left as it was.
            if (selectCardMode.getCompanyNameCardDto() != null) {
                companySelectedIv.setTag("1");
                companySelectedIv.setImageResource(R.mipmap.common_file_selected);
            } else {
                companySelectedIv.setImageResource(R.mipmap.common_file_un_selected);
            }

            if (selectCardMode.getUserNameCardDto() != null) {
                personalSelectedIv.setTag("1");
                personalSelectedIv.setImageResource(R.mipmap.common_file_selected);
            } else {
                personalSelectedIv.setImageResource(R.mipmap.common_file_un_selected);
            }

            companySelectedIv.setVisibility(View.VISIBLE);
            personalSelectedIv.setVisibility(View.VISIBLE);

            // Card-setting entries are hidden in selection mode; only the check icons and the
            // bottom bar are wired for taps.
            companyCardSettingTv.setVisibility(View.GONE);
            personalCardSettingTv.setVisibility(View.GONE);
        } else {
            // Browse mode hides the selection controls and wires the card containers, the
            // navigation rows and the website row. The call rows get their listeners in
            // loadSuccess, only once a number is present.
            companySelectedIv.setVisibility(View.GONE);
            personalSelectedIv.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);

            companyCardRl.setOnClickListener(this);
            personalCardRl.setOnClickListener(this);
            companyClickNavigationTv.setOnClickListener(this);
            personalClickNavigationTv.setOnClickListener(this);
            companyWebsiteTv.setOnClickListener(this);
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.card;
    }

    @Override
    public void onClick(View v) {
        // One listener serves every clickable view and dispatches on the view id. Each detail
        // action acts only when the relevant DTO and fields of the loaded cardModel are non-empty.
        switch (v.getId()) {
            case R.id.company_card_rl://公司名片编辑未设置
                mainGroup.addFragment(new CardCompanySettingFm(), "CardCompanySettingFm");
                break;
            case R.id.company_website_tv://公司网站
                // A missing company DTO or an empty URL makes the tap do nothing.
                if (cardModel.getCompanyNameCardDto() != null && !StringUtils.isEmpty(cardModel.getCompanyNameCardDto().getCompanyHomePageUrl())) {
                    mainGroup.addFragment(new WebPreviewFm(), new Object[]{cardModel.getCompanyNameCardDto().getCompanyHomePageUrl()});
                }
                break;
            case R.id.personal_card_rl://个人名片编辑未设置
                mainGroup.addFragment(new CardPersonalSettingFm(), "CardPersonalSettingFm");
                break;
            case R.id.company_one_touch_call_tv://公司一键呼叫
                // The phone string may hold several comma-separated numbers; preGotoAlbum lets the
                // user pick one of them.
                if (cardModel.getCompanyNameCardDto() != null && !StringUtils.isEmpty(cardModel.getCompanyNameCardDto().getCompanyPhones())) {
                    preGotoAlbum(cardModel.getCompanyNameCardDto().getCompanyPhones());
                }
                break;
            case R.id.company_click_navigation_tv://公司一键导航
                if (cardModel.getCompanyNameCardDto() != null
                        && !StringUtils.isEmpty(cardModel.getCompanyNameCardDto().getCompanyAddressLng())
                        && !StringUtils.isEmpty(cardModel.getCompanyNameCardDto().getCompanyAddressLat())) {
                    // Navigation needs both coordinates. openMapApp takes latitude first, then
                    // longitude, and the address text is passed last.
                    mainGroup.openMapApp(cardModel.getCompanyNameCardDto().getCompanyAddressLat(),
                            cardModel.getCompanyNameCardDto().getCompanyAddressLng(), cardModel.getCompanyNameCardDto().getCompanyAddress());
                }
                break;
            case R.id.personal_one_touch_call_tv://个人一键呼叫
                // The personal phone string goes through the same permission and multi-number
                // handling as the company one.
                if (cardModel.getUserNameCardDto() != null && !StringUtils.isEmpty(cardModel.getUserNameCardDto().getPhoneNumber())) {
                    preGotoAlbum(cardModel.getUserNameCardDto().getPhoneNumber());
                }
                break;
            case R.id.personal_click_navigation_tv://个人一键导航
                // The personal address needs both coordinates, just as the company address does.
                if (cardModel.getUserNameCardDto() != null
                        && !StringUtils.isEmpty(cardModel.getUserNameCardDto().getAddressLng())
                        && !StringUtils.isEmpty(cardModel.getUserNameCardDto().getAddressLat())) {
                    mainGroup.openMapApp(cardModel.getUserNameCardDto().getAddressLat(),
                            cardModel.getUserNameCardDto().getAddressLng(), cardModel.getUserNameCardDto().getAddress());
                }
                break;
            case R.id.company_info_rl:
                // Two-state toggle on the icon's tag: "0" becomes "1" with the selected icon, and
                // any other value becomes "0". getTag() is dereferenced, so the tag must be set
                // before the first tap.
                if ("0".equals(companySelectedIv.getTag().toString())) {
                    companySelectedIv.setTag("1");
                    companySelectedIv.setImageResource(R.mipmap.common_file_selected);
                } else {
                    companySelectedIv.setTag("0");
                    companySelectedIv.setImageResource(R.mipmap.common_file_un_selected);
                }
                break;
            case R.id.personal_info_rl:
                // Same toggle for the personal check icon; the bottom bar reads both tags.
                if ("0".equals(personalSelectedIv.getTag().toString())) {
                    personalSelectedIv.setTag("1");
                    personalSelectedIv.setImageResource(R.mipmap.common_file_selected);
                } else {
                    personalSelectedIv.setTag("0");
                    personalSelectedIv.setImageResource(R.mipmap.common_file_un_selected);
                }
                break;
            case R.id.bottom_container:
                // Looks up the StampEditFm instance registered in AppFragmentManager. If none is
                // registered, the tap does nothing.
                StampEditFm stampFragment =
                        (StampEditFm) AppFragmentManager.getAppManager().getStrackFragment(StampEditFm.class);
                if (stampFragment != null) {
                    // A fresh model carries only the chosen parts. This local name shadows the
                    // field, so this.cardModel is the loaded card. Example: a company tag of "1"
                    // and a personal tag of "0" send a model with only the company DTO set.
                    CardModel cardModel = new CardModel();
                    if ("1".equals(companySelectedIv.getTag().toString())) {
                        cardModel.setCompanyNameCardDto(this.cardModel.getCompanyNameCardDto());
                    }
                    if ("1".equals(personalSelectedIv.getTag().toString())) {
                        cardModel.setUserNameCardDto(this.cardModel.getUserNameCardDto());
                    }
                    stampFragment.updateStampCard(cardModel);
                    // Pops this screen off the back stack right after handing over the selection.
                    getFragmentManager().popBackStackImmediate();
                }
                break;
        }
    }

    /**
     * unsubscribe() runs before the subscription field is reassigned. The request runs on the io
     * scheduler and its callbacks on the Android main thread, which the view updates in
     * loadSuccess require.
     */
    public void loadData() {
        unsubscribe();
        subscription = Network.getCardApi()
                .getCardDetail(RequestUtil.getRequestParams(mainGroup))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        // In RxJava 1, onCompleted and onError are mutually exclusive, so each one
                        // closes the progress dialog itself.
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        //弹出断网界面
                        if (!(AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) != null
                                && AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())) {
                            // Opens the network error screen with the error message and 1. This is
                            // skipped when a NetWorkErrorFm is already registered and visible, so
                            // repeated failures do not stack several error screens.
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        // Only code 200 counts as success. It records the "card_is_has" flag and
                        // caches the data as JSON under the card key before rendering. Any other
                        // code just shows the server message, and the progress dialog is closed in
                        // onCompleted.
                        if (baseModel.getCode() == 200) {
                            PreferencesUtils.putString(mainGroup, "card_is_has", "1");
                            PreferencesUtils.putString(mainGroup, ConstantsUtils.getCacheCardKey(), new Gson().toJson(baseModel.getData()));
                            cardModel = (CardModel) baseModel.getData();
                            loadSuccess(cardModel);
                        } else {
                            ToastUtils.showToast(mainGroup, baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * A null card leaves the screen unchanged. Only a card whose isMaster() is true shows the
     * company section, while the personal section is always shown, filled or as its placeholder.
     */
    private void loadSuccess(CardModel cardModel) {
        if (cardModel != null) {
            this.cardModel = cardModel;
            //公司切换显示隐藏
            if (cardModel.isMaster()) {
                // The company card becomes visible here and again after its content is decided, so
                // both the filled path and the empty path end with it shown.
                companyCardRl.setVisibility(View.VISIBLE);
                CardCompanyModel companyNameCardDto = cardModel.getCompanyNameCardDto();
                if (companyNameCardDto != null) {
                    companyEmptyRl.setVisibility(View.GONE);
                    companyInfoRl.setVisibility(View.VISIBLE);
                    //companyLogoSdv
                    boolean isEmptyBaseInfo = true;//根据信息设置跟布局信息
                    if (!StringUtils.isEmpty(companyNameCardDto.getCompanyLogoFull())) {
                        isEmptyBaseInfo = false;
                        companyLogoSdv.setVisibility(View.VISIBLE);
                        // The query string appended to the stored URL asks the image host for a
                        // reduced thumbnail instead of the full file.
                        companyLogoSdv.setImageURI(
                                Uri.parse(companyNameCardDto.getCompanyLogoFull() + "?imageMogr/thumbnail/129x/size-limit/50k!"));
                    } else {
                        companyLogoSdv.setVisibility(View.GONE);
                    }
                    //companyName
                    if (StringUtils.isEmpty(companyNameCardDto.getCompanyName())) {
                        companyNameTv.setVisibility(View.GONE);
                    } else {
                        isEmptyBaseInfo = false;
                        companyNameTv.setVisibility(View.VISIBLE);
                        companyNameTv.setText(companyNameCardDto.getCompanyName());
                    }
                    //companyPhone
                    if (StringUtils.isEmpty(companyNameCardDto.getCompanyPhones())) {
                        companyPhoneTv.setVisibility(View.GONE);
                        companyOneTouchCallTv.setVisibility(View.GONE);
                    } else {
                        isEmptyBaseInfo = false;
                        companyPhoneTv.setVisibility(View.VISIBLE);
                        companyOneTouchCallTv.setVisibility(View.VISIBLE);
                        // The call listener is attached only when a number exists, in browse and
                        // selection mode alike.
                        companyOneTouchCallTv.setOnClickListener(this);
                        companyPhoneTv.setText(companyNameCardDto.getCompanyPhones());
                    }
                    //companyWebsite
                    if (StringUtils.isEmpty(companyNameCardDto.getCompanyHomePageUrl())) {
                        companyWebsiteTv.setVisibility(View.GONE);
                    } else {
                        isEmptyBaseInfo = false;
                        companyWebsiteTv.setVisibility(View.VISIBLE);
                        companyWebsiteTv.setText(companyNameCardDto.getCompanyHomePageUrl());
                    }
                    //companyAddress
                    if (StringUtils.isEmpty(companyNameCardDto.getCompanyAddress())) {
                        companyAddressTv.setVisibility(View.GONE);
                        companyClickNavigationTv.setVisibility(View.GONE);
                    } else {
                        isEmptyBaseInfo = false;
                        companyAddressTv.setVisibility(View.VISIBLE);
                        companyClickNavigationTv.setVisibility(View.VISIBLE);
                        companyClickNavigationTv.setOnClickListener(this);
                        companyAddressTv.setText(companyNameCardDto.getCompanyAddress());
                    }
                    // Judged from logo, name, phone, website and address only. The description
                    // check below can still hide companyLine again.
                    if (isEmptyBaseInfo) {
                        companyBaseInfoRl.setVisibility(View.GONE);
                        companyLine.setVisibility(View.GONE);
                    } else {
                        companyBaseInfoRl.setVisibility(View.VISIBLE);
                        companyLine.setVisibility(View.VISIBLE);
                    }
                    //companyInfo
                    if (StringUtils.isEmpty(companyNameCardDto.getCompanyDescription())) {
                        // Without a description, companyLine is hidden even when the base-info
                        // block above it is visible.
                        companyLine.setVisibility(View.GONE);
                        companyInfoTv.setVisibility(View.GONE);
                    } else {
                        isEmptyBaseInfo = false;
                        companyInfoTv.setVisibility(View.VISIBLE);
                        companyInfoTv.setText(companyNameCardDto.getCompanyDescription());
                    }
                    //companyOther
                    if (StringUtils.isEmpty(companyNameCardDto.getCompanyRemark())) {
                        companyOtherTv.setVisibility(View.GONE);
                        companyLine1.setVisibility(View.GONE);
                    } else {
                        isEmptyBaseInfo = false;
                        companyOtherTv.setVisibility(View.VISIBLE);
                        companyLine1.setVisibility(View.VISIBLE);
                        companyOtherTv.setText(companyNameCardDto.getCompanyRemark());
                    }
                    //companyQRSdv
                    if (StringUtils.isEmpty(companyNameCardDto.getCompanyWechatQrCodeFull())) {
                        companyQRLl.setVisibility(View.GONE);
                    } else {
                        isEmptyBaseInfo = false;
                        // The QR image becomes a square as wide as the screen minus 40dp on each
                        // side. Example: a 1080px-wide screen where 40dp converts to 120px gives
                        // 1080 - 240 = 840px by 840px.
                        int screenWidth = ScreenUtils.getScreenWidth(mainGroup);
                        int dp40 = ScreenUtils.dip2px(mainGroup, 40);
                        int width = (screenWidth - (dp40 * 2));

                        ViewGroup.LayoutParams lp = companyQRSdv.getLayoutParams();
                        lp.height = width;
                        lp.width = width;

                        companyQRLl.setVisibility(View.VISIBLE);
                        companyQRSdv.setLayoutParams(lp);
                        // This query string asks for a centre-cropped 360x360 version rather than
                        // the original image.
                        companyQRSdv.setImageURI(
                                Uri.parse(companyNameCardDto.getCompanyWechatQrCodeFull()
                                        + "?imageMogr2/auto-orient/thumbnail/360x/gravity/Center/crop/360x360/blur/1x0/quality/75|imageslim"));
                    }
                    //isEmpty
                    if (isEmptyBaseInfo) { //空白页面
                        // Reached only when logo, name, phone, website, address, description,
                        // remark and QR code are all empty. The card then shows its placeholder,
                        // and tapping it opens CardCompanySettingFm.
                        companyEmptyRl.setVisibility(View.VISIBLE);
                        companyInfoRl.setVisibility(View.GONE);
                        companyCardRl.setOnClickListener(this);
                    }

                    companyCardRl.setVisibility(View.VISIBLE);
                } else {
                    // No company DTO at all: the placeholder is shown and the card opens the
                    // setting screen when tapped.
                    companyEmptyRl.setVisibility(View.VISIBLE);
                    companyCardRl.setVisibility(View.VISIBLE);
                    companyInfoRl.setVisibility(View.GONE);
                    companyCardRl.setOnClickListener(this);
                }
            } else {
                // For a non-master card the whole company card is hidden, including its
                // placeholder.
                companyCardRl.setVisibility(View.GONE);
            }
            //个人切换显示隐藏
            personalCardRl.setVisibility(View.VISIBLE);
            // The personal card is shown for every loaded card; only its content depends on the
            // DTO.
            CardPersonalModel userNameCardDto = cardModel.getUserNameCardDto();
            if (userNameCardDto != null) {
                personalEmptyRl.setVisibility(View.GONE);
                personalInfoRl.setVisibility(View.VISIBLE);
                //personalLogoSdv
                boolean isEmptyBaseInfo = true;//根据信息设置跟布局信息
                // Same accumulation as on the company side, over head photo, name, phone, email
                // and address.
                if (!StringUtils.isEmpty(userNameCardDto.getHeadPhotoFull())) {
                    isEmptyBaseInfo = false;
                    personalLogoSdv.setVisibility(View.VISIBLE);
                    personalLogoSdv.setImageURI(
                            Uri.parse(userNameCardDto.getHeadPhotoFull() + "?imageMogr/thumbnail/129x/size-limit/50k!"));
                } else {
                    personalLogoSdv.setVisibility(View.GONE);
                }
                //personalName
                if (StringUtils.isEmpty(userNameCardDto.getName())) {
                    personalNameTv.setVisibility(View.GONE);
                } else {
                    isEmptyBaseInfo = false;
                    personalNameTv.setVisibility(View.VISIBLE);
                    personalNameTv.setText(userNameCardDto.getName());
                }
                //personalPhone
                if (StringUtils.isEmpty(userNameCardDto.getPhoneNumber())) {
                    personalPhoneTv.setVisibility(View.GONE);
                    personalOneTouchCallTv.setVisibility(View.GONE);
                } else {
                    isEmptyBaseInfo = false;
                    personalPhoneTv.setVisibility(View.VISIBLE);
                    personalOneTouchCallTv.setVisibility(View.VISIBLE);
                    personalOneTouchCallTv.setOnClickListener(this);
                    personalPhoneTv.setText(userNameCardDto.getPhoneNumber());
                }
                //personalEmail
                if (StringUtils.isEmpty(userNameCardDto.getEmail())) {
                    personalEmailTv.setVisibility(View.GONE);
                } else {
                    isEmptyBaseInfo = false;
                    personalEmailTv.setVisibility(View.VISIBLE);
                    personalEmailTv.setText(userNameCardDto.getEmail());
                }
                //personalAddress
                if (StringUtils.isEmpty(userNameCardDto.getAddress())) {
                    personalAddressTv.setVisibility(View.GONE);
                    personalClickNavigationTv.setVisibility(View.GONE);
                } else {
                    isEmptyBaseInfo = false;
                    personalAddressTv.setVisibility(View.VISIBLE);
                    personalClickNavigationTv.setVisibility(View.VISIBLE);
                    personalClickNavigationTv.setOnClickListener(this);
                    personalAddressTv.setText(userNameCardDto.getAddress());
                }
                // personalLine and personalLine3 follow the base-info block here, but the
                // description, QR and remark checks below may override them.
                if (isEmptyBaseInfo) {
                    personalBaseInfo.setVisibility(View.GONE);
                    personalLine.setVisibility(View.GONE);
                    personalLine3.setVisibility(View.GONE);
                } else {
                    personalBaseInfo.setVisibility(View.VISIBLE);
                    personalLine.setVisibility(View.VISIBLE);
                    personalLine3.setVisibility(View.VISIBLE);
                }
                //personalInfo
                if (StringUtils.isEmpty(userNameCardDto.getDescription())) {
                    // personalLine also depends on the description: it is hidden without one and
                    // shown with one, even when the base-info block is hidden.
                    personalInfoTv.setVisibility(View.GONE);
                    //personalLine
                    personalLine.setVisibility(View.GONE);
                    personalLine1.setVisibility(View.GONE);
                } else {
                    isEmptyBaseInfo = false;
                    //personalLine
                    personalLine.setVisibility(View.VISIBLE);
                    personalLine1.setVisibility(View.VISIBLE);

                    personalInfoTv.setVisibility(View.VISIBLE);
                    personalInfoTv.setText(userNameCardDto.getDescription());
                }
                //personalWechatQrSdv
                if (StringUtils.isEmpty(userNameCardDto.getWechatQrCodeFull())) {
                    //personalLine
                    personalLine1.setVisibility(View.GONE);
                    // With no QR code both of its dividers are hidden, which overrides the
                    // personalLine1 visibility set by the description check.
                    personalLine2.setVisibility(View.GONE);
                    personalWechatQrSdv.setVisibility(View.GONE);
                } else {
                    // onlyQrLl is hidden when nothing earlier on the personal card has content.
                    // The flag is cleared afterwards, so the remark check below counts the QR code
                    // as content.
                    if (isEmptyBaseInfo) {
                        onlyQrLl.setVisibility(View.GONE);
                    } else {
                        onlyQrLl.setVisibility(View.VISIBLE);
                    }
                    isEmptyBaseInfo = false;
                    // Same square sizing as the company QR image: screen width minus 40dp on each
                    // side.
                    int screenWidth = ScreenUtils.getScreenWidth(mainGroup);
                    int dp40 = ScreenUtils.dip2px(mainGroup, 40);
                    int width = (screenWidth - (dp40 * 2));

                    ViewGroup.LayoutParams lp = personalWechatQrSdv.getLayoutParams();
                    lp.height = width;
                    lp.width = width;
                    personalWechatQrSdv.setLayoutParams(lp);
                    //personalLine
                    personalLine2.setVisibility(View.VISIBLE);
                    personalLine1.setVisibility(View.VISIBLE);
                    personalWechatQrSdv.setVisibility(View.VISIBLE);
                    personalWechatQrSdv.setImageURI(
                            Uri.parse(userNameCardDto.getWechatQrCodeFull()
                                    + "?imageMogr2/auto-orient/thumbnail/360x/gravity/Center/crop/360x360/blur/1x0/quality/75|imageslim"));
                }
                //personalOtherTv
                if (StringUtils.isEmpty(userNameCardDto.getRemark())) {
                    personalLine3.setVisibility(View.GONE);
                    personalOtherTv.setVisibility(View.GONE);
                } else {
                    // The remark does not clear the flag. Its divider is shown only when some
                    // earlier personal content, the QR code included, exists.
                    if (isEmptyBaseInfo) {
                        personalLine3.setVisibility(View.GONE);
                    } else {
                        personalLine3.setVisibility(View.VISIBLE);
                    }
                    personalOtherTv.setVisibility(View.VISIBLE);
                    personalOtherTv.setText(userNameCardDto.getRemark());
                }

                // The personal side has no all-empty fallback: personalEmptyRl appears only when
                // the DTO itself is null.
                personalCardRl.setVisibility(View.VISIBLE);
            } else {
                // No personal DTO: the placeholder is shown and tapping the card opens
                // CardPersonalSettingFm.
                personalEmptyRl.setVisibility(View.VISIBLE);
                personalInfoRl.setVisibility(View.GONE);
                personalCardRl.setVisibility(View.VISIBLE);
                personalCardRl.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters CardFm from AppFragmentManager, whose class-based lookups this screen also
        // uses for StampEditFm and NetWorkErrorFm.
        AppFragmentManager.getAppManager().removeFragment(CardFm.class);
    }

    /**
     * 选择手机
     *
     * @param phoneNum
     */
    public void preGotoAlbum(final String phoneNum) {
        // Requests CALL_PHONE through RxPermissions before dialling, because the ACTION_CALL
        // intents below place the call directly and need that permission.
        new RxPermissions(mainGroup)
                .request(Manifest.permission.CALL_PHONE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            // A comma means several numbers: each becomes an item in a list
                            // dialog, and the tapped item is dialled. Example: "111,222" lists
                            // "111" and "222"; String.split drops trailing empty pieces, so "111,"
                            // lists only "111".
                            if (phoneNum.indexOf(",") != -1) {
                                String[] split = phoneNum.split(",");
                                new MaterialDialog.Builder(mainGroup)
                                        .items(split)
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + text)));
                                            }
                                        })
                                        .show();
                            } else {
                                // A single number is dialled at once, without any dialog.
                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum)));
                            }
                        } else {
                            //  提示前往设置权限页面
                            new MaterialDialog.Builder(mainGroup)
                                    .title(R.string.set_permissions)
                                    .content(R.string.set_permissions_content_call)
                                    .positiveText(R.string.go_setting)
                                    .negativeText(android.R.string.cancel)
                                    .positiveColorRes(R.color.dark_gray)
                                    .negativeColorRes(R.color.dark_gray)
                                    .autoDismiss(false)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // On denial, the positive button opens this package's
                                            // details page in system settings, where the
                                            // permission can be granted by hand. The builder sets
                                            // autoDismiss(false), so each button dismisses the
                                            // dialog itself.
                                            mainGroup.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
                                            dialog.dismiss();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Cancel only closes the dialog; no call is placed and
                                            // the permission is not requested again here.
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
    }

}
