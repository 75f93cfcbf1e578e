/*
 * Shows the user's room orders in a paged, pull-to-refresh list, and its public methods let the
 * user call, cancel, delete or pay for a single order. On setData a first page saved in
 * preferences is shown at once, then loadData fetches page 1 from the order API. Each successful
 * page goes to the adapter together with its page number, and page 1 is written back to the cache.
 * pageNum and isHasMore are the paging state shared by refresh, load-more and the reload that
 * follows a cancel or delete. Every network call here stores itself in the one subscription field,
 * so starting any request unsubscribes whichever request was still running.
 */
package com.hotel.ddms.fragments;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cohen.paylib.API.WeChatAPI;
import com.cohen.paylib.model.WeChatOrderModel;
import com.google.gson.Gson;
import com.hotel.ddms.BaseApplication;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.adapters.RoomOrderAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.OrderListModel;
import com.hotel.ddms.models.PaySuccessModel;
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
 * 订单管理
 */
public class RoomOrderListFm extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener, View.OnClickListener{
    private SuperRecyclerView superRv;
    //适配器
    private RoomOrderAdapter adapter;
    //列表数据
    private List<OrderListModel> dataList = new ArrayList<>();
    //页码
    private int pageNum = 1;
    /**
     * Load-more only fetches while this is true. It turns false when the server reports no further
     * page, and also while cached data is on screen. onRefresh sets it back to true.
     */
    private boolean isHasMore = true;

    @Override
    public void initView(View root) {
        // The adapter is built over the current dataList and is handed this fragment; mainGroup
        // serves as the context for the layout manager, dialogs and preferences throughout.
        superRv = (SuperRecyclerView) root.findViewById(R.id.show_stamp_list_srv);
        //设置布局样式
        superRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        adapter = new RoomOrderAdapter(mainGroup, this, dataList);
        superRv.setAdapter(adapter);
    }

    @Override
    public void initEvent(View root) {
        // Swipe-down is routed to onRefresh and reaching the end of the list to onMoreAsked.
        superRv.setRefreshListener(this);
        superRv.setOnMoreListener(this);
    }

