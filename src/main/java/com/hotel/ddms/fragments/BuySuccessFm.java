/*
 * Shows the result screen after a payment. setData(Object...) must run before initView, because
 * the title, the tip and the status text are chosen from the fields it fills. When the screen is
 * set up, it clears the cached pay-success preference and closes or refreshes the page named by
 * fromPage. Tapping check-order opens room or product order details for orderId. Tapping
 * contact-hotel asks for confirmation, requests the CALL_PHONE permission and dials the hotel
 * number, letting the user pick one when there are several.
 */
package com.hotel.ddms.fragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.ProductBuyActivity;
import com.hotel.ddms.activitys.ProductOrderDetailsActivity;
import com.hotel.ddms.activitys.RoomOrderDetailsActivity;
import com.hotel.ddms.models.PaySuccessModel;
import com.hotel.ddms.tasks.RefreshTask;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.ToastUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.AppManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.utils.StringUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/*******************************************************************************
 *
 *         购买成功
 *
 */
public class BuySuccessFm extends BaseFragment implements View.OnClickListener {
    private String orderId;          //订单ID

    private TextView paySuccessTv;
    private TextView tipTv;
    private String statusDes;//支付成功状态说明
    /**
     * Values 1, 2 and 3 each get their own tip and the buy_success title. Any other value,
     * including the default 0, is treated as a room order.
     */
    private int deliveryTypeOption;//交付类型
    /**
     * Only "ProductBuyFm" and "StampPreviewFm" trigger extra cleanup in initEvent; any other
     * value, or an empty one, does nothing.
     */
    private String fromPage;
    /**
     * Replaced by the model's list in setData, so it may become null; callDialog handles null and
     * empty lists.
     */
    private List<String> hotelMobileArr = new ArrayList<>();
    /**
     * When true, check-order opens product order details even if deliveryTypeOption is outside 1
     * to 3.
     */
    private boolean isServiceGoods;
    private PaySuccessModel paySuccessModel;

    public BuySuccessFm() {
    }

    @Override
    protected int initLayoutId() {
        return R.layout.buy_success;
    }

    /**
     * 找控件，设置值
     *
     * @param view
     */
    @Override
    protected void initView(View view) {
        paySuccessTv = (TextView) view.findViewById(R.id.pay_success_tv);
        tipTv = (TextView) view.findViewById(R.id.tip_tv);
        // Chooses the tip text from deliveryTypeOption, using the room tip for anything other than
        // 1 to 3.
        if (deliveryTypeOption == 1) {
            tipTv.setText(mainGroup.getString(R.string.buy_success_tip_deliveryTypeOption_1));
        } else if (deliveryTypeOption == 2) {
            tipTv.setText(mainGroup.getString(R.string.buy_success_tip_deliveryTypeOption_2));
        } else if (deliveryTypeOption == 3) {
            tipTv.setText(mainGroup.getString(R.string.buy_success_tip_deliveryTypeOption_3));
        } else {
            tipTv.setText(mainGroup.getString(R.string.buy_success_tip_room));
        }
        //设置Title
        TextView titleTV = (TextView) view.findViewById(R.id.title_tv);
        // Goods orders (1 to 3) get the buy_success title; all other values get pay_success.
        if (deliveryTypeOption == 1 || deliveryTypeOption == 2 || deliveryTypeOption == 3) {
            setTitleText(titleTV, getString(R.string.buy_success));
        } else {
            setTitleText(titleTV, getString(R.string.pay_success));
        }
        paySuccessTv.setText(statusDes);
    }

    /**
     * 设置为空
     */
    @Override
    protected void setData() {
    }

    /**
     * 设置监听事件
     *
     * @param view
     */
    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(this);
        view.findViewById(R.id.click_check_order_status_tv).setOnClickListener(this);
        view.findViewById(R.id.contact_hotel_tv).setOnClickListener(this);

        // Clears the cached pay-success entry each time this screen sets up its events.
        PreferencesUtils.putString(mainGroup, "cache_model_user_pay_success_cache", "");

