/*
 * Shows the details of one room order, keyed by an order number passed in through setData, and
 * lets the user pay, cancel, delete the order or call the hotel. loadData fetches the details on
 * an io thread and delivers them on the main thread, stores the model in orderModel and passes it
 * to initData. initData fills the status, price rows, guests, messages and bottom buttons.
 * Pull-to-refresh, view-state restore, a successful cancel and the end of the pay countdown all
 * call loadData again. Each request first calls unsubscribe() and then replaces the shared
 * subscription field. The bottom buttons are tagged with the server's button keys, so onClick
 * dispatches on the tag rather than on fixed button roles.
 */
package com.hotel.ddms.fragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.RoomOrderDetailsActivity;
import com.hotel.ddms.models.CheckCustomerModel;
import com.hotel.ddms.models.OrderDetailsModel;
import com.hotel.ddms.models.OrderMessagesModel;
import com.hotel.ddms.models.RoomChargeModel;
import com.hotel.ddms.models.ViewControlModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.tasks.RefreshTask;
import com.hotel.moudle.map.activitys.MapLocationActivity;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click listener for the back arrow, the delete text, the hotel address and the
 * three bottom button slots, and uses the inherited mainGroup as the host for dialogs, toasts,
 * fragments and activities.
 */
public class RoomOrderDetailsFm extends BaseFragment implements View.OnClickListener {

    /**
     * Pull-to-refresh container; its spinner is stopped in loadData's callbacks.
     */
    private SwipeRefreshLayout swipeRefreshLy;
    /**
     * Labels of the three bottom slots; showFunctionNTv sits inside showFunctionNLl and is filled
     * by showViewText.
     */
    private TextView showFunction0Tv;
    private TextView showFunction1Tv;
    private TextView showFunction2Tv;
    private TextView orderStatusTv;
    private TextView warmTipTv;
    private TextView orderNumTv;

    /**
     * Shown or hidden in initData from the handler's isCanDelete flag.
     */
    private TextView deleteRoomOrderTv;
    private RelativeLayout roomTotalMoneyRl;
    private TextView roomTotalMoneyTv;
    private LinearLayout roomChargeLl;
    /**
     * Row for the changed room rate, visible only when the order's isUpdate value is "1".
     */
    private RelativeLayout changedRoomRateRl;
    private TextView changedRoomRateTv;
    /**
     * Row for the amount already paid, visible when the view model asks for the paid part.
     */
    private RelativeLayout amountPayedRl;
    private TextView amountPayedTv;
    /**
     * Row for the refund amount, visible when the view model asks for the refund part.
     */
    private RelativeLayout outedNumRl;
    private TextView outedNumTv;
    private TextView hotelNameTv;
    private TextView hotelAddressTv;
    private TextView shapeNameTv;
    private TextView shapeNameDesTv;
    /**
     * Rebuilt from the guest list on every initData call.
     */
    private LinearLayout checkPeopleLl;
    /**
     * Order message block; its visibility is decided by initOrderMessages.
     */
    private LinearLayout messageLl;
    private TextView messageTv;
    /**
     * Divider near the bottom buttons; showViewText hides it when it lays out a pay button.
     */
    private View payLineV;

    /**
     * Button slot containers; each carries its raw server button key as its tag.
     */
    private LinearLayout showFunction0Ll;
    private LinearLayout showFunction1Ll;
    private LinearLayout showFunction2Ll;

    /**
     * Latest successfully loaded details. It is null until the first load succeeds, and the
     * address, call and pay handlers check it before use.
     */
    private OrderDetailsModel orderModel;
    /**
     * Key for the details and cancel requests; set only by setData(Object...).
     */
    private String orderNumber;
    /**
     * True while a pull-to-refresh load is pending, so onNext knows to stop the spinner.
     */
    private boolean isRefreshing;
    /**
     * callDialogBuilder is built once and reused; the delete and cancel builders are rebuilt on
     * each show.
     */
    private MaterialDialog.Builder deleteDialogBuilder;
    private MaterialDialog.Builder callDialogBuilder;
    private MaterialDialog.Builder orderDialogBuilder;

    private String notPay;

    @Override
    protected int initLayoutId() {
        return R.layout.order_details;
    }

