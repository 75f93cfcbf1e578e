/*
 * Shows the details of one product order and lets the user act on it: cancel it, call the hotel,
 * buy the product again, pay through WeChat, confirm receipt or delete it. The order id must
 * arrive through setData(Object...) before the no-argument setData() shows a progress dialog and
 * calls loadData. Each successful response is stored in orderModel and fanned out to six section
 * renderers, the bottom action bar last. Every network call goes through the single inherited
 * subscription field and unsubscribes the previous one first, so only one request is tracked at a
 * time. The CountDownTime inner class counts down the remaining payment window and triggers an
 * automatic cancel when it ends.
 */
package com.hotel.ddms.fragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cohen.paylib.API.WeChatAPI;
import com.cohen.paylib.model.WeChatOrderModel;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.ProductBuyActivity;
import com.hotel.ddms.adapters.ProductOrderLogisticAdapter;
import com.hotel.ddms.models.LogisticModel;
import com.hotel.ddms.models.OrderMessagesModel;
import com.hotel.ddms.models.OrderProductInfoModel;
import com.hotel.ddms.models.PaySuccessModel;
import com.hotel.ddms.models.ProductOrderDetailsModel;
import com.hotel.ddms.models.ViewControlModel;
import com.hotel.ddms.models.WXOrderModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.tasks.RefreshTask;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The bottom bar has five fixed slots, each a LinearLayout with a TextView. A slot's tag holds the
 * raw button code sent by the server, and onClick dispatches on that tag, not on the view id, so
 * any slot can hold any action.
 */
public class ProductOrderDetailsFm extends BaseFragment implements View.OnClickListener {
    /**
     * 外部数据
     */
    private String orderId;

    /**
     * 数据相关
     */
    private ProductOrderDetailsModel orderModel;
    /**
     * At most one countdown is kept; it is cancelled before a replacement starts, when the
     * remaining time is zero or less, and in onDestroy, so no ticks write to a detached view.
     */
    private CountDownTime time;

    private String notPay;
    private String orderStatus;
    private boolean isUseWechat;

    /**
     * 视图相关
     */
    private LinearLayout buttonBottomLl;
    private LinearLayout showFunction0Ll;
    private LinearLayout showFunction1Ll;
    private LinearLayout showFunction2Ll;
    private LinearLayout showFunction3Ll;
    private LinearLayout showFunction4Ll;
    private TextView showFunction0Tv;
    private TextView showFunction1Tv;
    private TextView showFunction2Tv;
    private TextView showFunction3Tv;
    private TextView showFunction4Tv;
    private View payLineV1;
    private View payLineV2;
    private View payLineV3;
    private View bottomView;

    private SwipeRefreshLayout swipeRefreshLy;
    /**
     * Set by the pull-to-refresh listener so the response callbacks know whether the swipe spinner
     * must be stopped. An initial load uses the progress dialog instead and leaves this false.
     */
    private boolean isRefreshing;
    private TextView orderStatusTv;
    private TextView warmTipTv;
    private LinearLayout shippingTimeAndMethodLl;
    private View shippingTimeAndMethodV;

    private TextView deleteProductOrderTv;

    private TextView orderNumTv;
    private View orderNumV;
    private TextView shippingTimeAndMethodTv;
    private TextView shippingAddressTv;
    private LinearLayout productInfoLl;
    private TextView orderTimeTv;
    private TextView payMethodsTv;
    private TextView productTotalCostTv;
    private RelativeLayout productFreightRl;
    private TextView productFreightTv;
    private RelativeLayout productTotalMoneyRl;
    private TextView productTotalMoneyTv;
    private RelativeLayout updateProductPriceRl;
    private TextView updateProductPriceTv;
    private RelativeLayout productActualPaymentRl;
    private TextView productActualPaymentTv;
    private RelativeLayout productRefundMoneyRl;
    private TextView productRefundMoneyTv;
    private LinearLayout productMessageLl;
    private TextView productMessageTv;
    private RelativeLayout productPromptRl;
    private TextView productPromptTv;
    private LinearLayout productOrderTrackingLl;
    private SuperRecyclerView superSrv;

    /**
     * 弹出框
     */
    private MaterialDialog orderDialogBuilder;
    private MaterialDialog deleteDialogBuilder;


    @Override
    public void initView(View view) {
        setTitleText((TextView) view.findViewById(R.id.title_tv), getResources().getString(R.string.order_details));

        buttonBottomLl = (LinearLayout) view.findViewById(R.id.button_bottom_ll);

        showFunction0Ll = (LinearLayout) view.findViewById(R.id.show_function_0_ll);
        showFunction1Ll = (LinearLayout) view.findViewById(R.id.show_function_1_ll);
        showFunction2Ll = (LinearLayout) view.findViewById(R.id.show_function_2_ll);
        showFunction3Ll = (LinearLayout) view.findViewById(R.id.show_function_3_ll);
        showFunction4Ll = (LinearLayout) view.findViewById(R.id.show_function_4_ll);

        showFunction0Tv = (TextView) view.findViewById(R.id.show_function_0_tv);
        showFunction1Tv = (TextView) view.findViewById(R.id.show_function_1_tv);
        showFunction2Tv = (TextView) view.findViewById(R.id.show_function_2_tv);
        showFunction3Tv = (TextView) view.findViewById(R.id.show_function_3_tv);
        showFunction4Tv = (TextView) view.findViewById(R.id.show_function_4_tv);

        payLineV1 = view.findViewById(R.id.pay_line_v1);
        payLineV2 = view.findViewById(R.id.pay_line_v2);
        payLineV3 = view.findViewById(R.id.pay_line_v3);

        swipeRefreshLy = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_ly);
        orderStatusTv = (TextView) view.findViewById(R.id.order_status_tv);
        warmTipTv = (TextView) view.findViewById(R.id.warm_tip_tv);
        shippingTimeAndMethodLl = (LinearLayout) view.findViewById(R.id.shipping_time_and_method_ll);
        shippingTimeAndMethodV = view.findViewById(R.id.shipping_time_and_method_v);