        if (!StringUtils.isEmpty(fromPage)) {
            // Coming from a product purchase closes ProductBuyActivity and its fragment, then
            // refreshes the product order list.
            if ("ProductBuyFm".equals(fromPage)) {
                AppManager.getAppManager().finishActivity(ProductBuyActivity.class);
                AppFragmentManager.getAppManager().removeFragment(ProductBuyFm.class);

                RefreshTask.refreshProductOrderListFm();
            } else if ("StampPreviewFm".equals(fromPage)) {
                // Coming from a stamp preview calls that fragment's onBackPressed if it is still
                // on the stack, then refreshes the room order list; the refresh runs even when no
                // fragment is found.
                StampPreviewFm strackFragment = (StampPreviewFm) AppFragmentManager.getAppManager().
                        getStrackFragment(StampPreviewFm.class);
                if (strackFragment != null) {
                    strackFragment.onBackPressed();
                }
                RefreshTask.refreshRoomOrderListFm();
            }
        }
    }

    @Override
    public void setData(Object... data) {
        // Expects at least four entries in this order: the order id String, the PaySuccessModel,
        // the fromPage String and a Boolean. Unboxing data[3] throws if it is null, and fewer
        // entries throw an index error.
        super.setData(data);
        this.orderId = (String) data[0];
        paySuccessModel = (PaySuccessModel) data[1];
        this.fromPage = (String) data[2];
        this.isServiceGoods = (boolean) data[3];

        // With a null model, statusDes, hotelMobileArr and deliveryTypeOption keep their current
        // values. statusDes is replaced only by a non-empty description.
        if (paySuccessModel != null) {
            if (!StringUtils.isEmpty(paySuccessModel.getStatusDes()))
                statusDes = paySuccessModel.getStatusDes();
            hotelMobileArr = paySuccessModel.getHotelMobile();
            deliveryTypeOption = paySuccessModel.getDeliveryTypeOption();
        }
    }

    /**
     * 点击事件设置，处理
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.click_check_order_status_tv:
                // Does nothing without an order id. Otherwise it finishes the host activity before
                // opening the details screen.
                if (!StringUtils.isEmpty(orderId)) {
                    mainGroup.finish();
                    Intent intent;
                    // Room details open only when the option is outside 1 to 3 and the item is not
                    // a service good. For example, option 0 with isServiceGoods true opens product
                    // details.
                    if (deliveryTypeOption != 1 && deliveryTypeOption != 2 && deliveryTypeOption != 3
                            && !isServiceGoods) {
                        intent = new Intent(mainGroup, RoomOrderDetailsActivity.class);
                    } else {
                        intent = new Intent(mainGroup, ProductOrderDetailsActivity.class);
                    }
                    intent.putExtra("orderId", orderId);
                    mainGroup.openActivity(intent);
                }
                break;
            case R.id.common_back:
                mainGroup.finish();
                break;
            case R.id.contact_hotel_tv:
                callDialog(hotelMobileArr);
                break;
        }
    }

    /**
     * 弹出框，确定拨号
     *
     * @param nums
     */
    public void callDialog(final List<String> nums) {
        // A non-null, non-empty list gets a confirmation dialog; otherwise a toast says there is
        // no number.
        if (nums != null
                && nums.size() > 0) {
            new MaterialDialog.Builder(mainGroup)
                    .content(R.string.call_he)
                    .negativeText(R.string.cancel)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .positiveText(R.string.call)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // The call itself happens only after the permission request below
                            // grants CALL_PHONE.
                            preGotoAlbum(nums);
                        }
                    })
                    .show();
        } else {
            ToastUtils.showShort(R.string.call_no_phone_number);
        }

    }

    /**
     * 获取拨号动态权限，拨号
     *
     * @param phoneNum
     */
    private void preGotoAlbum(final List<String> phoneNum) {
        // Asks for CALL_PHONE at runtime and receives the result in the Action1 callback as a
        // Boolean.
        RxPermissions rxPermissions = new RxPermissions(mainGroup);
        rxPermissions.request(Manifest.permission.CALL_PHONE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) { // Always true pre-M
                            // With more than one number, a list dialog lets the user pick one, and
                            // the chosen text is dialled. With exactly one, that number is dialled
                            // directly.
                            if (phoneNum.size() > 1)
                                new MaterialDialog.Builder(mainGroup).items(phoneNum).itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog,
                                                            View view, int which, CharSequence text) {
                                        startActivity(
                                                new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + text)));
                                    }
                                }).show();
                            else {
                                startActivity(
                                        new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum.get(0))));
                            }
                        } else {
                            // When permission is refused, a dialog offers to open this app's
                            // settings page. autoDismiss is off, so each button closes the dialog
                            // itself.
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
                                        public void onClick(@NonNull MaterialDialog dialog,
                                                            @NonNull DialogAction which) {
                                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                    Uri.fromParts("package", mainGroup.getPackageName(), null)));
                                            dialog.dismiss();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog,
                                                            @NonNull DialogAction which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Removes this fragment from AppFragmentManager's records when it is destroyed.
        super.onDestroy();
        AppFragmentManager.getAppManager().removeFragment(BuySuccessFm.class);
    }
}