    @Override
    public void initView(View view) {
        // Sets the shared title view to the order details string.
        setTitleText((TextView) view.findViewById(R.id.title_tv), getResources().getString(R.string.order_details));
        showFunction0Ll = (LinearLayout) view.findViewById(R.id.show_function_0_ll);
        showFunction1Ll = (LinearLayout) view.findViewById(R.id.show_function_1_ll);
        showFunction2Ll = (LinearLayout) view.findViewById(R.id.show_function_2_ll);
        showFunction0Tv = (TextView) view.findViewById(R.id.show_function_0_tv);
        showFunction1Tv = (TextView) view.findViewById(R.id.show_function_1_tv);
        showFunction2Tv = (TextView) view.findViewById(R.id.show_function_2_tv);
        payLineV = view.findViewById(R.id.pay_line_v);

        swipeRefreshLy = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_ly);

        orderStatusTv = (TextView) view.findViewById(R.id.order_status_tv);
        warmTipTv = (TextView) view.findViewById(R.id.warm_tip_tv);
        orderNumTv = (TextView) view.findViewById(R.id.order_num_tv);
        deleteRoomOrderTv = (TextView) view.findViewById(R.id.delete_room_order_tv);
        roomTotalMoneyRl = (RelativeLayout) view.findViewById(R.id.room_total_money_rl);
        roomTotalMoneyTv = (TextView) view.findViewById(R.id.room_total_money_tv);
        roomChargeLl = (LinearLayout) view.findViewById(R.id.room_charge_ll);
        changedRoomRateRl = (RelativeLayout) view.findViewById(R.id.changed_room_rate_rl);
        changedRoomRateTv = (TextView) view.findViewById(R.id.changed_room_rate_tv);
        amountPayedRl = (RelativeLayout) view.findViewById(R.id.amount_payed_rl);
        amountPayedTv = (TextView) view.findViewById(R.id.amount_payed_tv);
        outedNumRl = (RelativeLayout) view.findViewById(R.id.outed_num_rl);
        outedNumTv = (TextView) view.findViewById(R.id.outed_num_tv);
        hotelNameTv = (TextView) view.findViewById(R.id.hotel_name_tv);
        hotelAddressTv = (TextView) view.findViewById(R.id.hotel_address_tv);
        shapeNameTv = (TextView) view.findViewById(R.id.shape_name_tv);
        shapeNameDesTv = (TextView) view.findViewById(R.id.shape_name_des_tv);
        checkPeopleLl = (LinearLayout) view.findViewById(R.id.check_people_ll);
        messageLl = (LinearLayout) view.findViewById(R.id.message_ll);
        messageTv = (TextView) view.findViewById(R.id.message_tv);