        deleteProductOrderTv = (TextView) view.findViewById(R.id.delete_product_order_tv);

        orderNumTv = (TextView) view.findViewById(R.id.order_num_tv);
        orderNumV = view.findViewById(R.id.order_num_v);
        shippingTimeAndMethodTv = (TextView) view.findViewById(R.id.shipping_time_and_method_tv);
        shippingAddressTv = (TextView) view.findViewById(R.id.shipping_address_tv);
        productInfoLl = (LinearLayout) view.findViewById(R.id.product_info_ll);
        orderTimeTv = (TextView) view.findViewById(R.id.order_time_tv);
        payMethodsTv = (TextView) view.findViewById(R.id.pay_methods_tv);
        productTotalCostTv = (TextView) view.findViewById(R.id.product_total_cost_tv);
        productFreightRl = (RelativeLayout) view.findViewById(R.id.product_freight_rl);
        productFreightTv = (TextView) view.findViewById(R.id.product_freight_tv);
        productTotalMoneyRl = (RelativeLayout) view.findViewById(R.id.product_total_money_rl);
        productTotalMoneyTv = (TextView) view.findViewById(R.id.product_total_money_tv);
        updateProductPriceRl = (RelativeLayout) view.findViewById(R.id.update_product_price_rl);
        updateProductPriceTv = (TextView) view.findViewById(R.id.update_product_price_tv);
        productActualPaymentRl = (RelativeLayout) view.findViewById(R.id.product_actual_payment_rl);
        productActualPaymentTv = (TextView) view.findViewById(R.id.product_actual_payment_tv);
        productRefundMoneyRl = (RelativeLayout) view.findViewById(R.id.product_refund_money_rl);
        productRefundMoneyTv = (TextView) view.findViewById(R.id.product_refund_money_tv);
        productMessageLl = (LinearLayout) view.findViewById(R.id.product_message_ll);
        productMessageTv = (TextView) view.findViewById(R.id.product_message_tv);
        productPromptRl = (RelativeLayout) view.findViewById(R.id.product_prompt_rl);
        productPromptTv = (TextView) view.findViewById(R.id.product_prompt_tv);
        productOrderTrackingLl = (LinearLayout) view.findViewById(R.id.product_order_tracking_ll);
        superSrv = (SuperRecyclerView) view.findViewById(R.id.super_srv);
        bottomView = view.findViewById(R.id.bottom_view);

