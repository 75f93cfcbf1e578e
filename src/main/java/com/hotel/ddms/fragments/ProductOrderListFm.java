/*
 * Shows the seller's product orders in a SuperRecyclerView, fed page by page from the product API
 * through ProductOrderListAdapter, which is handed this fragment. setData first shows the cached
 * first page, if one is stored in preferences, and then requests page 1. Pull-to-refresh resets
 * paging, and load-more fetches the next page while pagination reports more. The dialog and
 * request methods (call, cancel, delete, confirm delivery, WeChat pay) all share one subscription
 * field and call unsubscribe() first, so starting any request drops the one in flight, and a
 * successful change reloads page 1. The scroll position is recorded whenever the scroll state
 * changes and is restored after each reload.
 */
package com.hotel.ddms.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cohen.paylib.API.WeChatAPI;
import com.cohen.paylib.model.WeChatOrderModel;
import com.google.gson.Gson;
import com.hotel.ddms.BaseApplication;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.adapters.ProductOrderListAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.PaySuccessModel;
import com.hotel.ddms.models.ProductOrderListModel;
import com.hotel.ddms.models.WXOrderModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.tasks.RefreshTask;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.AppManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 在售订单列表
 */
public class ProductOrderListFm extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener, View.OnClickListener {

    /**
     * Starts as the empty list given to the adapter, then is reassigned to the cached list or to
     * each page's result; reassigning the field does not change the list object the adapter was
     * constructed with, so new rows reach it only through addData.
     */
    private List<ProductOrderListModel> dataList = new ArrayList<>();

    private SuperRecyclerView superSrv;
    private ProductOrderListAdapter adapter;

    /**
     * 1-based page number for the next request: it goes up only after a response whose pagination
     * says more pages exist, and it is reset to 1 by refresh and after a successful cancel, delete
     * or delivery confirmation.
     */
    private int pageNum = 1;
    /**
     * Gates onMoreAsked; cleared while cached rows are shown, then set again from the pagination
     * of each response.
     */
    private boolean isHasMore = true;
    /**
     * Adapter position and pixel top of the first visible row, written by getPositionAndOffset.
     * Both start at 0, so a reload made before any scroll restores to the top.
     */
    private int lastPosition;
    private int lastOffset;

    @Override
    protected int initLayoutId() {
        return R.layout.product_order_list;
    }

    @Override
    public void initView(View view) {
        superSrv = (SuperRecyclerView) view.findViewById(R.id.super_srv);
        superSrv.setLayoutManager(new LinearLayoutManager(mainGroup));
        // The adapter receives this fragment alongside the list, so rows can call back into its
        // public methods.
        adapter = new ProductOrderListAdapter(mainGroup, this, dataList);
        superSrv.setAdapter(adapter);
    }