        // Moves the refresh spinner's resting position 24dp below the top. applyDimension
        // multiplies by the display density, so on a 3.0 density screen this is 72 pixels.
        swipeRefreshLy.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
    }

    @Override
    public void initEvent(View view) {
        // The back arrow is looked up here rather than in initView because no field keeps it.
        view.findViewById(R.id.common_back).setOnClickListener(this);

        deleteRoomOrderTv.setOnClickListener(this);
        hotelAddressTv.setOnClickListener(this);
        swipeRefreshLy.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadData runs before the flag is set. This works because results are delivered
                // on the main thread through observeOn, so onNext cannot run until this callback
                // has returned.
                loadData();
                isRefreshing = true;
            }
        });
    }

    @Override
    public void setData(Object... params) {
        super.setData(params);
        if (params.length == 1) {
            orderNumber = (String) params[0];
        }
    }

    @Override
    protected void setData() {
        showProgressDialog("");
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; the three bottom slots share one case and are told apart by their
        // tag.
        switch (v.getId()) {
            case R.id.common_back:
                // Finishes the host activity and also drops this fragment class from
                // AppFragmentManager's registry.
                getActivity().finish();
                AppFragmentManager.getAppManager().removeFragment(RoomOrderDetailsFm.class);
                break;
            case R.id.delete_room_order_tv:
                // Uses the loaded order's id. The delete request is keyed by orderId, while
                // details and cancel use orderNumber.
                deleteDialog(orderModel.getOrderId());
                break;
            case R.id.hotel_address_tv:
                if (orderModel != null) {
                    // Opens the map only when both coordinates are non-empty. parseDouble throws
                    // NumberFormatException on non-numeric text.
                    if (!StringUtils.isEmpty(orderModel.getLatitude()) && !StringUtils.isEmpty(orderModel.getLongitude())) {
                        Bundle bundle = new Bundle();
                        bundle.putDouble("positionX", Double.parseDouble(orderModel.getLatitude()));
                        // Latitude travels as "positionX", longitude as "positionY", and the hotel
                        // name under "address".
                        bundle.putDouble("positionY", Double.parseDouble(orderModel.getLongitude()));
                        bundle.putString("address", orderModel.getHotelName());
                        mainGroup.openActivity(MapLocationActivity.class, bundle);
                    }
                }
                break;
            case R.id.show_function_0_ll:
            case R.id.show_function_1_ll:
            case R.id.show_function_2_ll:
                // The tag holds the raw key set in showViewText and is compared with the same
                // string resources used there.
                String buttonStatus = (String) v.getTag();
                if (mainGroup.getString(R.string.function_cancel).equals(buttonStatus)) {
                    cancelOrderDialog();
                } else if (mainGroup.getString(R.string.function_contact).equals(buttonStatus)) {
                    callDialog();
                } else if (mainGroup.getString(R.string.function_repurchase).equals(buttonStatus)) {

                } else if (mainGroup.getString(R.string.function_pay).equals(buttonStatus)) {//立即支付
                    // Payment is delegated to the host's weichatPay, and only when the host is a
                    // RoomOrderDetailsActivity.
                    if (orderModel != null && getActivity() instanceof RoomOrderDetailsActivity) {
                        RoomOrderDetailsActivity activity = (RoomOrderDetailsActivity) getActivity();
                        if (activity != null) {
                            activity.weichatPay(orderModel.getOrderNumber(), orderModel.getOrderId());
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses any progress dialog so it does not outlive the visible screen.
        cancelProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its onFinish cannot cancel the order and reload after the
        // fragment is destroyed.
        if (time != null) {
            time.cancel();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // A non-null bundle means the view is being recreated, so the details are fetched again
        // with a progress dialog.
        if (savedInstanceState != null) {
            showProgressDialog("");
            loadData();
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds one loaded order to the views; a null model leaves the screen as it was.
     */
    private void initData(OrderDetailsModel orderModel) {

        if (orderModel == null) {
            return;
        }

        orderStatusTv.setText(orderModel.getOrderstatusString());
        // The server sends the remaining pay time as a string of seconds, for example "90", which
        // becomes 90000 ms. parseInt throws on a null or non-numeric value.
        long remainingTime = Integer.parseInt(orderModel.getPayRemainingTime()) * 1000;
        if (remainingTime > 0) {//时间不为0时
            // Cancels any earlier timer so that repeated loads never leave two countdowns writing
            // to warmTipTv.
            if (time != null) {
                time.cancel();
            }
            // Ticks once per second and counts down the remaining milliseconds.
            time = new CountDownTime(remainingTime, 1000);
            time.start();
        } else {
            if (time != null) {
                time.cancel();
            }
            // Without a countdown, the tip shows the second reminder text or is hidden when that
            // text is empty.
            if (!StringUtils.isEmpty(orderModel.getKindlyReminder2())) {
                warmTipTv.setText(orderModel.getKindlyReminder2());
            } else {
                warmTipTv.setVisibility(View.GONE);
            }
        }

        orderNumTv.setText(orderModel.getOrderNumber());
        // Delete permission comes from the order's handler object rather than from its status.
        if (orderModel.getHandler().isCanDelete()) {
            deleteRoomOrderTv.setVisibility(View.VISIBLE);
        } else {
            deleteRoomOrderTv.setVisibility(View.GONE);
        }

        // Clears old rows first so that a reload does not append duplicate price rows.
        roomChargeLl.removeAllViews();
        List<RoomChargeModel> priceList = orderModel.getPriceList();
        if (priceList != null && priceList.size() > 0) {
            for (int i = 0; i < priceList.size(); i++) {
                View roomChargeItem = View.inflate(mainGroup, R.layout.room_order_room_charge_item, null);
                TextView roomChargeTextTv = (TextView) roomChargeItem.findViewById(R.id.room_charge_text_tv);
                TextView roomChargeTv = (TextView) roomChargeItem.findViewById(R.id.room_charge_tv);

                // Left text is "paymentItem priceDes"; the right text is that row's check-in time.
                roomChargeTextTv.setText(priceList.get(i).getPaymentItem() + " " + priceList.get(i).getPriceDes());
                roomChargeTv.setText(priceList.get(i).getCheckinTime2());
                roomChargeLl.addView(roomChargeItem);
            }
        }
        roomTotalMoneyTv.setText(orderModel.getInitPriceDes());
        // Red marks the amount that currently matters, and each later section grays out the
        // amounts before it. With isUpdate "1", paid part and refund part all on, the total,
        // changed rate and paid amount end gray, and only the refund amount stays red.
        roomTotalMoneyTv.setTextColor(mainGroup.getResources().getColor(R.color.red_f44));
        String isUpdate = orderModel.getIsUpdate();//是否被修改过，是否有改房费
        // The constant comes first in equals, so a null isUpdate counts as not changed.
        if ("1".equals(isUpdate)) {
            roomTotalMoneyTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_3));
            changedRoomRateTv.setTextColor(mainGroup.getResources().getColor(R.color.red_f44));
            changedRoomRateRl.setVisibility(View.VISIBLE);
            changedRoomRateTv.setText(orderModel.getTotalPriceDes());
        } else {
            changedRoomRateRl.setVisibility(View.GONE);
            changedRoomRateTv.setText("");
        }
        if (orderModel.getView().isShowPaidPart()) {//是否显示已支付
            roomTotalMoneyTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_3));
            changedRoomRateTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_3));
            amountPayedTv.setTextColor(mainGroup.getResources().getColor(R.color.red_f44));
            amountPayedRl.setVisibility(View.VISIBLE);
            amountPayedTv.setText(orderModel.getTotalDayPriceDes());
        } else {
            amountPayedRl.setVisibility(View.GONE);
        }
        if (orderModel.getView().isShowRefundPart()) {//是否显示需退款
            roomTotalMoneyTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_3));
            amountPayedTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_3));
            outedNumTv.setTextColor(mainGroup.getResources().getColor(R.color.red_f44));
            outedNumRl.setVisibility(View.VISIBLE);
            outedNumTv.setText(orderModel.getReturnAmountDes());
        } else {
            outedNumRl.setVisibility(View.GONE);
        }
        hotelNameTv.setText(orderModel.getHotelName());
        hotelAddressTv.setText(orderModel.getHotelAddress());
        shapeNameTv.setText(orderModel.getShapeName());
        shapeNameDesTv.setText(orderModel.getCheckInDetails());
        // The order matters. initCheckPeopleInfoList may hide messageLl, but initOrderMessages
        // runs next and sets that block's visibility again.
        initCheckPeopleInfoList(orderModel);
        initOrderMessages(orderModel);
        initBottomFunction(orderModel);
    }

    /**
     * Inner class so each tick can reach the fragment's views, orderModel and mainGroup.
     */
    class CountDownTime extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CountDownTime(long millisInFuture, long countDownInterval) {
            // Durations are in milliseconds, as CountDownTimer expects.
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Remaining milliseconds truncated to whole seconds; for example, 65400 ms gives 65.
            long second = l / 1000l;
            // Ticks with under one second left are skipped, and the previous text stays until
            // onFinish clears it.
            if (second < 1) {
                return;
            }
            // Skips the update when the fragment is no longer attached, because the resources and
            // views would not be usable.
            if (getActivity() != null && isAdded()) {
                // Fills pay_time_task with the formatted time and then appends the second reminder
                // text.
                warmTipTv.setText(String.format(mainGroup.getResources().getString(R.string.pay_time_task), timeFormat(second)) + orderModel.getKindlyReminder2());
            }
        }

        /**
         * Builds minutes and seconds, each zero-padded to two digits, with the minute and second
         * unit strings after them. For example, 9 gives "00" minute "09" second, and 65 gives "01"
         * minute "05" second. Minutes are not wrapped into hours, so 3725 gives "62" minute "05"
         * second.
         */
        private String timeFormat(long second) {
            StringBuffer stringBuffer = new StringBuffer();
            if (second < 60) {
                if (second < 10) {
                    stringBuffer.append("00" + mainGroup.getString(R.string.minute) + "0" + second + mainGroup.getString(R.string.second));
                } else {
                    stringBuffer.append("00" + mainGroup.getString(R.string.minute) + second + mainGroup.getString(R.string.second));
                }
            } else {
                long minute = second / 60;
                if (minute < 10) {
                    if (second % 60 < 10) {
                        stringBuffer.append("0" + minute + mainGroup.getString(R.string.minute) + "0" + (second % 60) + mainGroup.getString(R.string.second));
                    } else {
                        stringBuffer.append("0" + minute + mainGroup.getString(R.string.minute) + (second % 60) + mainGroup.getString(R.string.second));
                    }
                } else {
                    if (second % 60 < 10) {
                        stringBuffer.append(minute + mainGroup.getString(R.string.minute) + "0" + (second % 60) + mainGroup.getString(R.string.second));
                    } else {
                        stringBuffer.append(minute + mainGroup.getString(R.string.minute) + (second % 60) + mainGroup.getString(R.string.second));
                    }
                }
            }
            return stringBuffer.toString();
        }

        /**
         * When the pay time runs out, this clears the tip, sends a cancel request, reloads the
         * details and asks the order list fragment found in the AppFragmentManager stack to
         * refresh.
         */
        @Override
        public void onFinish() {
            if (getActivity() != null && isAdded()) {
                warmTipTv.setText("");
                cancelOrder();
                loadData();
                RoomOrderListFm strackFragment = (RoomOrderListFm) AppFragmentManager.getAppManager().getStrackFragment(RoomOrderListFm.class);
                if (strackFragment != null) {
                    strackFragment.onRefresh();
                }
            }
        }
    }

    /**
     * Current pay countdown; null until a load reports a positive remaining time.
     */
    private CountDownTime time;

    /**
     * Builds the call dialog once. Its positive callback reads orderModel.getHotelMobile() at
     * click time, so the reused builder always dials the number of the latest loaded order.
     */
    private void callDialog() {
        if (orderModel != null && !StringUtils.isEmpty(orderModel.getHotelMobile())) {
            if (callDialogBuilder == null) {
                callDialogBuilder = new MaterialDialog.Builder(mainGroup).content(R.string.call_he)
                        .negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).positiveText(R.string.call).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();

                                preGotoAlbum(orderModel.getHotelMobile());
                            }
                        });
            }

            callDialogBuilder.show();
        } else {
            // An order without a hotel number gets a toast instead of the dialog.
            ToastUtils.showToast(mainGroup, R.string.call_no_phone_number);
        }
    }

    /**
     * Asks for CALL_PHONE through RxPermissions and gets one Boolean result. When granted, a
     * comma-separated value such as "a,b" becomes a two-item pick list and the chosen entry is
     * dialed, while a single number is dialed directly with ACTION_CALL. When denied, a dialog
     * offers the app's settings page.
     */
    public void preGotoAlbum(final String phoneNum) {
        new RxPermissions(mainGroup)
                .request(Manifest.permission.CALL_PHONE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (aBoolean) {
                            // A comma anywhere in the value means several numbers, and split
                            // yields one list item per part.
                            if (phoneNum.indexOf(",") != -1) {
                                String[] split = phoneNum.split(",");

                                new MaterialDialog.Builder(mainGroup)
                                        .items(split)
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                // text is the selected list entry, dialed as a tel:
                                                // URI.
                                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + text)));
                                            }
                                        })
                                        .show();
                            } else {
                                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum)));
                            }
                        } else {
                            // autoDismiss(false) keeps the dialog open after a button press, so
                            // both callbacks dismiss it themselves.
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
                                            // Opens this app's details page in system settings,
                                            // where the call permission can be granted.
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
     * Uses the server's cancel prompt when one is present, otherwise the default confirmation
     * text. The blue negative button keeps the order and the gray positive button cancels it.
     */
    private void cancelOrderDialog() {
        String cancelPrompt = mainGroup.getString(R.string.cancel_order_comfirm);
        if (orderModel != null) {
            if (!StringUtils.isEmpty(orderModel.getCancelPrompt())) {
                cancelPrompt = orderModel.getCancelPrompt();
            }
        }
        orderDialogBuilder = new MaterialDialog.Builder(mainGroup).content(cancelPrompt).contentColorRes(R.color.gray_6)
                .negativeText(R.string.do_not_want_to_cancel).negativeColorRes(R.color.blue_sky)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveText(R.string.want_to_cancel).positiveColorRes(R.color.gray_3)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Starts the cancel request before dismissing, and the request shows its
                        // own progress dialog.
                        cancelOrder();
                        dialog.dismiss();
                    }
                });
        orderDialogBuilder.show();
    }

    /**
     * Sends the cancel request keyed by orderNumber. On code 200 it reloads the details, whose
     * callbacks dismiss the progress dialog, and asks RefreshTask to refresh the order list. Any
     * other code dismisses the dialog and shows the server message, or server_error when the
     * message is empty.
     */
    private void cancelOrder() {
        showProgressDialog(getString(R.string.requesting));
        unsubscribe();
        subscription = Network.getStampApi().cancelOrder(RequestUtil.cancelOrder(mainGroup, orderNumber))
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
                        // Adds the network error fragment only when none is on the stack or the
                        // existing one is not visible, so repeated failures do not pile up error
                        // screens.
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                ||
                                !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class)
                                        .isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        if (baseModel.getCode() == 200) {
                            loadData();
                            RefreshTask.refreshRoomOrderListFm();
                        } else {
                            cancelProgressDialog();
                            ToastUtils.showToast(mainGroup,
                                    StringUtils.isEmpty(baseModel.getMessage()) ? mainGroup.getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * Confirmation text is two string resources joined by a newline and centered; "yes" deletes
     * and "no" only dismisses.
     */
    private void deleteDialog(final String orderId) {
        String title = mainGroup.getString(R.string.delete_order_is_not_equal_cancel) + "\n" + mainGroup.getString(R.string.deleted_order_is_can_not_check_show);
        deleteDialogBuilder = new MaterialDialog.Builder(mainGroup).content(title).contentColor(mainGroup.getResources().getColor(R.color.gray_6))
                .contentGravity(GravityEnum.CENTER)
                .contentLineSpacing(1.2f).positiveText(R.string.yes).negativeText(R.string.no).
                        positiveColorRes(R.color.gray_3).negativeColorRes(R.color.blue_sky).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The dialog is dismissed before the request starts, so its progress
                        // dialog is not hidden behind the confirmation.
                        dialog.dismiss();
                        deleteOrder(orderId);
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
        deleteDialogBuilder.show();
    }

    /**
     * Sends the delete request keyed by orderId. On code 200 it toasts success, refreshes the
     * order list and finishes the host activity, since the order no longer exists. Other codes
     * dismiss the progress dialog and toast the server message or server_error.
     */
    public void deleteOrder(final String orderId) {
        showProgressDialog(getString(R.string.requesting));
        unsubscribe();
        subscription = Network.getStampApi().deleteOrder(RequestUtil.deleteOrder(mainGroup, orderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    // Completion needs no work here because the success path finishes the
                    // activity.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        // The failed request's subscription is released here rather than in
                        // onCompleted.
                        unsubscribe();
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null ||
                                !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        if (baseModel.getCode() == 200) {
                            ToastUtils.showToast(mainGroup, getString(R.string.delete_success));
                            RefreshTask.refreshRoomOrderListFm();
                            mainGroup.finish();
                        } else {
                            cancelProgressDialog();
                            ToastUtils.showToast(mainGroup,
                                    StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * Fetches the order details without showing a progress dialog of its own; callers that want
     * one show it first. Both callbacks dismiss any progress dialog left by setData, the restore
     * path or cancelOrder.
     */
    public void loadData() {
        unsubscribe();
        subscription = Network.getStampApi().orderDetails(RequestUtil.orderDetails(mainGroup, orderNumber))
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
                        // On failure the refresh state is reset without a check, because a spinner
                        // may be running either way.
                        isRefreshing = false;
                        swipeRefreshLy.setRefreshing(false);
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                ||
                                !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class)
                                        .isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        // The spinner is stopped only for pull-to-refresh loads; other loads never
                        // started it.
                        if (isRefreshing) {
                            isRefreshing = false;
                            swipeRefreshLy.setRefreshing(false);
                        }
                        if (baseModel.getCode() == 200) {
                            // The response data is cast to the details model and kept for the
                            // click handlers and the countdown.
                            orderModel = (OrderDetailsModel) baseModel.getData();
                            initData(orderModel);
                        } else {
                            // On a non-200 code the old orderModel and screen are kept, and only a
                            // toast is shown.
                            ToastUtils.showToast(mainGroup,
                                    StringUtils.isEmpty(baseModel.getMessage()) ? mainGroup.getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * Adds one row per guest with name and mobile after clearing the old rows. A null or empty
     * list adds no rows and sets messageLl to GONE.
     */
    private void initCheckPeopleInfoList(OrderDetailsModel orderModel) {
        checkPeopleLl.removeAllViews();
        List<CheckCustomerModel> checkCustomerList = orderModel.getCheckCustomerList();
        if (checkCustomerList != null && checkCustomerList.size() > 0) {
            for (int i = 0; i < checkCustomerList.size(); i++) {
                View checkPeopleItem = View.inflate(mainGroup, R.layout.check_people_info_item, null);
                TextView checkPeopleNameTv = (TextView) checkPeopleItem.findViewById(R.id.check_people_name_tv);
                TextView checkPeoplePhoneTv = (TextView) checkPeopleItem.findViewById(R.id.check_people_phone_tv);
                checkPeopleNameTv.setText(checkCustomerList.get(i).getCheckName());
                checkPeoplePhoneTv.setText(checkCustomerList.get(i).getCheckMobile());
                checkPeopleLl.addView(checkPeopleItem);
            }
        } else {
            messageLl.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one HTML string from the order remarks. Each entry is a gray "#cccccc" header of
     * source, time and " : ", followed by the message text, with entries separated by <br>. For
     * two entries this gives header1 message1, then <br>, then header2 message2. Html.fromHtml
     * renders the result. The block is hidden when the view model turns it off, the list is null
     * or empty, or the built text is empty.
     */
    private void initOrderMessages(OrderDetailsModel orderModel) {
        if (orderModel.getView().isShowMessagePart()) {//是否显示订单留言

            List<OrderMessagesModel> orderMessagesModelList = orderModel.getOrderRemarkList();
            if (orderMessagesModelList != null && orderMessagesModelList.size() > 0) {
                String message = "";
                for (int i = 0; i < orderMessagesModelList.size(); i++) {
                    // The first entry gets no leading separator.
                    if (i == 0) {

                    } else {
                        if (!StringUtils.isEmpty(message)) {
                            message += "<br>";
                        }
                    }
                    message += "<font>" + " <font color=\"#cccccc\">" + orderMessagesModelList.get(i).getSourceDes()
                            + orderMessagesModelList.get(i).getCreateTime() + " : " + "</font>";
                    message += orderMessagesModelList.get(i).getMessage() + "</font>";
                }
                if (!StringUtils.isEmpty(message)) {
                    messageLl.setVisibility(View.VISIBLE);
                    messageTv.setText(Html.fromHtml(message));
                } else {
                    messageLl.setVisibility(View.GONE);
                }
            } else {
                messageLl.setVisibility(View.GONE);
            }
        } else {
            messageLl.setVisibility(View.GONE);
        }
    }

    private void initBottomFunction(OrderDetailsModel orderModel) {
        // One to three button keys fill the slots from left to right. For example, two keys show
        // slots 0 and 1 and hide slot 2. A missing view model, a null list, an empty list or more
        // than three keys hide all three slots and clear their tags and text.
        ViewControlModel viewControlModel = orderModel.getView();
        if (viewControlModel == null || viewControlModel.getButtons() == null) {
            showView(View.GONE, View.GONE, View.GONE, 0);
            // An empty key matches no known button, so the slot gets an empty tag and label while
            // payLineV is made visible again.
            showViewText(showFunction0Ll, showFunction0Tv, "");
            showViewText(showFunction1Ll, showFunction1Tv, "");
            showViewText(showFunction2Ll, showFunction2Tv, "");
        } else {
            List<String> buttons = viewControlModel.getButtons();
            int size = buttons.size();
            if (1 == size) {
                showView(View.VISIBLE, View.GONE, View.GONE, size);
                showViewText(showFunction0Ll, showFunction0Tv, buttons.get(0));
            } else if (2 == size) {
                showView(View.VISIBLE, View.VISIBLE, View.GONE, size);
                showViewText(showFunction0Ll, showFunction0Tv, buttons.get(0));
                showViewText(showFunction1Ll, showFunction1Tv, buttons.get(1));
            } else if (3 == size) {
                showView(View.VISIBLE, View.VISIBLE, View.VISIBLE, size);
                showViewText(showFunction0Ll, showFunction0Tv, buttons.get(0));
                showViewText(showFunction1Ll, showFunction1Tv, buttons.get(1));
                showViewText(showFunction2Ll, showFunction2Tv, buttons.get(2));
            } else {
                showView(View.GONE, View.GONE, View.GONE, size);
                showViewText(showFunction0Ll, showFunction0Tv, "");
                showViewText(showFunction1Ll, showFunction1Tv, "");
                showViewText(showFunction2Ll, showFunction2Tv, "");
            }
        }
    }

    /**
     * Applies one visibility to each container and to its label, and re-registers this fragment as
     * the click listener of all three containers on every call.
     */
    private void showView(int show0, int show1, int show2, int buttonSize) {
        showFunction0Ll.setVisibility(show0);
        showFunction1Ll.setVisibility(show1);
        showFunction2Ll.setVisibility(show2);
        showFunction0Ll.setOnClickListener(this);
        showFunction1Ll.setOnClickListener(this);
        showFunction2Ll.setOnClickListener(this);
        showFunction0Tv.setVisibility(show0);
        showFunction1Tv.setVisibility(show1);
        showFunction2Tv.setVisibility(show2);
    }

    /**
     * Maps a server key to its label and style. Cancel is white with gray text and no icon;
     * contact is white with the contact icon at 5dp padding; repurchase is blue with white text
     * and its slot is hidden; pay is blue with white text and hides payLineV. An unknown key gets
     * an empty label and keeps the previous styling.
     */
    private void showViewText(LinearLayout showFunctionLl, TextView showFunctionTv, String buttonText) {
        String buttonName = "";
        // The divider is reset to visible on every call, so it stays hidden only when pay is the
        // last key laid out. For example, the keys [cancel, pay] leave it hidden, while [pay,
        // cancel] leave it visible.
        payLineV.setVisibility(View.VISIBLE);
        if (mainGroup.getString(R.string.function_cancel).equals(buttonText)) {
            buttonName = mainGroup.getString(R.string.cancel_order);
            showFunctionLl.setBackgroundResource(R.color.white);
            showFunctionTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            showFunctionTv.setCompoundDrawablePadding(ScreenUtils.dip2px(mainGroup, 0));
            showFunctionTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_6));
        } else if (mainGroup.getString(R.string.function_contact).equals(buttonText)) {
            buttonName = mainGroup.getString(R.string.contact_hotel);
            showFunctionLl.setBackgroundResource(R.color.white);
            showFunctionTv.setCompoundDrawablesWithIntrinsicBounds(mainGroup.getResources().getDrawable(R.mipmap.contact), null, null, null);
            showFunctionTv.setCompoundDrawablePadding(ScreenUtils.dip2px(mainGroup, 5));
            showFunctionTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_6));
        } else if (mainGroup.getString(R.string.function_repurchase).equals(buttonText)) {
            showFunctionTv.setCompoundDrawablePadding(ScreenUtils.dip2px(mainGroup, 0));
            showFunctionTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            showFunctionLl.setBackgroundResource(R.color.blue_sky);
            showFunctionTv.setTextColor(mainGroup.getResources().getColor(R.color.white));
            buttonName = mainGroup.getString(R.string.buy_again);
            showFunctionLl.setVisibility(View.GONE);
        } else if (mainGroup.getString(R.string.function_pay).equals(buttonText)) {
            if (payLineV.getVisibility() == View.VISIBLE) {
                payLineV.setVisibility(View.GONE);
            }
            showFunctionTv.setCompoundDrawablePadding(ScreenUtils.dip2px(mainGroup, 0));
            showFunctionTv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            showFunctionLl.setBackgroundResource(R.color.blue_sky);
            showFunctionTv.setTextColor(mainGroup.getResources().getColor(R.color.white));
            buttonName = mainGroup.getString(R.string.to_pay);
        }
        // The raw key, not the display label, is stored as the tag that onClick compares against.
        showFunctionLl.setTag(buttonText);
        showFunctionTv.setText(buttonName);
    }
}