        // Keeps the refresh indicator's start at 0 and moves its end to 24dp converted to pixels;
        // on a screen with density 3.0 that is 72 px.
        swipeRefreshLy.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));
    }

    @Override
    public void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(this);

        // Slot listeners are attached here and attached again in showView on every render.
        showFunction0Ll.setOnClickListener(this);
        showFunction1Ll.setOnClickListener(this);
        showFunction2Ll.setOnClickListener(this);
        showFunction3Ll.setOnClickListener(this);
        showFunction4Ll.setOnClickListener(this);

        deleteProductOrderTv.setOnClickListener(this);

        // The flag is set after loadData returns, but the response is delivered later on the main
        // thread, so it is already true when onNext or onError runs.
        swipeRefreshLy.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
                isRefreshing = true;
            }
        });
    }

    @Override
    public void setData(Object... data) {
        super.setData(data);
        // Only a single argument is taken as the order id, and it must be a String or the cast
        // throws ClassCastException.
        if (data.length == 1) {
            orderId = (String) data[0];
        }
    }

    @Override
    protected void setData() {
        // The empty-message progress dialog is dismissed by loadData's onNext or onError.
        showProgressDialog("");
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                mainGroup.finish();
                break;
            case R.id.delete_product_order_tv:
                deleteDialog(orderId);
                break;
            case R.id.show_function_0_ll:
            case R.id.show_function_1_ll:
            case R.id.show_function_2_ll:
            case R.id.show_function_3_ll:
            case R.id.show_function_4_ll:
                // The tag is the server code stored by showViewText; codes that match none of the
                // five function strings do nothing when tapped.
                String text = (String) v.getTag();
                if (mainGroup.getString(R.string.function_cancel).equals(text)) {
                    // Uses the id from the loaded model, unlike the confirm-receipt and delete
                    // paths, which use the orderId field.
                    cancelOrderDialog(orderModel.getOrderId());
                } else if (mainGroup.getString(R.string.function_contact).equals(text)) {
                    callDialog(orderModel.getHotelMobileArr());
                } else if (mainGroup.getString(R.string.function_repurchase).equals(text)) {
                    // Without a product id the repurchase tap is ignored and no activity opens.
                    if (!StringUtils.isEmpty(orderModel.getProductId())) {
                        Intent intent = new Intent(mainGroup, ProductBuyActivity.class);
                        intent.putExtra("productId", orderModel.getProductId());
                        mainGroup.openActivity(intent);
                    }
                } else if (mainGroup.getString(R.string.function_pay).equals(text)) {
                    // Payment needs both the order number, to request the WeChat order, and the
                    // id, which is cached for use after payment.
                    weichatPay(orderModel.getOrderNumber(), orderModel.getOrderId());
                } else if (mainGroup.getString(R.string.function_taken).equals(text)) {
                    confirmDeliveryDialog(orderId);
                }
                break;
        }
    }

    public void loadData() {
        // The timer's onFinish and the action callbacks may call this after the fragment has left
        // its activity; the guard stops a request that would then touch views.
        if (!isAdded()) {
            return;
        }
        // Drops any request still tracked in the shared subscription so its callbacks cannot
        // overwrite this load's result.
        unsubscribe();
        subscription = Network.getProductApi().getProductOrderDetails(RequestUtil.getProductOrderDetails(mainGroup, orderId)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        isRefreshing = false;
                        swipeRefreshLy.setRefreshing(false);
                        cancelProgressDialog();
                        // Adds the network error page only when none is on the stack or the one
                        // there is hidden, so repeated failures do not stack duplicate error
                        // pages.
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || (!AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())) {
                            mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                        }
                    }

                    @Override
                    public void onNext(@NonNull BaseModel baseModel) {
                        cancelProgressDialog();
                        if (isRefreshing) {
                            isRefreshing = false;
                            swipeRefreshLy.setRefreshing(false);
                        }
                        // Code 200 is the only success; any other code shows the server's message,
                        // or the generic server error text when that message is empty.
                        if (baseModel.getCode() == 200) {
                            orderModel = (ProductOrderDetailsModel) baseModel.getData();
                            initAllData(orderModel);
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? mainGroup.getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * A null payload leaves the screen as it was. Every section except the bottom bar calls
     * methods on getView() without a null check, so the response is expected to carry that block.
     */
    private void initAllData(ProductOrderDetailsModel orderModel) {
        if (orderModel == null) {
            return;
        }
        orderStatus = orderModel.getStatusNumber();

        initOrderBaseData(orderModel);
        initProductInfoData(orderModel);
        initOrderInfoData(orderModel);
        initMessageData(orderModel);
        initOrderTrackingData(orderModel);
        initBottomData(orderModel);
    }

    /**
     * The number of button codes picks how many slots are shown, and the last shown slot gets
     * isOne true so showViewText can highlight it. For example three codes cancel, contact and pay
     * fill slots 0 to 2, and slot 2 gets payLineV2 and isOne true, so pay is drawn with the blue
     * background and white text. A null list, an empty list or more than five codes hide all five
     * slots.
     */
    private void initBottomData(ProductOrderDetailsModel orderModel) {
        ViewControlModel viewControlModel = orderModel.getView();
        if (viewControlModel == null || viewControlModel.getButtons() == null) {
            showViewText(showFunction0Ll, showFunction0Tv, null, "", false);
            showViewText(showFunction1Ll, showFunction1Tv, null, "", false);
            showViewText(showFunction2Ll, showFunction2Tv, null, "", false);
            showViewText(showFunction3Ll, showFunction3Tv, null, "", false);
            showViewText(showFunction4Ll, showFunction4Tv, null, "", false);
            showView(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            List<String> buttons = viewControlModel.getButtons();
            int size = buttons.size();
            // Slot 0 never gets a separator, and in the five-code case no slot gets one, so
            // showViewText skips its separator and highlight logic for those slots.
            if (1 == size) {
                showViewText(showFunction0Ll, showFunction0Tv, null, buttons.get(0), true);
                showView(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE);
            } else if (2 == size) {
                showViewText(showFunction0Ll, showFunction0Tv, null, buttons.get(0), false);
                showViewText(showFunction1Ll, showFunction1Tv, payLineV1, buttons.get(1), true);
                showView(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
            } else if (3 == size) {
                showViewText(showFunction0Ll, showFunction0Tv, null, buttons.get(0), false);
                showViewText(showFunction1Ll, showFunction1Tv, payLineV1, buttons.get(1), false);
                showViewText(showFunction2Ll, showFunction2Tv, payLineV2, buttons.get(2), true);
                showView(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
            } else if (4 == size) {
                showViewText(showFunction0Ll, showFunction0Tv, null, buttons.get(0), false);
                showViewText(showFunction1Ll, showFunction1Tv, payLineV1, buttons.get(1), false);
                showViewText(showFunction2Ll, showFunction2Tv, payLineV2, buttons.get(2), false);
                showViewText(showFunction3Ll, showFunction3Tv, payLineV3, buttons.get(3), true);
                showView(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
            } else if (5 == size) {
                showViewText(showFunction0Ll, showFunction0Tv, null, buttons.get(0), false);
                showViewText(showFunction1Ll, showFunction1Tv, null, buttons.get(1), false);
                showViewText(showFunction2Ll, showFunction2Tv, null, buttons.get(2), false);
                showViewText(showFunction3Ll, showFunction3Tv, null, buttons.get(3), false);
                showViewText(showFunction4Ll, showFunction4Tv, null, buttons.get(4), true);
                showView(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
            } else {
                showViewText(showFunction0Ll, showFunction0Tv, null, "", false);
                showViewText(showFunction1Ll, showFunction1Tv, null, "", false);
                showViewText(showFunction2Ll, showFunction2Tv, null, "", false);
                showViewText(showFunction3Ll, showFunction3Tv, null, "", false);
                showViewText(showFunction4Ll, showFunction4Tv, null, "", false);
                showView(View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            }
        }
    }

    /**
     * Applies the same visibility to each slot's container and its text, and attaches the click
     * listener again for each slot.
     */
    private void showView(int visibility0, int visibility1, int visibility2, int visibility3, int visibility4) {
        showFunction0Ll.setVisibility(visibility0);
        showFunction1Ll.setVisibility(visibility1);
        showFunction2Ll.setVisibility(visibility2);
        showFunction3Ll.setVisibility(visibility3);
        showFunction4Ll.setVisibility(visibility4);

        showFunction0Ll.setOnClickListener(this);
        showFunction1Ll.setOnClickListener(this);
        showFunction2Ll.setOnClickListener(this);
        showFunction3Ll.setOnClickListener(this);
        showFunction4Ll.setOnClickListener(this);

        showFunction0Tv.setVisibility(visibility0);
        showFunction1Tv.setVisibility(visibility1);
        showFunction2Tv.setVisibility(visibility2);
        showFunction3Tv.setVisibility(visibility3);
        showFunction4Tv.setVisibility(visibility4);
    }


    /**
     * Turns a server code into the label and style of one slot and stores the raw code as the
     * container's tag for onClick. A code that matches no branch leaves the label empty and the
     * slot's old colors and icon unchanged. When lineV is given, isOne true marks the last slot,
     * which hides that separator, and isOne false shows it; the cancel and confirm-receipt
     * branches never touch the separator.
     */
    private void showViewText(LinearLayout parentLl, TextView functionTv, View lineV, String text, boolean isOne) {
        String string = "";
        if (mainGroup.getString(R.string.function_cancel).equals(text)) {
            string = mainGroup.getString(R.string.cancel_order);
            parentLl.setBackgroundResource(R.color.white);
            functionTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            functionTv.setCompoundDrawablePadding(ScreenUtils.dip2px(mainGroup, 0));
            functionTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_6));
        } else if (mainGroup.getString(R.string.function_contact).equals(text)) {
            if (lineV != null) {
                if (isOne) {
                    if (lineV.getVisibility() == View.VISIBLE) {
                        lineV.setVisibility(View.GONE);
                    }
                } else {
                    if (lineV.getVisibility() == View.GONE) {
                        lineV.setVisibility(View.VISIBLE);
                    }
                }
            }
            string = mainGroup.getString(R.string.contact_hotel);
            parentLl.setBackgroundResource(R.color.white);
            // Only the contact button carries a left icon, with a 5dp gap; every other branch
            // clears the drawables and padding so a slot reused for another code loses the icon.
            functionTv.setCompoundDrawablesWithIntrinsicBounds(mainGroup.getResources().getDrawable(R.mipmap.contact), null, null, null);
            functionTv.setCompoundDrawablePadding(ScreenUtils.dip2px(mainGroup, 5));
            functionTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_6));
        } else if (mainGroup.getString(R.string.function_repurchase).equals(text)) {
            if (lineV != null) {
                if (isOne) {
                    //设置分割线样式，改变背景颜色
                    if (lineV.getVisibility() == View.VISIBLE) {
                        lineV.setVisibility(View.GONE);
                    }
                    parentLl.setBackgroundResource(R.color.blue_sky);
                    functionTv.setTextColor(mainGroup.getResources().getColor(R.color.white));
                } else {
                    if (lineV.getVisibility() == View.GONE) {
                        lineV.setVisibility(View.VISIBLE);
                    }
                    functionTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_6));
                    parentLl.setBackgroundResource(R.color.white);
                }
            }
            functionTv.setCompoundDrawablePadding(ScreenUtils.dip2px(mainGroup, 0));
            functionTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            string = mainGroup.getString(R.string.buy_again);
        } else if (mainGroup.getString(R.string.function_pay).equals(text)) {
            // Unlike repurchase, pay changes only colors and leaves the separator's visibility as
            // it was.
            if (lineV != null) {
                if (isOne) {
                    //改变背景颜色
                    parentLl.setBackgroundResource(R.color.blue_sky);
                    functionTv.setTextColor(mainGroup.getResources().getColor(R.color.white));
                } else {
                    functionTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_6));
                    parentLl.setBackgroundResource(R.color.white);
                }
            }
            functionTv.setCompoundDrawablePadding(ScreenUtils.dip2px(mainGroup, 0));
            functionTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            string = mainGroup.getString(R.string.to_pay);
        } else if (mainGroup.getString(R.string.function_taken).equals(text)) {
            functionTv.setCompoundDrawablePadding(ScreenUtils.dip2px(mainGroup, 0));
            parentLl.setBackgroundResource(R.color.white);
            functionTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_6));
            functionTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            string = mainGroup.getString(R.string.confirm_receipt);
        }
        // The tag is set even for unknown codes so that onClick always compares the latest code
        // and never a stale one.
        parentLl.setTag(text);
        functionTv.setText(string);
    }

    private void initOrderBaseData(ProductOrderDetailsModel orderModel) {
        orderStatusTv.setText(orderModel.getShopOrderStatus());
        // The remaining payment time arrives as a decimal string of seconds, and parseInt throws
        // on anything else, including null. For example "90" becomes 90000 ms and starts a
        // 90-second countdown with one tick per second.
        long millisInFuture = 1000 * Integer.parseInt(orderModel.getPayRemainingTime());
        if (millisInFuture > 0) {
            // Cancelling first stops an older countdown from a previous load from writing to the
            // same tip view alongside the new one.
            if (time != null) {
                time.cancel();
            }
            time = new CountDownTime(millisInFuture, 1000);
            time.start();
        } else {
            if (time != null) {
                time.cancel();
            }
            if (orderModel.getView().isShowTipPart()) {
                warmTipTv.setVisibility(View.VISIBLE);
                warmTipTv.setText(orderModel.getClientReminder2());
            } else {
                warmTipTv.setVisibility(View.GONE);
            }
        }
        orderNumTv.setText(orderModel.getOrderNumber());

        // Whether the delete link is shown comes entirely from the handler block of the response.
        if (orderModel.getHandler().isCanDelete()) {
            deleteProductOrderTv.setVisibility(View.VISIBLE);
        } else {
            deleteProductOrderTv.setVisibility(View.GONE);
        }

        // With both delivery lines empty, the whole delivery block and both separators around it
        // are hidden.
        if (StringUtils.isEmpty(orderModel.getDeliveryDetailsFirstLine()) &&
                StringUtils.isEmpty(orderModel.getDeliveryDetailsSecondLine())) {
            shippingTimeAndMethodLl.setVisibility(View.GONE);
            shippingTimeAndMethodV.setVisibility(View.GONE);
            orderNumV.setVisibility(View.GONE);
        } else {
            shippingTimeAndMethodLl.setVisibility(View.VISIBLE);
            shippingTimeAndMethodV.setVisibility(View.VISIBLE);
            orderNumV.setVisibility(View.VISIBLE);

            if (!StringUtils.isEmpty(orderModel.getDeliveryDetailsFirstLine())) {
                shippingTimeAndMethodLl.setVisibility(View.VISIBLE);
                shippingTimeAndMethodV.setVisibility(View.VISIBLE);
                shippingTimeAndMethodTv.setText(orderModel.getDeliveryDetailsFirstLine());
            } else {
                shippingTimeAndMethodTv.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(orderModel.getDeliveryDetailsSecondLine())) {
                shippingAddressTv.setVisibility(View.VISIBLE);
                shippingAddressTv.setText(orderModel.getDeliveryDetailsSecondLine());
            } else {
                shippingAddressTv.setVisibility(View.GONE);
            }
        }
    }

    private void initProductInfoData(ProductOrderDetailsModel orderModel) {
        List<OrderProductInfoModel> shopOrderInfoProductList = orderModel.getShopOrderInfoProductList();
        if (shopOrderInfoProductList == null || shopOrderInfoProductList.size() < 0) {
            productInfoLl.setVisibility(View.GONE);
            return;
        }
        // Rows are rebuilt from scratch on each load; without removeAllViews a refresh would
        // append a second copy of every product.
        productInfoLl.removeAllViews();
        for (int i = 0; i < shopOrderInfoProductList.size(); i++) {
            // Each product gets its own inflated row showing the image, the name and the
            // actual-price description.
            View view = View.inflate(mainGroup, R.layout.order_product_info_item, null);
            SimpleDraweeView sdv = (SimpleDraweeView) view.findViewById(R.id.product_pic_sdv);
            TextView nameTv = (TextView) view.findViewById(R.id.product_name_tv);
            TextView priceTv = (TextView) view.findViewById(R.id.product_price_tv);
            sdv.setImageURI(Uri.parse(shopOrderInfoProductList.get(i).getProductImage()));
            nameTv.setText(shopOrderInfoProductList.get(i).getProductName());
            priceTv.setText(shopOrderInfoProductList.get(i).getActualPriceDes());
            productInfoLl.addView(view);
        }
    }

    /**
     * Of the price rows only the latest stage shown is red: first the order total, then the
     * adjusted price, then the paid amount, then the refund. Each later block turns the earlier
     * rows gray, so the blocks must run in this order. For example an adjusted, paid and
     * unrefunded order shows the total and the adjusted price in gray and the paid amount in red.
     */
    private void initOrderInfoData(ProductOrderDetailsModel orderModel) {
        orderTimeTv.setText(orderModel.getCreateTime());
        payMethodsTv.setText(orderModel.getPayTypeStr());
        productTotalCostTv.setText(orderModel.getProductAmountDes());
        //运费
        if (orderModel.getView().isShowPostagePart()) {
            productFreightRl.setVisibility(View.VISIBLE);
            productFreightTv.setText(orderModel.getPostageDes());
        } else {
            productFreightRl.setVisibility(View.GONE);
        }
        //下单时的金额
        productTotalMoneyTv.setText(orderModel.getTotalAmountDes());
        // The total is reset to red on every load so a gray left from an earlier response does not
        // remain once later stages disappear.
        productTotalMoneyTv.setTextColor(mainGroup.getResources().getColor(R.color.red_f44));
        //改价后的金额
        if (orderModel.isUpdate()) {
            productTotalMoneyTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_3));
            updateProductPriceTv.setTextColor(mainGroup.getResources().getColor(R.color.red_f44));
            updateProductPriceRl.setVisibility(View.VISIBLE);
            updateProductPriceTv.setText(orderModel.getFinalAmountDes());
        } else {
            updateProductPriceRl.setVisibility(View.GONE);
            // Hidden rows also get empty text so no old amount stays in a view that is shown again
            // later.
            updateProductPriceTv.setText("");
        }
        //实收金额
        if (orderModel.getView().isShowPaidPart()) {
            productTotalMoneyTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_3));
            updateProductPriceTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_3));
            productActualPaymentTv.setTextColor(mainGroup.getResources().getColor(R.color.red_f44));
            productActualPaymentRl.setVisibility(View.VISIBLE);
            productActualPaymentTv.setText(orderModel.getPaidAmountDesc());
        } else {
            productActualPaymentRl.setVisibility(View.GONE);
            productActualPaymentTv.setText("");
        }
        //退款
        if (orderModel.getView().isShowRefundPart()) {
            productTotalMoneyTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_3));
            updateProductPriceTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_3));
            productActualPaymentTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_3));
            productRefundMoneyTv.setTextColor(mainGroup.getResources().getColor(R.color.red_f44));
            productRefundMoneyRl.setVisibility(View.VISIBLE);
            productRefundMoneyTv.setText(orderModel.getCancleReturnAmountDes());
        } else {
            productRefundMoneyRl.setVisibility(View.GONE);
            productRefundMoneyTv.setText("");
        }

    }

    private void initMessageData(ProductOrderDetailsModel orderModel) {
        if (orderModel.getView().isShowMessagePart()) {
            List<OrderMessagesModel> orderRemarkList = orderModel.getOrderRemarkList();
            // A null or empty remark list hides the message block even when the view-control block
            // asks for it.
            if (orderRemarkList == null || orderRemarkList.size() <= 0) {
                productMessageLl.setVisibility(View.GONE);
            } else {
                String messageContent = "";
                for (int i = 0; i < orderRemarkList.size(); i++) {
                    // Remarks are joined with <br>. Each starts with the source description and
                    // creation time in gray, then " : ", then the message in the default color;
                    // two remarks give two such lines.
                    if (i != 0 && !StringUtils.isEmpty(messageContent)) {
                        messageContent = messageContent + "<br>";
                    }
                    messageContent = messageContent + "<font>"
                            + " <font color=\"#cccccc\">" + orderRemarkList.get(i).getSourceDes()
                            + orderRemarkList.get(i).getCreateTime() + " : " + "</font>" + orderRemarkList.get(i).getMessage() + "</font>";
                }
                if (!StringUtils.isEmpty(messageContent)) {
                    productMessageLl.setVisibility(View.VISIBLE);
                    // Html.fromHtml renders the font and line-break tags, so any markup inside a
                    // remark's own text is rendered too.
                    productMessageTv.setText(Html.fromHtml(messageContent));
                } else {
                    productMessageLl.setVisibility(View.GONE);
                }
            }
        } else {
            productMessageLl.setVisibility(View.GONE);
        }
    }

    private void initOrderTrackingData(ProductOrderDetailsModel orderModel) {
        // The service tip and the bottom spacer view are mutually exclusive: exactly one of them
        // is visible after this call.
        if (orderModel.getView().isShowServiceTipPart()) {
            productPromptRl.setVisibility(View.VISIBLE);
            productPromptTv.setText(orderModel.getServiceTip());
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
            productPromptRl.setVisibility(View.GONE);
        }
        if (orderModel.getView().isShowLogisticsPart()) {
            List<LogisticModel> logisticlist = orderModel.getLogisticlist();
            if (logisticlist == null || logisticlist.size() <= 0) {
                productOrderTrackingLl.setVisibility(View.GONE);
            } else {
                productOrderTrackingLl.setVisibility(View.VISIBLE);
                ProductOrderLogisticAdapter productOrderLogisticAdapter = new ProductOrderLogisticAdapter(mainGroup, this, logisticlist);
                superSrv.setLayoutManager(new LinearLayoutManager(mainGroup));
                // The cast requires the list's parent to be a LinearLayout, or a
                // ClassCastException is thrown.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) superSrv.getLayoutParams();
                if (logisticlist.size() == 1) {
                    // The list is sized to fit every entry at 82dp each, so it never scrolls by
                    // itself; three entries at density 2.0 give 3 × 164 = 492 px.
                    layoutParams.height = logisticlist.size() * ScreenUtils.dip2px(mainGroup, 82);
                } else {
                    layoutParams.height = logisticlist.size() * ScreenUtils.dip2px(mainGroup, 82);
                }
                superSrv.setLayoutParams(layoutParams);
                superSrv.setAdapter(productOrderLogisticAdapter);
            }
        } else {
            productOrderTrackingLl.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty number list shows a toast and no dialog. Otherwise the user confirms first,
     * and only then is the call permission requested.
     */
    public void callDialog(final List<String> nums) {
        if (nums != null && nums.size() > 0) {
            new MaterialDialog.Builder(mainGroup)
                    .content(R.string.call_he)
                    .negativeText(R.string.cancel)//左
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .positiveText(R.string.call)//右
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            preGotoAlbum(nums);
                        }
                    })
                    .show();
        } else {
            ToastUtils.showToast(mainGroup, R.string.call_no_phone_number);
        }
    }


    /**
     * Requests CALL_PHONE through RxPermissions and, when granted, starts an ACTION_CALL either
     * directly for a single number or after the user picks from a list when there are several.
     * When the permission is refused, a dialog offers to open this app's system settings page.
     */
    private void preGotoAlbum(final List<String> phoneNum) {
        new RxPermissions(mainGroup)
                .request(Manifest.permission.CALL_PHONE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isGranted) {
                        if (isGranted) {
                            //当允许用户权限的时候
                            if (phoneNum.size() > 1) {
                                new MaterialDialog.Builder(mainGroup)
                                        .items(phoneNum)
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + text)));
                                            }
                                        })
                                        .show();
                            } else {
                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum.get(0))));
                            }
                        } else {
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
                                            //当用户选择确定跳转到app权限设置界面
                                            mainGroup.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
                                            dialog.dismiss();
                                        }
                                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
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
     * The negative button performs the cancel and the positive, blue button keeps the order; the
     * dialog is dismissed after cancelOrder starts its request.
     */
    public void cancelOrderDialog(final String productOrderId) {
        new MaterialDialog.Builder(mainGroup)
                .content(R.string.confirm_cancel_product_order)
                .contentColorRes(R.color.gray_6)
                .negativeText(R.string.want_to_cancel)
                .negativeColorRes(R.color.gray_3)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        cancelOrder(productOrderId);
                        dialog.dismiss();
                    }
                })
                .positiveText(R.string.do_not_want_to_cancel)
                .positiveColorRes(R.color.blue_sky)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Sends the cancel request with an empty string as its third argument. On success the details
     * are reloaded and the order list is asked to refresh so both screens show the new status.
     */
    public void cancelOrder(String productOrderId) {
        showProgressDialog(getString(R.string.requesting));
        unsubscribe();

        subscription = Network.getProductApi().cancelProductOrderById(RequestUtil.cancelProductOrder(mainGroup, productOrderId, ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || (!AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())) {
                            mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                        }
                    }

                    @Override
                    public void onNext(@NonNull BaseModel baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200) {
                            //取消成功
                            loadData();
                            RefreshTask.refreshProductOrderListFm();
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? mainGroup.getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }


    /**
     * Called by the countdown's onFinish when the payment window runs out, with "2" as the third
     * request argument. Apart from the request it handles the response the same way as
     * cancelOrder.
     */
    public void autoCancelOrder(String productOrderId) {
        showProgressDialog(getString(R.string.requesting));
        // Unsubscribing here also drops any details load that is still tracked in the shared
        // subscription.
        unsubscribe();

        subscription = Network.getProductApi().autoCancelProductOrderById(RequestUtil.autoCancelProductOrder(mainGroup, productOrderId, "2"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || (!AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())) {
                            mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                        }
                    }

                    @Override
                    public void onNext(@NonNull BaseModel baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200) {
                            loadData();
                            RefreshTask.refreshProductOrderListFm();
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? mainGroup.getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * An empty id shows no dialog. Here the negative "no" is blue and the positive "yes" gray, and
     * confirmation dismisses the dialog before confirmDelivery runs.
     */
    public void confirmDeliveryDialog(final String productOrderId) {
        if (StringUtils.isEmpty(productOrderId)) {
            return;
        }
        new MaterialDialog.Builder(mainGroup)
                .content(R.string.confirm_delivery)
                .contentColorRes(R.color.gray_6)
                .contentGravity(GravityEnum.CENTER)
                .negativeText(R.string.no)
                .negativeColorRes(R.color.blue_sky)
                .onNegative(new MaterialDialog.SingleButtonCallback() {//no
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveText(R.string.yes)
                .positiveColorRes(R.color.gray_3)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        confirmDelivery(productOrderId);
                    }
                }).show();
    }

    public void confirmDelivery(String productOrderId) {
        showProgressDialog(getString(R.string.requesting));
        unsubscribe();

        subscription = Network.getProductApi().confirmDeliveryById(RequestUtil.confirmDelivery(mainGroup, productOrderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || (!AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())) {
                            mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                        }
                    }

                    @Override
                    public void onNext(@NonNull BaseModel baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200) {
                            // On success the server's own message is shown as the toast, then the
                            // details and the order list are reloaded.
                            ToastUtils.showToast(mainGroup, baseModel.getMessage());
                            loadData();
                            RefreshTask.refreshProductOrderListFm();
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? mainGroup.getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * Requests a WeChat payment order by order number and hands the result to WeChatAPI. On code
     * 200 three preference entries are written first: an empty serialized PaySuccessModel, the
     * order id and this page's name as the origin marker. Code 10026 reloads the details and the
     * order list without a toast; any other code shows the message or the pay-fail text and
     * reloads the details.
     */
    public void weichatPay(final String orderNumber, final String orderId) {
        showProgressDialog("");
        unsubscribe();
        subscription = Network.getPayApi().getProductWeChatOrder(RequestUtil.getPayOrder(mainGroup, orderNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<WXOrderModel>>() {
                    // Unlike the other requests this one does not release its subscription here;
                    // the next request's unsubscribe() call does it.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        ToastUtils.showToast(mainGroup, getString(R.string.no_http));
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(@NonNull BaseModel baseModel) {
                        // The progress dialog is dismissed at the start only when an origin page
                        // is already cached; the fallback error branch below dismisses it itself.
                        if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "cache_order_id_from_page"))) {
                            cancelProgressDialog();
                        }
                        if (baseModel.getCode() == 200) {
                            PreferencesUtils.putString(mainGroup, "cache_model_user_pay_success_cache",
                                    new Gson().toJson(new PaySuccessModel()).toString());
                            PreferencesUtils.putString(mainGroup, "cache_order_id", orderId);
                            PreferencesUtils.putString(mainGroup, "cache_order_id_from_page", "ProductOrderDetailsFm");
                            // The payload is cast to WeChatOrderModel, so the response type
                            // produced by the pay API must be compatible with it.
                            WeChatAPI.weChatPay(mainGroup, (WeChatOrderModel) baseModel.getData());
                        } else if (baseModel.getCode() == 10026) {
                            loadData();
                            RefreshTask.refreshProductOrderListFm();
                        } else {
                            cancelProgressDialog();
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.pay_fail) : baseModel.getMessage());
                            loadData();
                        }
                    }
                });

    }

    /**
     * A one-second countdown over the remaining payment time that reads the fragment's fields
     * directly. Each tick writes the time left and the reminder into the tip view, and when the
     * time runs out the order is cancelled automatically.
     */
    class CountDownTime extends CountDownTimer {

        public CountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            long remainingTime = millisUntilFinished / 1000;
            if (remainingTime < 1) {
                // The last tick can come with under one whole second left; the text is kept and
                // onFinish still runs the auto-cancel.
                return;
            }
            // Ticks can still arrive after the fragment has left its activity, so both guards
            // prevent resource and view access from a detached fragment.
            if (getActivity() == null) {
                return;
            }
            if (isAdded()) {
                // The formatted time fills the pay_time_task format string, and the reminder from
                // the latest orderModel is appended after it.
                warmTipTv.setText(String.format(mainGroup.getResources().getString(R.string.pay_time_task), timeFormat(remainingTime)) + orderModel.getClientReminder2());
            }
        }

        @Override
        public void onFinish() {
            if (getActivity() == null) {
                return;
            }
            if (!isAdded()) {
                return;
            }
            // When the window ends the tip is hidden, the details are reloaded, the auto-cancel
            // request is sent and any order list on the stack is refreshed.
            warmTipTv.setVisibility(View.GONE);
            loadData();
            autoCancelOrder(orderId);
            // The order list is refreshed only when one is found on the AppFragmentManager stack;
            // otherwise that step is skipped.
            ProductOrderListFm productOrderListFm = (ProductOrderListFm) AppFragmentManager.getAppManager().getStrackFragment(ProductOrderListFm.class);
            if (productOrderListFm != null) {
                productOrderListFm.onRefresh();
            }
        }

        /**
         * Builds minutes and seconds with the localized unit strings, padding each to two digits
         * below ten minutes. For example 9 gives "00", minute, "09", second; 125 gives minute 2
         * and second 5, so "02" and "05"; 754 gives 12 and 34 with no padding. There is no hour
         * unit, so 3700 seconds shows as 61 minutes 40 seconds.
         */
        private String timeFormat(long time) {
            StringBuffer timeStr = new StringBuffer();
            if (time < 60) {
                if (time < 10) {
                    timeStr.append("00" + mainGroup.getString(R.string.minute) + "0" + time + mainGroup.getString(R.string.second));
                } else {
                    timeStr.append("00" + mainGroup.getString(R.string.minute) + time + mainGroup.getString(R.string.second));
                }
            } else {
                long minute = time / 60;
                if (minute < 10) {
                    long second = time % 60;
                    if (second < 10) {
                        timeStr.append("0" + minute + mainGroup.getString(R.string.minute) + "0" + second + mainGroup.getString(R.string.second));
                    } else {
                        timeStr.append("0" + minute + mainGroup.getString(R.string.minute) + second + mainGroup.getString(R.string.second));
                    }
                } else {
                    long second = time % 60;
                    if (second < 10) {
                        timeStr.append(minute + mainGroup.getString(R.string.minute) + "0" + second + mainGroup.getString(R.string.second));
                    } else {
                        timeStr.append(minute + mainGroup.getString(R.string.minute) + second + mainGroup.getString(R.string.second));
                    }
                }
            }
            return timeStr.toString();
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.product_order_details;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, and with them the onFinish auto-cancel, once this
        // fragment is destroyed.
        if (time != null) {
            time.cancel();
        }
        // Removes this fragment from the AppFragmentManager stack so lookups by class no longer
        // return it.
        AppFragmentManager.getAppManager().removeLastFragment(ProductOrderDetailsFm.class);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The two-line message explains deletion; "yes" dismisses the dialog and then calls
     * deleteStamp with the id passed in, which onClick takes from the orderId field.
     */
    private void deleteDialog(final String id) {
        deleteDialogBuilder = new MaterialDialog.Builder(mainGroup)
                .content(mainGroup.getString(R.string.delete_order_is_not_equal_cancel) + "\n" + mainGroup.getString(R.string.deleted_order_is_can_not_check_show))
                .contentColor(mainGroup.getResources().getColor(R.color.gray_6))
                .contentGravity(GravityEnum.CENTER)
                .contentLineSpacing(1.2f)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .positiveColorRes(R.color.gray_3)
                .negativeColorRes(R.color.blue_sky)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        deleteStamp(id);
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

    /**
     * Deletes the order on the server; unlike the other actions it does not reload the details,
     * since the deleted order is no longer shown.
     */
    public void deleteStamp(String productOrderId) {
        showProgressDialog(getString(R.string.requesting));
        unsubscribe();

        subscription = Network.getProductApi().delProductOrderById(RequestUtil.deleteProductOrder(mainGroup, productOrderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        // This request releases its subscription on error, as its onCompleted is
                        // empty.
                        unsubscribe();
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || (!AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())) {
                            mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                        }
                    }

                    @Override
                    public void onNext(@NonNull BaseModel baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200) {
                            ToastUtils.showToast(mainGroup, getString(R.string.delete_success));
                            RefreshTask.refreshProductOrderListFm();
                            // After a successful delete the order list is refreshed and the host
                            // is finished, closing this details screen.
                            mainGroup.finish();
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });

    }
}