    @Override
    protected void setData() {
        // A non-empty value under this key means loadData stored a first page earlier, so it is
        // shown before the network reply arrives.
        if(!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "order_management_list"))) {
            dataList = StampCacheUtil.getOrderManagementCache();
            if(dataList != null && dataList.size() > 0) {
                superRv.setAdapter(adapter);
                adapter.addData(1, dataList);
                // Paging is switched off while cached rows are shown, so scrolling to the end
                // cannot ask for page 2 before a fresh page 1 has set the paging state again.
                isHasMore = false;
            }
        }

        if (superRv != null) {
            // The empty view is hidden while loading, so no empty-state message flashes before the
            // first response arrives.
            superRv.getEmptyView().setVisibility(View.GONE);
        }
        // The dialog opened here is closed by loadData's onNext, onError or onCompleted.
        showProgressDialog("");
        loadData();
    }

    @Override protected int initLayoutId(){
        return R.layout.room_order_list;
    }

    @Override
    public void onRefresh() {
        // Going back to page 1 and re-enabling paging makes the next response the new start of the
        // list.
        pageNum = 1;
        isHasMore = true;
        loadData();
    }

    //加载更多
    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The more-progress spinner is hidden before checking, so it does not stay visible when no
        // further page exists or while the asynchronous request runs.
        superRv.hideMoreProgress();
        if(isHasMore) {
            loadData();
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // A non-null bundle means the view is being recreated. onSaveInstanceState writes no list
        // state, so the list is fetched again from page 1 instead of being restored.
        if(savedInstanceState != null) {
            pageNum = 1;
            loadData();
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * 一键拨号弹框确认
     * @param phone
     */
    public void callDialog(final String phone) {
        // An empty phone string returns at once and no dialog is shown.
        if(StringUtils.isEmpty(phone)) {
            return ;
        }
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
                        // The call is confirmed; preGotoAlbum asks for the CALL_PHONE permission
                        // and then dials.
                        preGotoAlbum(phone);
                    }
                })
                .show();
    }

    /**
     * 拨号预处理
     */
    private void preGotoAlbum(final String phoneNum) {
        // RxPermissions emits one Boolean for the CALL_PHONE request, and the dialing below runs
        // only when that value is true. ACTION_CALL dials directly, so it needs this permission.
        RxPermissions rxPermissions = new RxPermissions(mainGroup);
        rxPermissions
                .request(Manifest.permission.CALL_PHONE)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            //直接拨打电话
                            if(phoneNum.indexOf(",") != -1) {
                                String arr[] = phoneNum.split(",");
                                new MaterialDialog.Builder(mainGroup)
                                        .items(arr)
                                        .itemsCallback(new MaterialDialog.ListCallback() {
                                            @Override
                                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +text));
                                                startActivity(intent);
                                            }

                                        })
                                        .show();
                            } else {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                                startActivity(intent);
                            }
                        } else {
                            // When the permission is denied, a dialog offers to open this app's
                            // system settings page. autoDismiss is false, so each button dismisses
                            // the dialog itself.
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
     * 数据加载
     */
    public void loadData() {
        // The previous request is dropped first, so a late reply cannot arrive after this one and
        // overwrite the list or advance pageNum.
        unsubscribe();
        // The request uses pageNum as it stands at call time. It runs on the io scheduler and
        // delivers on the main thread, so the callbacks can touch views.
        subscription = Network.getStampApi()
                .getOrderList(RequestUtil.getOrderList(mainGroup, pageNum))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {

                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        superRv.setRefreshing(false);
                        unsubscribe();
                        // The network error screen is added only when one is not already visible,
                        // so repeated failures do not stack error screens.
                        if(!(AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) != null &&
                                AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())){
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200) {
                            //加载成功
                            dataList = baseModel.getList();
                            // When page 1 comes back with no list, the adapter gets an empty list
                            // and the empty view is shown.
                            if(dataList == null && pageNum == 1) {
                                adapter.addData(pageNum, new ArrayList<OrderListModel>());
                                superRv.getEmptyView().setVisibility(View.VISIBLE);
                            } else {
                                adapter.addData(pageNum, dataList);
                            }

                            //首次加载成功缓存数据
                            if(pageNum == 1) {
                                // The whole page-1 response is stored as JSON under the key that
                                // setData checks, so the next time the screen opens it can show
                                // these rows first.
                                PreferencesUtils.putString(BaseApplication.getInstance(), "order_management_list", new Gson().toJson(baseModel));
                            }

                            // Example: page 1 returns with hasMore true, so pageNum becomes 2 and
                            // the next load-more requests page 2. A missing pagination or hasMore
                            // false stops load-more, and pageNum stays where it is.
                            if(baseModel.getPagination() != null && baseModel.getPagination().isHasMore()) {
                                isHasMore = true;
                                pageNum ++;
                            } else {
                                isHasMore = false;
                            }
                        } else {
                            // A non-200 code shows the server's message, or the generic server
                            // error when that message is empty.
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ?
                                    getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * 取消订单
     * @param orderId
     */
    public void cancelOrder(final String orderId) {
        // The progress dialog covers both the cancel request and the reload that follows it.
        showProgressDialog(getString(R.string.requesting));
        unsubscribe();
        subscription = Network.getStampApi()
                .cancelOrder(RequestUtil.cancelOrder(mainGroup, orderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {

                    @Override
                    public void onCompleted() {
                        // Only the subscription is released here, because the dialog is still
                        // needed for the reload.
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        if(!(AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) != null &&
                                AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())){
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }

                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        // The list is reloaded from page 1.
                        if (baseModel.getCode() == 200) {
                            //取消成功 重新加载数据
                            pageNum = 1;
                            // The dialog is left open on success, because loadData's own callbacks
                            // close it once the reloaded first page arrives.
                            loadData();
                        } else {
                            // The dialog is closed here only on a failure code, since no reload
                            // will follow.
                            cancelProgressDialog();
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ?
                                    mainGroup.getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * 删除订单
     * @param orderId
     */
    public void deleteStamp(String orderId) {
        // As with cancelOrder, the dialog stays up through the delete and the reload after it.
        showProgressDialog(getString(R.string.requesting));
        unsubscribe();
        subscription = Network.getStampApi()
                .deleteOrder(RequestUtil.deleteOrder(mainGroup, orderId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        unsubscribe();
                        if(!(AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) != null &&
                                AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())){
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        if (baseModel.getCode() == 200) {
                            //删除成功 重新加载数据
                            ToastUtils.showToast(mainGroup, getString(R.string.delete_success));
                            pageNum = 1;
                            loadData();
                        } else {
                            // On a failure code the dialog is closed here, because no reload will
                            // run to close it.
                            cancelProgressDialog();
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ?
                                    getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }

                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back control finishes every activity except MainGroupActivity.
            case R.id.common_back:
                AppManager appManager = AppManager.getAppManager();
                appManager.finishAllActivityExceptSomebody(MainGroupActivity.class);
                break;
        }
    }

    /**
     * 微信支付
     */
    public void weichatPay(final String payOrderNo, final String orderId) {
        // Only payOrderNo is sent to the pay API; orderId is just kept in preferences once the
        // order is created.
        showProgressDialog("");
        unsubscribe();
        subscription = Network.getPayApi()
                .getWeChatOrder(RequestUtil.getPayOrder(mainGroup, payOrderNo))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel<WXOrderModel>>() {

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
                    public void onNext(BaseModel baseModel) {
                        // The dialog is closed at this point only when cache_order_id_from_page
                        // already holds a value. Otherwise it stays open unless the response code
                        // is a failure.
                        if(!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "cache_order_id_from_page"))) {
                            cancelProgressDialog();
                        }

                        if (baseModel.getCode() == 200) {
                            //下单成功 缓存订单id然后弹出微信
                            PaySuccessModel paySuccessModel = new PaySuccessModel();
                            // The empty PaySuccessModel JSON, the order id and a marker naming
                            // this fragment are written to preferences before WeChat is launched.
                            // They stay stored after control passes to the WeChat app.
                            PreferencesUtils.putString(mainGroup, "cache_model_user_pay_success_cache", new Gson().toJson(paySuccessModel).toString());
                            PreferencesUtils.putString(mainGroup, "cache_order_id", orderId);
                            PreferencesUtils.putString(mainGroup, "cache_order_id_from_page", "RoomOrderListFm");
                            // The response data is cast to WeChatOrderModel. Data of any other
                            // type throws ClassCastException here.
                            WeChatAPI.weChatPay(mainGroup, (WeChatOrderModel) baseModel.getData());
                        } else {
                            cancelProgressDialog();
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.pay_fail) : baseModel.getMessage());
                            // After a failed order request, the user sees the message and
                            // RefreshTask is asked to refresh this order list.
                            RefreshTask.refreshRoomOrderListFm();
                        }
                    }
                });
    }
}