    @Override
    public void initEvent(View view) {
        superSrv.setRefreshListener(this);
        superSrv.setOnMoreListener(this);
        superSrv.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // getPositionAndOffset casts the layout manager without a null check, so the check
                // is done here before calling it.
                if (recyclerView.getLayoutManager() != null)
                    getPositionAndOffset();
            }
        });
    }

    @Override
    protected void setData() {
        // The preference is the JSON written by onNext after page 1 loads. When it is present and
        // yields rows, they are shown at once as page 1, and load-more is disabled until the
        // network response sets isHasMore again.
        if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "product_order_management_list"))) {
            dataList = StampCacheUtil.getProductOrderManagementCache();
            if (dataList != null && dataList.size() > 0) {
                superSrv.setAdapter(adapter);
                adapter.addData(1, dataList);
                isHasMore = false;
            }
        }
        if (superSrv != null) {
            // Hides the empty view while the first request runs; onNext shows it again only if
            // page 1 comes back with a null list.
            superSrv.getEmptyView().setVisibility(View.GONE);
        }
        // pageNum is still 1 here, so this call fetches the first page and replaces the cached
        // copy.
        showProgressDialog("");
        loadData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back://返回
                // The back button closes every activity except MainGroupActivity.
                AppManager.getAppManager().finishAllActivityExceptSomebody(MainGroupActivity.class);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Setting both fields before loadData makes the request fetch page 1 and lets load-more
        // run again if the new response reports more pages.
        pageNum = 1;
        isHasMore = true;
        loadData();
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The more-progress spinner is hidden at once; when isHasMore is false, no request is made
        // and the list simply stays as it is.
        superSrv.hideMoreProgress();
        if (isHasMore) {
            loadData();
        }
    }

    /**
     * Only delegates to super; lastPosition and lastOffset are not saved in the bundle, so they
     * are lost when the fragment is recreated.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 呼叫店家弹出框
     *
     * @param nums phone
     */
    public void callDialog(final List<String> nums) {
        // Returning on a null or empty list keeps the dialog from opening, and also keeps
        // preGotoAlbum from reaching phoneNum.get(0) on an empty list.
        if (nums == null || nums.size() <= 0) {
            return;
        }
        new MaterialDialog.Builder(mainGroup).content(R.string.call_he)
                .negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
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
                        preGotoAlbum(nums);
                    }
                }).show();
    }

    //检查权限
    private void preGotoAlbum(final List<String> phoneNum) {
        // CALL_PHONE is a runtime permission, and ACTION_CALL places the call directly without the
        // dialer, so the permission is requested every time before dialing.
        new RxPermissions(mainGroup).request("android.permission.CALL_PHONE").subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (granted) {
                    // All requested permissions are granted
                    if (phoneNum.size() > 1) {
                        // With several numbers the user picks one from a list, and the chosen item
                        // text becomes the tel: URI.
                        new MaterialDialog.Builder(mainGroup).items(phoneNum)
                                .itemsCallback(new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + text)));
                                    }
                                }).show();
                    } else {
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum.get(0))));
                    }
                } else {
                    // At least one permission is denied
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
                                    startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", mainGroup.getPackageName(), null)));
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

    public void loadData() {
        // Drops any request held in the shared subscription, including a cancel, delete, confirm
        // or pay request still pending, before storing the list request in its place.
        unsubscribe();
        subscription = Network.getProductApi()
                .getProductOrderList(RequestUtil.getProductOrderList(mainGroup, pageNum))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        // This is the point where the progress dialog shown by setData,
                        // deleteStamp or the pay path is finally closed after a list load.
                        cancelProgressDialog();
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable t) {
                        cancelProgressDialog();
                        // Stops the pull-to-refresh spinner; the success path does not call this.
                        superSrv.setRefreshing(false);
                        unsubscribe();
                        // The error fragment is added only when none is on the stack or the one
                        // there is hidden, which avoids stacking duplicates when several requests
                        // fail; it receives the error message and 1.
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{t.getMessage(), 1});
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(BaseModel model) {
                        cancelProgressDialog();
                        if (model.getCode() == 200) {
                            dataList = model.getList();
                            // On page 1, a null list is swapped for an empty list so the adapter
                            // is cleared and the empty view shows; on a later page the value is
                            // passed to addData unchanged.
                            if (dataList == null && pageNum == 1) {
                                adapter.addData(pageNum, new ArrayList<ProductOrderListModel>());
                                superSrv.getEmptyView().setVisibility(View.VISIBLE);
                            } else {
                                adapter.addData(pageNum, dataList);
                            }
                            if (pageNum == 1) {
                                // Only page 1 is cached, stored as the whole response JSON under
                                // the key that setData checks on the next open.
                                PreferencesUtils.putString(BaseApplication.getInstance(), "product_order_management_list", new Gson().toJson(model));
                            }

                            // Restores the row and offset recorded before the reload, so the list
                            // stays where the user was after an action; lastPosition is checked
                            // because getPosition can return -1 (RecyclerView.NO_POSITION).
                            if (superSrv.getRecyclerView().getLayoutManager() != null && lastPosition >= 0)
                                ((LinearLayoutManager) superSrv.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(lastPosition, lastOffset);

                            // Example: page 1 comes back with hasMore true, so pageNum becomes 2
                            // and the next onMoreAsked requests page 2. A null pagination or
                            // hasMore false leaves pageNum as it is and turns load-more off.
                            if (model.getPagination() != null && model.getPagination().isHasMore()) {
                                isHasMore = true;
                                pageNum++;
                            } else
                                isHasMore = false;
                        } else {
                            // A non-200 code shows the server's message, or server_error when the
                            // message is empty; the list is left unchanged.
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(model.getMessage()) ? getString(R.string.server_error) : model.getMessage());
                        }
                    }
                });
    }

    /**
     * 取消在售订单
     *
     * @param productOrderId 在售订单id
     */
    public void cancelOrderDialog(final String productOrderId) {
        new MaterialDialog.Builder(mainGroup).content(R.string.cancel_order_comfirm)
                .contentColorRes(R.color.gray_6).contentGravity(GravityEnum.CENTER)
                .negativeText(R.string.no).negativeColorRes(R.color.blue_sky).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        })
                .positiveText(R.string.yes).positiveColorRes(R.color.gray_3).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The request starts before the dialog is dismissed; the No button only dismisses.
                cancelOrder(productOrderId);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 请求取消订单
     */
    public void cancelOrder(String productOrderId) {
        showProgressDialog(getString(R.string.requesting));
        unsubscribe();
        // The third argument to RequestUtil.cancelProductOrder is passed as an empty string.
        subscription = Network.getProductApi()
                .cancelProductOrderById(RequestUtil.cancelProductOrder(mainGroup, productOrderId, ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable t) {
                        cancelProgressDialog();
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{t.getMessage(), 1});
                    }

                    @Override
                    public void onNext(BaseModel model) {
                        cancelProgressDialog();
                        // On success, paging resets and page 1 reloads so the order's new state
                        // appears; loadData calls unsubscribe() before storing the list request in
                        // the shared field.
                        if (model.getCode() == 200) {
                            ToastUtils.showToast(mainGroup, getString(R.string.cancel_success));
                            pageNum = 1;
                            loadData();
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(model.getMessage()) ? mainGroup.getString(R.string.server_error) : model.getMessage());
                        }
                    }
                });
    }

    /**
     * 删除在售订单
     */
    public void deleteStamp(String productOrderId) {
        showProgressDialog(getString(R.string.requesting));
        unsubscribe();
        subscription = Network.getProductApi()
                .delProductOrderById(RequestUtil.deleteProductOrder(mainGroup, productOrderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    // Empty, so the subscription is released only by onError or by the
                    // unsubscribe() at the start of the reload in onNext.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable t) {
                        cancelProgressDialog();
                        unsubscribe();
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{t.getMessage(), 1});
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(BaseModel model) {
                        // The progress dialog is left open on success; the onCompleted or onError
                        // of the page 1 reload in loadData closes it.
                        if (model.getCode() == 200) {
                            ToastUtils.showToast(mainGroup, getString(R.string.delete_success));
                            pageNum = 1;

                            // The recorded scroll position is applied before the reload as well as
                            // after it in loadData's onNext.
                            if (superSrv.getRecyclerView().getLayoutManager() != null && lastPosition >= 0)
                                ((LinearLayoutManager) superSrv.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(lastPosition, lastOffset);

                            loadData();
                        } else {
                            // Only the failure branch closes the progress dialog here.
                            cancelProgressDialog();
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(model.getMessage()) ? getString(R.string.server_error) : model.getMessage());
                        }
                    }
                });
    }

    /**
     * 弹出确认配送框
     *
     * @param ProductOrderId 在售订单id
     */
    public void confirmDeliveryDialog(final String ProductOrderId) {
        // An empty id returns without showing a dialog.
        if (StringUtils.isEmpty(ProductOrderId)) {
            return;
        }
        new MaterialDialog.Builder(mainGroup).content(R.string.confirm_delivery)
                .contentColorRes(R.color.gray_6).contentGravity(GravityEnum.CENTER)
                .negativeText(R.string.no).negativeColorRes(R.color.blue_sky).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        })
                .positiveText(R.string.yes).positiveColorRes(R.color.gray_3).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                confirmDelivery(ProductOrderId);
            }
        }).show();
    }

    /**
     * 请求确认配送
     */
    public void confirmDelivery(String productOrderId) {
        showProgressDialog(getString(R.string.requesting));
        unsubscribe();
        subscription = Network.getProductApi()
                .confirmDeliveryById(RequestUtil.confirmDelivery(mainGroup, productOrderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable t) {
                        cancelProgressDialog();
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{t.getMessage(), 1});
                    }

                    @Override
                    public void onNext(BaseModel model) {
                        cancelProgressDialog();
                        if (model.getCode() == 200) {
                            // On success the server's message is shown as it is, with no fallback
                            // string, unlike the failure branch below.
                            ToastUtils.showToast(mainGroup, model.getMessage());
                            pageNum = 1;
                            loadData();
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(model.getMessage()) ? mainGroup.getString(R.string.server_error) : model.getMessage());
                        }
                    }
                });
    }

    /**
     * 调起微信支付
     */
    public void weichatPay(String orderNumber, final String orderId) {
        showProgressDialog("");
        unsubscribe();
        // Requests a WeChat payment order for orderNumber; orderId is only stored locally on
        // success.
        subscription = Network.getPayApi()
                .getProductWeChatOrder(RequestUtil.getPayOrder(mainGroup, orderNumber))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<WXOrderModel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable t) {
                        cancelProgressDialog();
                        ToastUtils.showToast(mainGroup, getString(R.string.no_http));
                        t.printStackTrace();
                    }

                    @Override
                    public void onNext(BaseModel model) {
                        // The progress dialog is closed here only if a page name is already stored
                        // under this key. Otherwise, on a 200 response it stays open while WeChat
                        // opens, and the other branches close it themselves or through the
                        // refresh.
                        if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "cache_order_id_from_page")))
                            cancelProgressDialog();

                        if (model.getCode() == 200) {
                            // Before WeChat opens, the code stores an empty PaySuccessModel as
                            // JSON, the order id, and this fragment's name as the originating
                            // page.
                            PreferencesUtils.putString(mainGroup, "cache_model_user_pay_success_cache", new Gson().toJson(new PaySuccessModel()).toString());
                            PreferencesUtils.putString(mainGroup, "cache_order_id", orderId);
                            PreferencesUtils.putString(mainGroup, "cache_order_id_from_page", "ProductOrderListFm");
                            // The response data is cast to WeChatOrderModel and passed to
                            // WeChatAPI.weChatPay.
                            WeChatAPI.weChatPay(mainGroup, (WeChatOrderModel) model.getData());
                        } else if (model.getCode() == 10026) {
                            // Code 10026 shows no toast and reloads page 1 instead; that reload's
                            // onCompleted closes the progress dialog.
                            ProductOrderListFm.this.onRefresh();
                        } else {
                            cancelProgressDialog();
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(model.getMessage()) ? getString(R.string.pay_fail) : model.getMessage());
                            // Any other code shows the server message, or pay_fail when it is
                            // empty, and then calls RefreshTask.refreshProductOrderListFm.
                            RefreshTask.refreshProductOrderListFm();
                        }
                    }
                });
    }

    /**
     * Child 0 of the layout manager is the topmost attached row, and its top is negative when the
     * row is partly scrolled off. For example, position 5 with top -40 later becomes
     * scrollToPositionWithOffset(5, -40), which puts that row back at the same pixel. When no
     * child is attached, as with an empty list, the previous values are kept.
     */
    private void getPositionAndOffset() {

        LinearLayoutManager layoutManager = (LinearLayoutManager) superSrv.getRecyclerView().getLayoutManager();

        //获取可视的第一个view

        View topView = layoutManager.getChildAt(0);

        if (topView != null) {

            //获取与该view的顶部的偏移量

            lastOffset = topView.getTop();

            //得到该View的数组位置

            lastPosition = layoutManager.getPosition(topView);

        }

    }
}
