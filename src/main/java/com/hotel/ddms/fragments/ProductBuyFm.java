/*
 * Drives a product checkout screen: it loads one product's details, shows either the
 * physical-goods delivery choices (room delivery, front-desk pickup, mail) or the service-goods
 * appointment date picker, and keeps the displayed total in step with quantity and delivery
 * choice. Flow runs from setData(Object...) storing the product id, through setData() and
 * loadData() into loadDataSuccess, which fills the shared views. User choices arrive through
 * onClick, the public setters setShippingAddressData and setSelectBranchCompanyModel, and
 * onActivityResult for the date wheel. Submitting runs preSaveShopOrder, then saveShopOrder, then
 * weichatPay, whose order id, WeChat order and request fingerprint fields let a repeat tap reuse
 * an existing order instead of creating a new one.
 */
package com.hotel.ddms.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cohen.paylib.API.WeChatAPI;
import com.cohen.paylib.model.WeChatOrderModel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.ProductOrderDetailsActivity;
import com.hotel.ddms.activitys.SelectDataPickWheelActivity;
import com.hotel.ddms.models.BranchCompanyModel;
import com.hotel.ddms.models.DeliveryTypeOptions;
import com.hotel.ddms.models.PaySuccessModel;
import com.hotel.ddms.models.ProductInfoModel;
import com.hotel.ddms.models.SelectBranchCompanyModel;
import com.hotel.ddms.models.ShippingAddressModel;
import com.hotel.ddms.models.ShippingTimeModel;
import com.hotel.ddms.models.WXOrderModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.tasks.RefreshTask;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.huaerlala.cu.utils.BigDecimalUtils;
import com.huaerlala.cu.utils.DateUtils;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.StringUtils;
import com.huaerlala.cu.utils.ToastUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProductBuyFm extends BaseFragment implements View.OnClickListener {
    private String productId;
    private RelativeLayout rootContainer;
    private ScrollView contentSv;
    private LinearLayout toPayLl;
    private TextView toPayTv;
    private TextView productTotalMoneyTv;
    private SimpleDraweeView productPicSdv;
    private TextView productNameTv;
    private TextView productPriceTv;
    private ImageView productPlusIv;
    private TextView productNumTv;
    private ImageView productReduceIv;
    private LinearLayout physicalGoodsLl;
    private RelativeLayout pickUpFromFrontDeskRl;
    private ImageView pickUpFromFrontDeskIv;
    private TextView pickUpFromFrontDeskTextTv;
    private TextView pickUpFromFrontDeskTv;
    private View pickUpFromFrontDeskV;
    private RelativeLayout sendToRoomRl;
    private ImageView sendToRoomIv;
    private TextView sendToRoomTextTv;
    private TextView sendToRoomTv;
    private View sendToRoomV;
    private RelativeLayout buyerAddressRl;
    private ImageView selectAddressIv;
    private TextView selectAddressTextTv;
    private TextView selectAddressTv;
    private LinearLayout buyTipLl;
    private TextView buyTipTv;
    private TextView productCouponCardTv;
    private TextView productCouponPlusMinusTv;
    private EditText productAddMarkerEt;
    private RelativeLayout productWechatPayRl;
    private RelativeLayout productCashOnDeliveryRl;
    private ImageView payUseWhchatIv;
    private ImageView productCashOnDeliveryIv;
    private LinearLayout serviceGoodsLl;
    private LinearLayout expectServiceTimeLl;
    private TextView selectExpectServiceTimeRangeTv;
    private LinearLayout serviceGoodsTipLl;
    private TextView serviceGoodsTipTv;
    private RelativeLayout expectServiceTimeRangeRl;
    private String typeId;
    /**
     * Sent as the payType request field; it starts as "1" and is part of the request fingerprint
     * compared in preSaveShopOrder.
     */
    private String payType = "1";
    private ShippingAddressModel shippingAddressModel;
    /**
     * Selected delivery method: -1 means none chosen yet, 1 is send to room, 2 is front-desk
     * pickup, 3 is mail. The same numbers are sent as deliveryType and matched against the
     * DeliveryTypeOptions ids in loadDataSuccess.
     */
    private int deliveryTypeOption = -1;
    /**
     * Purchase quantity, kept at 1 or more by the reduce button. getShopOrderLine reads the
     * quantity back from productNumTv, so the text view and this field must be updated together.
     */
    private int productNum = 1;
    /**
     * Three-level tree for the date wheel, built by getTimeListData: years[i] is a year,
     * months[i][j] a month in that year, and days[i][j][k] a day in that month, so the three wheel
     * indices select one entry of days.
     */
    private List<ShippingTimeModel> years;
    private List<List<ShippingTimeModel>> months;
    private List<List<List<ShippingTimeModel>>> days;
    private SelectBranchCompanyModel sendToRoomSelectBranchCompanyModel;
    private SelectBranchCompanyModel pickUpDeskRoomSelectBranchCompanyModel;
    private boolean isUseWechat = true;
    private String hotelId;
    private ShippingTimeModel selectedShippingTimeModel;
    private String arrivalTimeStr;
    private String appointTime;
    private Date appointDate;
    /**
     * Wheel positions chosen last time. They are passed back into the picker so it reopens on the
     * previous choice, and they index into days in onActivityResult.
     */
    private int oneListSelectedNum;
    private int twoListSelectedNum;
    private int threeListSelectedNum;
    private String pickUpFromFrontDeskDescription;
    private String pickUpFromFrontDeskServiceTip;
    private String sendIntoTheRoomDescription;
    private String sendIntoTheRoomServiceTip;
    private String mailDescription;
    private String mailServiceTip;
    private GestureDetector gestureDetector;
    private RelativeLayout productPostageDesRl;
    private TextView productPostageDesTv;
    /**
     * Hides the soft keyboard as soon as the content scrolls. Both callbacks return false, so the
     * detector doesn't consume the scroll and the ScrollView still moves.
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (e1 != null && e2 != null) {
                float offset = e1.getY() - e2.getY();
                // Any non-zero vertical distance counts, even a 1-pixel drag.
                if (Math.abs(offset) > 0) {
                    KeyboardUtils.setHideInputMethod(mainGroup);
                }
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };
    /**
     * Appointment window bounds from the product, in "yyyy-MM-dd" form, read by getTimeListData
     * and used for the hint text.
     */
    private String appointEndTime;
    private String appointStartTime;
    /**
     * Set by getTimeListData when today is past the appointment window. onClick then shows a toast
     * instead of opening the picker.
     */
    private boolean isOverTime;
    private ProductInfoModel productInfoModel;
    /**
     * The WeChat order, the order id and number, and the success model below come from the last
     * successful save and pay request. preSaveShopOrder reuses them when the request is unchanged.
     */
    private WeChatOrderModel weChatOrderModel;
    private String orderId;
    private String orderNumber;
    private PaySuccessModel paySuccessModel;
    /**
     * JSON of the last submitted order request, used as a fingerprint. It is empty before the
     * first submit and is cleared again on server codes 10032 and 10026, so the next submit counts
     * as a first attempt.
     */
    private String validateProductOrderParams;
    private View splitLineTipV;
    private View splitLineV;

    /**
     * Both branch selection models exist from the start, so onClick can set their delivery option
     * before any branch has been picked. arrivalTimeStr starts empty so the StringUtils.isEmpty
     * check in preSaveShopOrder reports a missing service time.
     */
    public ProductBuyFm() {
        appointDate = new Date();
        sendToRoomSelectBranchCompanyModel = new SelectBranchCompanyModel();
        pickUpDeskRoomSelectBranchCompanyModel = new SelectBranchCompanyModel();
        arrivalTimeStr = "";
    }

    @Override
    protected int initLayoutId() {
        return R.layout.product_buy;
    }

    @Override
    protected void initView(View view) {
        TextView tvTitle = (TextView) view.findViewById(R.id.title_tv);
        setTitleText(tvTitle, getString(R.string.confirm_order));

        rootContainer = (RelativeLayout) view.findViewById(R.id.root_container);
        contentSv = (ScrollView) view.findViewById(R.id.content_sv);
        gestureDetector = new GestureDetector(mainGroup, onGestureListener);
        toPayLl = (LinearLayout) view.findViewById(R.id.to_pay_ll);
        toPayTv = (TextView) view.findViewById(R.id.to_pay_tv);
        productTotalMoneyTv = (TextView) view.findViewById(R.id.product_total_money_tv);
        productPicSdv = (SimpleDraweeView) view.findViewById(R.id.product_pic_sdv);
        productNameTv = (TextView) view.findViewById(R.id.product_name_tv);
        productPriceTv = (TextView) view.findViewById(R.id.product_price_tv);
        productPlusIv = (ImageView) view.findViewById(R.id.product_plus_iv);
        productNumTv = (TextView) view.findViewById(R.id.product_num_tv);
        productReduceIv = (ImageView) view.findViewById(R.id.product_reduce_iv);
        physicalGoodsLl = (LinearLayout) view.findViewById(R.id.physical_goods_ll);
        pickUpFromFrontDeskRl = (RelativeLayout) view.findViewById(R.id.pick_up_from_front_desk_rl);
        pickUpFromFrontDeskIv = (ImageView) view.findViewById(R.id.pick_up_from_front_desk_iv);
        pickUpFromFrontDeskTextTv = (TextView) view.findViewById(R.id.pick_up_from_front_desk_text_tv);
        pickUpFromFrontDeskTv = (TextView) view.findViewById(R.id.pick_up_from_front_desk_tv);
        pickUpFromFrontDeskV = view.findViewById(R.id.pick_up_from_front_desk_v);
        sendToRoomRl = (RelativeLayout) view.findViewById(R.id.send_to_room_rl);
        sendToRoomIv = (ImageView) view.findViewById(R.id.send_to_room_iv);
        sendToRoomTextTv = (TextView) view.findViewById(R.id.send_to_room_text_tv);
        sendToRoomTv = (TextView) view.findViewById(R.id.send_to_room_tv);
        sendToRoomV = view.findViewById(R.id.send_to_room_v);
        buyerAddressRl = (RelativeLayout) view.findViewById(R.id.buyer_address_rl);
        selectAddressIv = (ImageView) view.findViewById(R.id.select_address_iv);
        selectAddressTextTv = (TextView) view.findViewById(R.id.select_address_text_tv);
        selectAddressTv = (TextView) view.findViewById(R.id.select_address_tv);
        buyTipLl = (LinearLayout) view.findViewById(R.id.buy_tip_ll);
        buyTipTv = (TextView) view.findViewById(R.id.buy_tip_tv);
        productCouponCardTv = (TextView) view.findViewById(R.id.product_coupon_card_tv);
        productPostageDesRl = (RelativeLayout) view.findViewById(R.id.product_postage_des_rl);
        productPostageDesTv = (TextView) view.findViewById(R.id.product_postage_des_tv);
        productCouponPlusMinusTv = (TextView) view.findViewById(R.id.product_coupon_plus_minus_tv);
        productAddMarkerEt = (EditText) view.findViewById(R.id.product_add_marker_et);
        productWechatPayRl = (RelativeLayout) view.findViewById(R.id.product_wechat_pay_rl);
        payUseWhchatIv = (ImageView) view.findViewById(R.id.pay_use_whchat_iv);
        productCashOnDeliveryRl = (RelativeLayout) view.findViewById(R.id.product_cash_on_delivery_rl);
        productCashOnDeliveryIv = (ImageView) view.findViewById(R.id.product_cash_on_delivery_iv);
        splitLineV = view.findViewById(R.id.split_line_v);

        serviceGoodsLl = (LinearLayout) view.findViewById(R.id.service_goods_ll);
        expectServiceTimeLl = (LinearLayout) view.findViewById(R.id.expect_service_time_ll);
        serviceGoodsTipLl = (LinearLayout) view.findViewById(R.id.service_goods_tip_ll);
        serviceGoodsTipTv = (TextView) view.findViewById(R.id.service_goods_tip_tv);
        expectServiceTimeRangeRl = (RelativeLayout) view.findViewById(R.id.expect_service_time_range_rl);
        selectExpectServiceTimeRangeTv = (TextView) view.findViewById(R.id.select_expect_service_time_range_tv);

        // Shows the starting quantity of 1 before product data arrives.
        productNumTv.setText(productNum + "");
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(this);
        pickUpFromFrontDeskRl.setOnClickListener(this);
        sendToRoomRl.setOnClickListener(this);
        buyerAddressRl.setOnClickListener(this);
        productPlusIv.setOnClickListener(this);
        productReduceIv.setOnClickListener(this);
        productWechatPayRl.setOnClickListener(this);
        productCashOnDeliveryRl.setOnClickListener(this);
        expectServiceTimeRangeRl.setOnClickListener(this);
        toPayTv.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        // Feeds every touch on the scroll view into the gesture detector. The listener's false
        // results leave normal scrolling intact.
        contentSv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        loadData();
    }

    @Override
    public void setData(Object... args) {
        super.setData(args);
        // args[0] must be the product id String. loadData sends productId in its request, so this
        // must run before setData() starts loading.
        productId = (String) args[0];
    }

    @Override
    public void onClick(View v) {
        // Runs before every branch, so any tap on a handled view closes the keyboard.
        KeyboardUtils.setHideInputMethod(mainGroup);
        switch (v.getId()) {
            case R.id.common_back:
                mainGroup.finish();
                break;
            case R.id.pick_up_from_front_desk_rl:
                // The delivery type is set before the branch selector opens.
                // setSelectBranchCompanyModel later calls showDeliveryTypeOption with this field,
                // not with the model's own value.
                deliveryTypeOption = 2;
                pickUpDeskRoomSelectBranchCompanyModel.setDeliveryTypeOption(deliveryTypeOption);
                mainGroup.addFragment(new SelectBranchCompanyFm(), "SelectBranchCompanyFm", hotelId, pickUpDeskRoomSelectBranchCompanyModel);
                break;
            case R.id.send_to_room_rl:
                deliveryTypeOption = 1;
                sendToRoomSelectBranchCompanyModel.setDeliveryTypeOption(deliveryTypeOption);
                mainGroup.addFragment(new SelectBranchCompanyFm(), "SelectBranchCompanyFm", hotelId, sendToRoomSelectBranchCompanyModel);
                break;
            case R.id.buyer_address_rl:
                // Mail becomes the chosen type at once, even before an address is picked.
                // preSaveShopOrder then rejects a null shippingAddressModel with a toast.
                deliveryTypeOption = 3;
                mainGroup.addFragment(new SelectShippingAddressFm(), shippingAddressModel);
                break;
            case R.id.product_plus_iv:
                productNum++;
                productNumTv.setText(productNum + "");
                setTotalFee();
                break;
            case R.id.product_reduce_iv:
                // Clamps at the minimum of 1: tapping reduce at quantity 1 leaves it at 1. The
                // plus button has no upper bound.
                if (productNum - 1 >= 1) {
                    productNum -= 1;
                } else {
                    productNum = 1;
                }
                productNumTv.setText(productNum + "");
                setTotalFee();
                break;
            case R.id.product_wechat_pay_rl:
                isUseWechat = true;
                payUseWhchatIv.setImageResource(R.mipmap.check_box_checked);
                productCashOnDeliveryIv.setImageResource(R.mipmap.check_box_un_check);
                break;
            case R.id.product_cash_on_delivery_rl:
                isUseWechat = false;
                payUseWhchatIv.setImageResource(R.mipmap.check_box_un_check);
                productCashOnDeliveryIv.setImageResource(R.mipmap.check_box_checked);
                break;
            case R.id.expect_service_time_range_rl:
                // isOverTime is only set by getTimeListData, so for products with no online
                // appointment this branch always opens the picker path, and showPickerView returns
                // early when the lists are null.
                if (isOverTime) {
                    ToastUtils.showShort(mainGroup.getString(R.string.current_expect_service_time_not_in_range));
                    return;
                }
                showPickerView();
                break;
            case R.id.to_pay_tv:
                preSaveShopOrder();
                break;
        }

    }

    private void loadData() {
        showProgressDialog("");
        // Cancels any earlier request held in subscription before starting this one, so only one
        // load is active.
        unsubscribe();
        subscription = Network.getProductApi().getProductDetailsById(RequestUtil.productDetailsById(mainGroup, productId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        // Opens the network error screen only if none is on the stack or the
                        // existing one is hidden, which keeps repeated failures from stacking
                        // error screens.
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        // Only code 200 carries product data. Any other code shows the server
                        // message, or the generic server error text when the message is empty.
                        if (baseModel.getCode() == 200) {
                            productInfoModel = (ProductInfoModel) baseModel.getData();
                            loadDataSuccess(productInfoModel);
                        } else {
                            ToastUtils.showShort(StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    private void showDeliveryTypeOption(int deliveryTypeOption) {
        // When isFreeDelivery is "0", the product's postage description is shown. Any other value
        // shows the currency symbol and 0.00, matching setTotalFee, which adds postage only for
        // "0".
        if ("0".equals(productInfoModel.getIsFreeDelivery())) {
            productPostageDesTv.setText(productInfoModel.getPostageDes());
        } else {
            productPostageDesTv.setText(mainGroup.getString(R.string.RMB_symbol) + "0.00");
        }
        buyTipLl.setVisibility(View.VISIBLE);
        // Marks the chosen radio image and the matching service tip. The postage row is shown only
        // for mail. A value outside 1 to 3 changes only the postage text and the tip area's
        // visibility.
        switch (deliveryTypeOption) {
            case 1:
                pickUpFromFrontDeskIv.setBackgroundResource(R.mipmap.check_box_un_check);
                sendToRoomIv.setBackgroundResource(R.mipmap.check_box_checked);
                selectAddressIv.setBackgroundResource(R.mipmap.check_box_un_check);
                productPostageDesRl.setVisibility(View.GONE);
                splitLineV.setVisibility(View.GONE);
                buyTipTv.setText(sendIntoTheRoomServiceTip);
                setTotalFee();
                break;
            case 2:
                pickUpFromFrontDeskIv.setBackgroundResource(R.mipmap.check_box_checked);
                sendToRoomIv.setBackgroundResource(R.mipmap.check_box_un_check);
                selectAddressIv.setBackgroundResource(R.mipmap.check_box_un_check);
                productPostageDesRl.setVisibility(View.GONE);
                buyTipTv.setText(pickUpFromFrontDeskServiceTip);
                splitLineV.setVisibility(View.GONE);
                setTotalFee();
                break;
            case 3:
                pickUpFromFrontDeskIv.setBackgroundResource(R.mipmap.check_box_un_check);
                sendToRoomIv.setBackgroundResource(R.mipmap.check_box_un_check);
                selectAddressIv.setBackgroundResource(R.mipmap.check_box_checked);
                productPostageDesRl.setVisibility(View.VISIBLE);
                buyTipTv.setText(mailServiceTip);
                splitLineV.setVisibility(View.GONE);
                setTotalFee();
                break;
        }
    }

    private void setTotalFee() {
        // Room delivery and front-desk pickup never include postage. Every other value, including
        // -1 before any choice, adds postage when isFreeDelivery is "0". Double.parseDouble throws
        // if the price or postage string is null or not numeric.
        if (deliveryTypeOption == 1 || deliveryTypeOption == 2) {
            productTotalMoneyTv.setText(mainGroup.getString(R.string.RMB_symbol) + BigDecimalUtils.saveTwoDecimal(Double.parseDouble(productInfoModel.getActualPrice()) * productNum));
        } else {
            // Example: actual price "12.50", quantity 3, postage "8" and isFreeDelivery "0" give
            // 12.5 * 3 + 8 = 45.5, which is passed to BigDecimalUtils.saveTwoDecimal before
            // display.
            if ("0".equals(productInfoModel.getIsFreeDelivery())) {
                productTotalMoneyTv.setText(mainGroup.getString(R.string.RMB_symbol) + BigDecimalUtils.saveTwoDecimal(Double.parseDouble(productInfoModel.getActualPrice()) * productNum + Double.parseDouble(productInfoModel.getPostage())));
            } else {
                productTotalMoneyTv.setText(mainGroup.getString(R.string.RMB_symbol) + BigDecimalUtils.saveTwoDecimal(Double.parseDouble(productInfoModel.getActualPrice()) * productNum));
            }
        }
    }

    private void loadDataSuccess(ProductInfoModel productInfoModel) {
        if (productInfoModel == null) {
            return;
        }
        // typeId "1" selects the physical-goods layout and "2" the service layout. Any other value
        // returns before the shared product info and submit button are set up.
        typeId = productInfoModel.getTypeId();
        if ("1".equals(typeId)) {//实体商品
            physicalGoodsLl.setVisibility(View.VISIBLE);
            serviceGoodsTipLl.setVisibility(View.GONE);
            List<DeliveryTypeOptions> deliveryTypeOptions = productInfoModel.getDeliveryTypeOptions();
            if (deliveryTypeOptions != null && deliveryTypeOptions.size() > 0) {
                // Each option id found reveals its row and stores the description and tip that
                // showDeliveryTypeOption shows later. Only the mail option ("3") loads the default
                // consignee, so shippingAddressModel stays null when mail isn't offered.
                for (int i = 0; i < deliveryTypeOptions.size(); i++) {
                    DeliveryTypeOptions deliveryTypeOptions1 = deliveryTypeOptions.get(i);
                    if ("2".equals(deliveryTypeOptions1.getId())) {
                        //设置是否显示前台自取
                        pickUpFromFrontDeskRl.setVisibility(View.VISIBLE);
                        pickUpFromFrontDeskDescription = deliveryTypeOptions1.getDescription();
                        pickUpFromFrontDeskTextTv.setText(pickUpFromFrontDeskDescription);
                        pickUpFromFrontDeskServiceTip = deliveryTypeOptions1.getServiceTip();
                    } else if ("1".equals(deliveryTypeOptions1.getId())) {
                        //设置是否显示送到房间
                        sendToRoomRl.setVisibility(View.VISIBLE);
                        sendIntoTheRoomDescription = deliveryTypeOptions1.getDescription();
                        sendIntoTheRoomServiceTip = deliveryTypeOptions1.getServiceTip();
                        sendToRoomTextTv.setText(sendIntoTheRoomDescription);
                    } else if ("3".equals(deliveryTypeOptions1.getId())) {
                        //设置是否显示邮寄
                        buyerAddressRl.setVisibility(View.VISIBLE);
                        mailDescription = deliveryTypeOptions1.getDescription();
                        mailServiceTip = deliveryTypeOptions1.getServiceTip();
                        selectAddressTextTv.setText(mailDescription);
                        // If the product has a default consignee, mail is selected right away
                        // through setShippingAddressData, once the shared fields are shown.
                        shippingAddressModel = productInfoModel.getDefaultCustomerConsignee();
                    }
                }
                // The first divider shows whenever two or more options exist. The second also
                // needs the mail row, because it separates room delivery from mail.
                if (deliveryTypeOptions.size() >= 2) {
                    pickUpFromFrontDeskV.setVisibility(View.VISIBLE);
                } else {
                    pickUpFromFrontDeskV.setVisibility(View.GONE);
                }
                // For example, with room delivery and pickup but no mail, only
                // pickUpFromFrontDeskV is visible.
                if (deliveryTypeOptions.size() >= 2 && buyerAddressRl.getVisibility() == View.VISIBLE) {
                    sendToRoomV.setVisibility(View.VISIBLE);
                } else {
                    sendToRoomV.setVisibility(View.GONE);
                }
            }
        } else if ("2".equals(typeId)) {//服务商品
            serviceGoodsLl.setVisibility(View.VISIBLE);
            // With a service tip, the tip block replaces the split line. Without one, the split
            // line is shown instead.
            if (!StringUtils.isEmpty(productInfoModel.getSubmitOrderServiceTips())) {//服务提示有值时显示，否则隐藏
                serviceGoodsTipLl.setVisibility(View.VISIBLE);
                serviceGoodsTipTv.setText(productInfoModel.getSubmitOrderServiceTips());
                splitLineV.setVisibility(View.GONE);
            } else {
                serviceGoodsTipLl.setVisibility(View.GONE);
                splitLineV.setVisibility(View.VISIBLE);
            }
            // Both service branches hide the physical delivery block. Only "1" shows the
            // appointment row and builds the date lists. Any other value leaves the appointment
            // row as the layout defines it.
            if ("0".equals(productInfoModel.getIsSupportOnlineAppoint())) {//isSupportOnlineAppoint为0时隐藏在线预约选项
                physicalGoodsLl.setVisibility(View.GONE);
                expectServiceTimeLl.setVisibility(View.GONE);
            } else if ("1".equals(productInfoModel.getIsSupportOnlineAppoint())) {//isSupportOnlineAppoint为1时显示在线预约选项
                physicalGoodsLl.setVisibility(View.GONE);
                expectServiceTimeLl.setVisibility(View.VISIBLE);
                appointStartTime = productInfoModel.getAppointStartTime();
                appointEndTime = productInfoModel.getAppointEndTime();
                // Converts the "yyyy-MM-dd" bounds into the long year-month-day form used in the
                // range hint.
                String format1 = DateUtils.getStringDateToAnyString(appointStartTime, "yyyy-MM-dd", "yyyy年MM月dd日");
                String format2 = DateUtils.getStringDateToAnyString(appointEndTime, "yyyy-MM-dd", "yyyy年MM月dd日");
                selectExpectServiceTimeRangeTv.setHint(mainGroup.getString(R.string.expect_service_time_range) + format1 + mainGroup.getString(R.string.day_of_to) + format2);
                // Must run after appointStartTime and appointEndTime are set above, because it
                // parses both.
                getTimeListData();
            }
        } else {
            return;
        }
        //显示公共信息
        hotelId = productInfoModel.getHotelId();
        // Only the first image URL is shown; an empty or null list leaves the image view
        // unchanged.
        List<String> imageSet = productInfoModel.getImageUrlArr();//商品图片
        if (imageSet != null && imageSet.size() > 0) {
            productPicSdv.setImageURI(Uri.parse(imageSet.get(0)));
        }
        productNameTv.setText(productInfoModel.getName());
        productPriceTv.setText(productInfoModel.getActualPriceDes());
        productNumTv.setText(productNum + "");
        // Initial total is the price for one item with no postage. setTotalFee takes over once a
        // delivery option or quantity changes.
        productTotalMoneyTv.setText(mainGroup.getString(R.string.RMB_symbol) + BigDecimalUtils.saveTwoDecimal(Double.parseDouble(productInfoModel.getActualPrice())));
        productPostageDesRl.setVisibility(View.GONE);
        // If a default consignee was loaded for mail, this selects mail, recalculates the total
        // with postage and fills in the address. With null it does nothing.
        setShippingAddressData(shippingAddressModel);

        rootContainer.setOnClickListener(null);
        // Only an active value of "1" enables submission. Otherwise the button turns gray, shows
        // the out-of-stock text and loses its click listener, so preSaveShopOrder can't run.
        if (!"1".equals(productInfoModel.getActive())) {//商品是否上架，1表示上架
            toPayTv.setBackgroundResource(R.color.gray_c);
            toPayTv.setText(mainGroup.getString(R.string.product_is_not_have));
            toPayTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_df));
            toPayTv.setOnClickListener(null);
        } else {
            toPayTv.setBackgroundResource(R.color.blue_sky);
            toPayTv.setText(mainGroup.getString(R.string.commit_order));
            toPayTv.setTextColor(mainGroup.getResources().getColor(R.color.white));
            toPayTv.setOnClickListener(this);
        }
    }

    /**
     * Public entry that stores the chosen address, formats it as name, two spaces, mobile, then a
     * new line with the location, and switches the delivery choice to mail with the mail row
     * highlighted. A null address is ignored and keeps the current selection.
     */
    public void setShippingAddressData(ShippingAddressModel shippingAddressModel) {
        if (shippingAddressModel != null) {
            this.shippingAddressModel = shippingAddressModel;
            StringBuffer buffer = new StringBuffer();
            buffer.append(this.shippingAddressModel.getContactName());
            buffer.append("  ");
            buffer.append(this.shippingAddressModel.getContactMobile());
            String provinceName = "";
            String cityName = "";
            String address = "";
            if (!StringUtils.isEmpty(this.shippingAddressModel.getProvinceName())) {
                provinceName = this.shippingAddressModel.getProvinceName();
            }
            if (!StringUtils.isEmpty(this.shippingAddressModel.getCityName())) {
                cityName = this.shippingAddressModel.getCityName();
            }
            if (!StringUtils.isEmpty(this.shippingAddressModel.getAddress())) {
                address = this.shippingAddressModel.getAddress();
            }
            // Province and city are printed once when they are equal. For example, province
            // "Shanghai", city "Shanghai" and address "1 Main St" give "Shanghai1 Main St" with no
            // separator. Each part defaults to an empty string and is taken only when
            // StringUtils.isEmpty rejects it.
            if (!provinceName.equals(cityName)) {
                buffer.append("\n");
                buffer.append(provinceName + cityName + address);
            } else {
                if (!StringUtils.isEmpty(provinceName)) {
                    buffer.append("\n");
                    buffer.append(provinceName + address);
                } else {
                    buffer.append("\n");
                    buffer.append(cityName + address);
                }
            }
            // Forces mail even when another option was chosen before, so picking an address always
            // overrides room delivery or pickup.
            deliveryTypeOption = 3;
            showDeliveryTypeOption(deliveryTypeOption);
            selectAddressTv.setText(buffer);
            sendToRoomRl.setBackgroundResource(R.color.white);
            pickUpFromFrontDeskRl.setBackgroundResource(R.color.white);
            buyerAddressRl.setBackgroundResource(R.drawable.blue_sky_shape_stroke_stroke_3_bg);
        }
    }

    /**
     * Public entry for a finished branch selection. It needs both a branch and a shipping time. A
     * missing branch is ignored. A missing time clears arrivalTimeStr and leaves the previous row
     * text and highlight unchanged.
     */
    public void setSelectBranchCompanyModel(SelectBranchCompanyModel selectBranchCompanyModel) {
        if (selectBranchCompanyModel == null) {
            return;
        }
        BranchCompanyModel branchCompanyModel = selectBranchCompanyModel.getBranchCompanyModel();
        ShippingTimeModel shippingTimeModel = selectBranchCompanyModel.getShippingTimeModel();
        if (branchCompanyModel == null) {
            return;
        }
        if (shippingTimeModel == null) {
            this.arrivalTimeStr = "";
            return;
        }
        // The chosen branch's company id replaces hotelId. Later order requests and later branch
        // selector openings use this value.
        this.hotelId = branchCompanyModel.getCompanyId();
        StringBuffer buffer = new StringBuffer();
        this.arrivalTimeStr = shippingTimeModel.getDate();
        buffer.append(shippingTimeModel.getDay());
        buffer.append(shippingTimeModel.getHour() + ":" + shippingTimeModel.getMinute());

        // The model's own option picks which row is updated. For room delivery, the text shows
        // company name, room number and the day plus hour:minute, and the model replaces the
        // stored room-delivery selection that preSaveShopOrder reads.
        if (1 == selectBranchCompanyModel.getDeliveryTypeOption()) {
            sendToRoomTv.setText(selectBranchCompanyModel.getBranchCompanyModel().getCompanyName() + " " + selectBranchCompanyModel.getRoomNum() + " " + buffer.toString());
            sendToRoomSelectBranchCompanyModel = selectBranchCompanyModel;
            sendToRoomRl.setBackgroundResource(R.drawable.blue_sky_shape_stroke_stroke_3_bg);
            pickUpFromFrontDeskRl.setBackgroundResource(R.color.white);
            buyerAddressRl.setBackgroundResource(R.color.white);
            showDeliveryTypeOption(deliveryTypeOption);
        } else if (2 == selectBranchCompanyModel.getDeliveryTypeOption()) {
            // Same refresh as above for front-desk pickup, without a room number. This model
            // replaces the stored pickup selection.
            showDeliveryTypeOption(deliveryTypeOption);
            pickUpFromFrontDeskTv.setText(selectBranchCompanyModel.getBranchCompanyModel().getCompanyName() + " " + buffer.toString());
            pickUpDeskRoomSelectBranchCompanyModel = selectBranchCompanyModel;
            sendToRoomRl.setBackgroundResource(R.color.white);
            pickUpFromFrontDeskRl.setBackgroundResource(R.drawable.blue_sky_shape_stroke_stroke_3_bg);
            buyerAddressRl.setBackgroundResource(R.color.white);
        }
    }

    /**
     * 弹出时间选择器
     */
    private void showPickerView() {
        // No picker opens while the date tree is missing or empty, for example after
        // getTimeListData returned early because the window had passed.
        if (years == null || years.size() <= 0
                || months == null || months.size() <= 0
                || days == null || days.size() <= 0) {
            return;
        }
        // Records this fragment's tag on the host before the picker activity starts.
        mainGroup.currFragmentTag = "ProductBuyFm";
        Intent intent = new Intent(mainGroup, SelectDataPickWheelActivity.class);
        HashMap<String, Object> pickData = new HashMap<>();
        pickData.put("titleText", mainGroup.getString(R.string.select_expect_service_time));
        pickData.put("oneList", years);
        pickData.put("twoList", months);
        pickData.put("threeList", days);
        // The previous indices go along so the wheel opens on the last chosen year, month and day;
        // they are 0 before the first pick.
        pickData.put("oneListSelectedNum", oneListSelectedNum);
        pickData.put("twoListSelectedNum", twoListSelectedNum);
        pickData.put("threeListSelectedNum", threeListSelectedNum);
        intent.putExtra("SelectPickWheelData", pickData);
        // The result returns to onActivityResult under SELECT_DATA_PICK_WHEEL_RC.
        startActivityForResult(intent, RequestCodeUtil.SELECT_DATA_PICK_WHEEL_RC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodeUtil.SELECT_DATA_PICK_WHEEL_RC) {
            if (data != null) {
                // The returned map must hold optionOne, optionTwo and optionThree. A missing key
                // gives null, which throws when unboxed into the int fields.
                Map<String, Integer> callBackData = (Map<String, Integer>) data.getSerializableExtra("callBackData");
                oneListSelectedNum = callBackData.get("optionOne");
                twoListSelectedNum = callBackData.get("optionTwo");
                threeListSelectedNum = callBackData.get("optionThree");

                // The three indices walk the tree year, then month, then day. For example, (1, 0,
                // 0) on the Dec 30 to Jan 1 tree built by getTimeListData selects Jan 1.
                selectedShippingTimeModel = days.get(oneListSelectedNum).get(twoListSelectedNum).get(threeListSelectedNum);
                selectedShippingTimeModel.setOptionsYear(oneListSelectedNum);
                selectedShippingTimeModel.setOptionsMonth(twoListSelectedNum);
                selectedShippingTimeModel.setOptionsDay(threeListSelectedNum);
                // The stored date uses "yyyy-MM-dd HH:mm". It is sent as arrivalTimeStr for
                // service goods, while setSelectAppointDate derives the "yyyy-MM-dd" appointTime
                // put into the order line.
                arrivalTimeStr = selectedShippingTimeModel.getDate();
                setSelectAppointDate(selectedShippingTimeModel.getCalendar().getTime());
            }
        }
    }

    /**
     * Builds the year, month and day tree for the appointment picker, starting today or at the
     * window start, whichever is later, and ending before an exclusive end day. When today is past
     * the window it sets isOverTime and leaves the three lists empty.
     */
    private void getTimeListData() {
        years = new ArrayList<>();
        months = new ArrayList<>();
        days = new ArrayList<>();
        List<Calendar> calendars = new ArrayList<>();
        Calendar calendarMin = new GregorianCalendar();
        Calendar minSelectedDate = (Calendar) calendarMin.clone();
        Calendar maxSelectedDate = (Calendar) calendarMin.clone();
        // The default end is one year and one day ahead. Because the end day is exclusive, this
        // allows dates up to one year from today.
        maxSelectedDate.add(Calendar.YEAR, 1);
        maxSelectedDate.add(Calendar.DAY_OF_YEAR, 1);
        Calendar yearEndTime = (Calendar) minSelectedDate.clone();
        // The day after the appointment end date, so the end date itself stays selectable under
        // the exclusive end rule.
        yearEndTime.setTime(DateUtils.getDate(appointEndTime, "yyyy-MM-dd"));
        yearEndTime.add(Calendar.DAY_OF_YEAR, 1);
        long todayLong = DateUtils.getStringDateToYYMMDDLong(DateUtils.date2String(new Date(), new SimpleDateFormat("yyyy-MM-dd")));
        long startTimeLong = DateUtils.getStringDateToYYMMDDLong(DateUtils.date2String(DateUtils.getDate(appointStartTime, "yyyy-MM-dd"), new SimpleDateFormat("yyyy-MM-dd")));
        long endTimeLong = DateUtils.getStringDateToYYMMDDLong(DateUtils.date2String(DateUtils.getDate(appointEndTime, "yyyy-MM-dd"), new SimpleDateFormat("yyyy-MM-dd")));
        boolean isContinue = true;
        // Picks the window-based end instead of the one-year limit when the comparison holds.
        maxSelectedDate = maxSelectedDate.getTimeInMillis() >= endTimeLong ? yearEndTime : maxSelectedDate;
        long dayDiffStart = todayLong - startTimeLong;
        long dayDiffEnd = endTimeLong - todayLong;
        // Today inside the window starts the list today. A window starting later starts it at the
        // window start. A passed window stops here with isOverTime set. Any other combination
        // keeps the default start of now.
        if (dayDiffStart >= 0 && dayDiffEnd >= 0) {
            minSelectedDate.setTime(new Date());
        } else if (dayDiffStart < 0 && dayDiffEnd > 0) {
            minSelectedDate.setTime(DateUtils.getDate(appointStartTime, "yyyy-MM-dd"));
        } else if (dayDiffStart > 0 && dayDiffEnd < 0) {
            isOverTime = true;
            return;
        }
        // The start day is always the first entry. The loop then adds one day at a time and stops
        // on the first day matching maxSelectedDate, which is left out. For example, with the end
        // three days after the start, the list holds the start day and the next two days.
        calendars.add((Calendar) minSelectedDate.clone());
        while (isContinue) {
            minSelectedDate = DateUtils.getCalendarByAddDay(minSelectedDate, 1);
            Calendar dayCalendar = (Calendar) minSelectedDate.clone();
            if (!DateUtils.isSameDay(maxSelectedDate, minSelectedDate)) {
                calendars.add(dayCalendar);
            } else {
                isContinue = false;
            }
        }
        // Consecutive days are grouped into the tree. For example, Dec 30, Dec 31 and Jan 1 give
        // years [Y, Y+1], months [[12], [1]] and days [[[30, 31]], [[1]]]. Month labels add 1
        // because Calendar.MONTH counts from 0.
        for (int i = 0; i < calendars.size(); i++) {
            ShippingTimeModel shippingTimeModel = new ShippingTimeModel();
            shippingTimeModel.setDate(DateUtils.getFormatDateTime(calendars.get(i).getTime(), "yyyy-MM-dd HH:mm"));
            shippingTimeModel.setYear(calendars.get(i).get(Calendar.YEAR) + "");
            shippingTimeModel.setMonth(calendars.get(i).get(Calendar.MONTH) + "");
            shippingTimeModel.setDay(calendars.get(i).get(Calendar.DAY_OF_MONTH) + "");
            shippingTimeModel.setText(calendars.get(i).get(Calendar.YEAR) + "");
            // Within the same year, a new month appends a month node and a new day list to the
            // current year. A further day of the same month is appended to the current month's day
            // list.
            if (i != 0 && DateUtils.isSameYear(calendars.get(i - 1), calendars.get(i))) {
                if (!DateUtils.isSameMonth(calendars.get(i - 1), calendars.get(i))) {
                    List<ShippingTimeModel> shippingTimeModels = months.get(months.size() - 1);
                    shippingTimeModels.add(getShippingTimeModelByCalendar(calendars.get(i), (calendars.get(i).get(Calendar.MONTH) + 1) + ""));
                    List<ShippingTimeModel> shippingTimeDayModels = new ArrayList<>();
                    shippingTimeDayModels.add(getShippingTimeModelByCalendar(calendars.get(i), calendars.get(i).get(Calendar.DAY_OF_MONTH) + ""));
                    List<List<ShippingTimeModel>> shippingTimeDayModelsList = new ArrayList<>();
                    shippingTimeDayModelsList.add(shippingTimeDayModels);
                    List<List<ShippingTimeModel>> dayList = days.get(days.size() - 1);
                    dayList.add(shippingTimeDayModels);
                } else {
                    // Entries are one day apart, so this holds for every entry after the first
                    // within a month.
                    if (!DateUtils.isSameDay(calendars.get(i - 1), calendars.get(i))) {
                        List<List<ShippingTimeModel>> dayList = days.get(days.size() - 1);
                        List<ShippingTimeModel> shippingTimeDayModels = dayList.get(dayList.size() - 1);
                        shippingTimeDayModels.add(getShippingTimeModelByCalendar(calendars.get(i), calendars.get(i).get(Calendar.DAY_OF_MONTH) + ""));
                    }
                }
            } else {
                // The first entry, or the first day of a new year, opens a new year node with its
                // own month list and day list.
                years.add(getShippingTimeModelByCalendar(calendars.get(i), calendars.get(i).get(Calendar.YEAR) + ""));

                List<ShippingTimeModel> shippingTimeMonthModels = new ArrayList<>();
                shippingTimeMonthModels.add(getShippingTimeModelByCalendar(calendars.get(i), (calendars.get(i).get(Calendar.MONTH) + 1) + ""));
                months.add(shippingTimeMonthModels);

                List<ShippingTimeModel> shippingTimeDayModels = new ArrayList<>();
                shippingTimeDayModels.add(getShippingTimeModelByCalendar(calendars.get(i), calendars.get(i).get(Calendar.DAY_OF_MONTH) + ""));
                List<List<ShippingTimeModel>> shippingTimeDayModelsList = new ArrayList<>();
                shippingTimeDayModelsList.add(shippingTimeDayModels);
                days.add(shippingTimeDayModelsList);
            }
        }
    }

    /**
     * Each node keeps year, zero-based month, day, a "yyyy-MM-dd HH:mm" date and the Calendar
     * itself. onActivityResult relies on the Calendar to set the appointment date, while text is
     * the wheel label.
     */
    private ShippingTimeModel getShippingTimeModelByCalendar(Calendar calendar, String text) {
        ShippingTimeModel shippingTimeDayModel = new ShippingTimeModel();
        shippingTimeDayModel.setYear(calendar.get(Calendar.YEAR) + "");
        shippingTimeDayModel.setMonth(calendar.get(Calendar.MONTH) + "");
        shippingTimeDayModel.setDay(calendar.get(Calendar.DAY_OF_MONTH) + "");
        shippingTimeDayModel.setDate(DateUtils.getFormatDateTime(calendar.getTime(), "yyyy-MM-dd HH:mm"));
        shippingTimeDayModel.setCalendar(calendar);
        shippingTimeDayModel.setText(text);
        return shippingTimeDayModel;
    }

    /**
     * Stores the picked day both as a Date and as the "yyyy-MM-dd" appointTime sent in the order
     * line, and shows it in long date form. A null date changes nothing.
     */
    public void setSelectAppointDate(Date appointDate) {
        if (appointDate == null) {
            return;
        }
        this.appointDate = appointDate;
        this.appointTime = DateUtils.getFormatDateTime(appointDate, "yyyy-MM-dd");
        selectExpectServiceTimeRangeTv.setText(DateUtils.getFormatDateTime(appointDate, "yyyy年MM月dd日"));
    }

    /**
     * Checks the inputs, builds the order request and decides whether to create a new order or pay
     * again for the existing one. For physical goods it needs a delivery type, a room number for
     * room delivery and an address for mail. Service goods skip these checks and send empty
     * delivery fields.
     */
    private void preSaveShopOrder() {
        String deliveryType = "";
        String deliveryRoom = "";
        String shopOrderConsignee = "";
        if ("1".equals(typeId)) {//1为实物，2为服务
            // -1 means no delivery row has been completed or tapped.
            if (deliveryTypeOption == -1) {
                ToastUtils.showShort(mainGroup.getString(R.string.please_select_shipping_methods));
                return;
            }
            // The room number is only required and sent for room delivery; it comes from the
            // stored room-delivery selection.
            deliveryType = deliveryTypeOption + "";
            if (deliveryTypeOption == 1) {
                deliveryRoom = sendToRoomSelectBranchCompanyModel.getRoomNum();
                if (StringUtils.isEmpty(deliveryRoom)) {//房间号
                    ToastUtils.showShort(mainGroup.getString(R.string.please_input_room_num));
                    return;
                }
            } else {
                deliveryRoom = "";
            }
            if (deliveryTypeOption == 3) {
                if (shippingAddressModel == null) {
                    ToastUtils.showShort(mainGroup.getString(R.string.please_input_add_shipping_address));
                    return;
                }
                shopOrderConsignee = new Gson().toJson(shippingAddressModel);
            } else {
                shopOrderConsignee = "";
            }
        }
        // Remark is trimmed; an empty remark is sent as an empty string.
        String remark = productAddMarkerEt.getText().toString().trim();
        String shopId = productInfoModel.getShopId();

        // An empty order line, which happens only when the quantity text is empty, stops the
        // submission without a message.
        String shopOrderLine = getShopOrderLine();
        if (StringUtils.isEmpty(shopOrderLine)) {
            return;
        }
        //统一处理arrivalTimeStr
        String arrivalTimeStr;
        // Room delivery and pickup take their arrival time from the matching branch selection and
        // refuse to continue without one. Service goods with online appointment need a picked
        // date. All other cases send an empty arrival time.
        if (deliveryTypeOption == 1) {
            selectedShippingTimeModel = sendToRoomSelectBranchCompanyModel.getShippingTimeModel();
            if (selectedShippingTimeModel == null) {
                ToastUtils.showShort(mainGroup.getString(R.string.please_select_shipping_methods));
                return;
            }
            this.arrivalTimeStr = selectedShippingTimeModel.getDate();
            arrivalTimeStr = this.arrivalTimeStr;
        } else if (deliveryTypeOption == 2) {
            selectedShippingTimeModel = pickUpDeskRoomSelectBranchCompanyModel.getShippingTimeModel();
            if (selectedShippingTimeModel == null) {
                ToastUtils.showShort(mainGroup.getString(R.string.please_select_shipping_methods));
                return;
            }
            this.arrivalTimeStr = selectedShippingTimeModel.getDate();
            arrivalTimeStr = this.arrivalTimeStr;
        } else {
            // Mail delivery also reaches this branch and, being physical goods, sends an empty
            // arrival time.
            if ("2".equals(typeId) && "1".equals(productInfoModel.getIsSupportOnlineAppoint())) {
                if (StringUtils.isEmpty(this.arrivalTimeStr)) {
                    ToastUtils.showShort(R.string.please_select_expect_service_time);
                    return;
                }
                arrivalTimeStr = this.arrivalTimeStr;
            } else {
                arrivalTimeStr = "";
            }
        }
        // The dialog stays up through the order and payment requests and is dismissed in their
        // callbacks.
        showProgressDialog("");
        String requestParams = validateSaveShopOrderParams(arrivalTimeStr, deliveryRoom, deliveryType, payType, remark,
                hotelId, shopId, shopOrderConsignee, shopOrderLine);
        // First submission: store the fingerprint and always create an order.
        if (StringUtils.isEmpty(validateProductOrderParams)) {//首次调用
            validateProductOrderParams = requestParams;

            saveShopOrder(arrivalTimeStr, deliveryRoom, deliveryType, payType, remark, hotelId, shopId, shopOrderConsignee, shopOrderLine);

        } else {//再次调用
            //验证保存订单接口参数是否发生改变
            boolean paramsUnchanged = validateProductOrderParams.equals(requestParams);
            // The fingerprint is replaced after comparing, so the next tap is compared with this
            // request.
            validateProductOrderParams = requestParams;
            if (StringUtils.isEmpty(orderNumber)) {
                saveShopOrder(arrivalTimeStr, deliveryRoom, deliveryType, payType, remark, hotelId, shopId, shopOrderConsignee, shopOrderLine);
            } else {
                // An existing order with identical parameters is paid again with the cached WeChat
                // order, rewriting the same preference keys as weichatPay. Any change in quantity,
                // delivery, remark, address, time or access token creates a new order.
                if (paramsUnchanged) {
                    PreferencesUtils.putString(mainGroup, "cache_model_user_pay_success_cache", new Gson().toJson(paySuccessModel).toString());
                    PreferencesUtils.putString(mainGroup, "cache_order_id", orderId);
                    PreferencesUtils.putString(mainGroup, "cache_order_id_from_page", "ProductBuyFm");
                    WeChatAPI.weChatPay(mainGroup, weChatOrderModel);
                } else {
                    saveShopOrder(arrivalTimeStr, deliveryRoom, deliveryType, payType, remark, hotelId, shopId, shopOrderConsignee, shopOrderLine);
                }
            }

        }
    }

    /**
     * Serializes every order field plus the stored access token into JSON. The result is only used
     * as a fingerprint compared by string equality in preSaveShopOrder, not sent.
     */
    public String validateSaveShopOrderParams(String arrivalTimeStr, String deliveryRoom, String deliveryType,
                                              String payType, String remark, String hotelId, String shopId,
                                              String shopOrderConsignee, String shopOrderLine) {
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", PreferencesUtils.getString(mainGroup, "access_token", ""));
        params.put("arrivalTimeStr", arrivalTimeStr);
        params.put("deliveryRoom", deliveryRoom);
        params.put("deliveryType", deliveryType);
        params.put("hotelId", hotelId);
        params.put("payType", payType);
        params.put("remark", remark);
        params.put("shopId", shopId);
        params.put("shopOrderConsignee", shopOrderConsignee);
        params.put("shopOrderLine", shopOrderLine);
        return new Gson().toJson(params);
    }

    /**
     * Builds the single order line from productId, the displayed quantity and appointTime.
     * appointTime is null until a date is picked, and Gson leaves null fields out by default.
     */
    private String getShopOrderLine() {
        String shopOrderLine = "";
        String quantity = productNumTv.getText().toString();//购买数量
        if (!StringUtils.isEmpty(quantity)) {
            Map<String, String> shopOrderLineMap = new HashMap<>();
            shopOrderLineMap.put("productId", productId);
            shopOrderLineMap.put("quantity", quantity);
            shopOrderLineMap.put("appointTime", appointTime);
            shopOrderLine = new Gson().toJson(shopOrderLineMap);
        }
        return shopOrderLine;
    }

    /**
     * Creates the order on the server. On success it passes the returned order number and id
     * straight to weichatPay, so payment starts without another tap.
     */
    private void saveShopOrder(String arrivalTimeStr, String deliveryRoom, String deliveryType, String payType, String remark, String hotelId, String shopId, String shopOrderConsignee, String shopOrderLine) {
        unsubscribe();
        subscription = Network.getProductApi().saveShopOrder(RequestUtil.saveShopOrder(mainGroup, arrivalTimeStr, deliveryRoom, deliveryType, payType, remark, hotelId, shopId, shopOrderConsignee, shopOrderLine))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        // Code 200 carries a map with orderId and orderNumber. They are stored
                        // before payment so a repeat submit with the same parameters can reuse
                        // them.
                        if (baseModel.getCode() == 200) {
                            Map<String, String> stringMap = (Map<String, String>) baseModel.getData();
                            orderId = stringMap.get("orderId");
                            orderNumber = stringMap.get("orderNumber");
                            weichatPay(orderNumber, orderId);
                        } else if (baseModel.getCode() == 10032) {
                            // Code 10032 clears the fingerprint, shows the server message and
                            // disables the submit button with the same out-of-stock look used for
                            // inactive products.
                            validateProductOrderParams = "";
                            ToastUtils.showShort(baseModel.getMessage());
                            toPayTv.setBackgroundResource(R.color.gray_c);
                            toPayTv.setText(mainGroup.getString(R.string.product_is_not_have));
                            toPayTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_df));
                            toPayTv.setOnClickListener(null);
                        } else {
                            // Other codes dismiss the dialog and show the server message, or the
                            // generic error when it is empty.
                            cancelProgressDialog();
                            ToastUtils.showShort(StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * Requests WeChat payment parameters for the saved order number. On success it stores the pay
     * success details and order id in preferences, then hands the order to WeChatAPI to start
     * payment.
     */
    public void weichatPay(String orderNumber, final String orderId) {
        unsubscribe();
        subscription = Network.getPayApi().getProductWeChatOrder(RequestUtil.getPayOrder(mainGroup, orderNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<WXOrderModel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        ToastUtils.showShort(getString(R.string.no_http));
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        // The dialog is dismissed here only when an earlier payment already left a
                        // source page in preferences. Error and non-200 branches dismiss it
                        // anyway.
                        if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "cache_order_id_from_page"))) {
                            cancelProgressDialog();
                        }
                        if (baseModel.getCode() == 200) {
                            // The success model records delivery type, hotel name, hotel phones,
                            // order id and a success status. It is cached as JSON under the same
                            // key that preSaveShopOrder rewrites when reusing the order.
                            weChatOrderModel = (WeChatOrderModel) baseModel.getData();
                            paySuccessModel = new PaySuccessModel();
                            paySuccessModel.setDeliveryTypeOption(deliveryTypeOption);
                            paySuccessModel.setHotelName(productInfoModel.getHotelName());
                            paySuccessModel.setHotelMobile(productInfoModel.getHotelMobileArr());
                            paySuccessModel.setOrderId(orderId);
                            paySuccessModel.setStatusDes(mainGroup.getString(R.string.buy_success));
                            // Stores whether the purchase was a service product; other typeId
                            // values leave the earlier flag unchanged.
                            if ("1".equals(typeId)) {//商品购买成功后，是否为服务类商品
                                PreferencesUtils.putBoolean(mainGroup, "cache_is_service_goods", false);
                            } else if ("2".equals(typeId)) {
                                PreferencesUtils.putBoolean(mainGroup, "cache_is_service_goods", true);
                            }
                            // These three preference values are written before WeChatAPI.weChatPay
                            // starts, so they are in place for whatever reads them after payment.
                            PreferencesUtils.putString(mainGroup, "cache_model_user_pay_success_cache", new Gson().toJson(paySuccessModel).toString());
                            PreferencesUtils.putString(mainGroup, "cache_order_id", orderId);
                            PreferencesUtils.putString(mainGroup, "cache_order_id_from_page", "ProductBuyFm");
                            WeChatAPI.weChatPay(mainGroup, weChatOrderModel);
                        } else if (baseModel.getCode() == 10026) {
                            // Code 10026 closes the host screen, clears the fingerprint, opens the
                            // order details for this order id and refreshes the product order
                            // list.
                            mainGroup.finish();
                            validateProductOrderParams = "";
                            Intent intent = new Intent(mainGroup, ProductOrderDetailsActivity.class);
                            intent.putExtra("orderId", orderId);
                            startActivity(intent);
                            RefreshTask.refreshProductOrderListFm();
                        } else {
                            // Any other code shows the server message, or the payment failure text
                            // when empty, and still refreshes the order list.
                            cancelProgressDialog();
                            ToastUtils.showShort(StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.pay_fail) : baseModel.getMessage());
                            RefreshTask.refreshProductOrderListFm();
                        }

                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment type from AppFragmentManager's record when the fragment is
        // destroyed.
        AppFragmentManager.getAppManager().removeFragment(ProductBuyFm.class);
    }
}
