/*
 * Shows the user's shipping addresses in a pull-to-refresh, load-more list that starts from a
 * local cache and is then refreshed from the server. setData fills the list from the cache and
 * always calls loadData. A swipe refresh resets pageNum to 1, and load-more requests run only
 * while isHasMore is set. loadData, delShippingAddressById and changeDefault share the single
 * subscription field and each unsubscribes first, so starting one request cancels any still in
 * flight; the last two reload the list on success. The add button is hidden once ten addresses are
 * shown, and taps on it are refused at the same count.
 */
package com.hotel.ddms.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hotel.ddms.BaseApplication;
import com.hotel.ddms.R;
import com.hotel.ddms.adapters.ManageShippingAddressAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.ShippingAddressModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 功能：管理收货地址
 */
public class ManageShippingAddressFm extends BaseFragment implements View.OnClickListener, OnMoreListener, SwipeRefreshLayout.OnRefreshListener{

    private SuperRecyclerView superRv;
    private ManageShippingAddressAdapter adapter;//收货地址适配器
    private Button addNewAddressBt;
    /**
     * Page that the next list response fills. On page 1 the adapter is re-attached and the
     * response is cached. It goes up by one each time the server reports more pages.
     */
    private int pageNum = 1;//请求的页码
    /**
     * Gates onMoreAsked. It is false while cached rows are shown and after the last page has
     * arrived.
     */
    private boolean isHasMore = true;//是否有下一页
    /**
     * Reassigned by the cache read and by each server page rather than appended to.
     */
    private List<ShippingAddressModel> dataList = new ArrayList<>();

    @Override
    protected int initLayoutId() {
        return R.layout.manage_address;
    }

    @Override
    public void initView(View view) {
        setTitleText((TextView) view.findViewById(R.id.title_tv), getString(R.string.manage_address));
        superRv = view.findViewById(R.id.super_srv);
        superRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        // The adapter is built here but is only attached to superRv once data arrives, in setData
        // or on a first-page response.
        adapter = new ManageShippingAddressAdapter(mainGroup, this, dataList);

        addNewAddressBt = view.findViewById(R.id.add_new_address_bt);
    }

    @Override
    public void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        addNewAddressBt.setOnClickListener(this);
        superRv.setOnMoreListener(this);
        superRv.setRefreshListener(this);
    }

    @Override
    protected void setData() {
        if (superRv != null) {
            // Hide the empty view up front; onNext shows it again only for an empty first page.
            superRv.getEmptyView().setVisibility(View.GONE);
        }
        //读取缓存
        dataList = StampCacheUtil.getShippingAddressCache();
        if (dataList != null && dataList.size() > 0) {
            // Same ten-address cap as onClick: at 10 or more cached rows the add button is hidden.
            if (dataList.size() >= 10) {
                addNewAddressBt.setVisibility(View.GONE);
            }else{
                addNewAddressBt.setVisibility(View.VISIBLE);
            }
            superRv.setAdapter(adapter);
            adapter.addData(pageNum, dataList);
            // Cached rows are treated as complete, so load-more does not fire before loadData's
            // first page arrives.
            isHasMore = false;
        }
        //请求数据
        loadData();
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The spinner is hidden at once; any next page is added later in onNext.
        superRv.hideMoreProgress();
        if (isHasMore) {
            loadData();
        }
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        loadData();
        // Setting this after loadData still works. The response is delivered on the main thread,
        // so onNext cannot run before onRefresh returns, and it then overwrites the flag from the
        // pagination block.
        isHasMore = true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_new_address_bt://添加新地址
                List<ShippingAddressModel> addressList1 = adapter.getDataList();
                // Counts what the adapter currently shows; a null list also falls through to the
                // limit toast.
                if (addressList1 != null && addressList1.size() < 10){
                    // The true argument is handed to AddressEditFm through addFragment.
                    mainGroup.addFragment(new AddressEditFm(), "AddressEditFm", new Object[]{true});
                }else{
                    ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.max_more_than_16_address));
                }

                break;
            default:
                break;
        }
    }

    public void loadData() {
        // Cancels whatever request holds the shared subscription, including a pending delete or
        // default change.
        unsubscribe();
        subscription = Network.getManageAddressApi().getShippingAddressList(RequestUtil.getRequestParams(mainGroup))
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
                        // Stops the pull-to-refresh spinner so the list can be refreshed again
                        // after the failure.
                        superRv.setRefreshing(false);
                        //拦截相同错误提示页面
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null ||
                                !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()){
                            // Opens the error page only when none is already visible, so repeated
                            // failures do not stack copies; its arguments are the error message
                            // and 1.
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }

                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200){
                            // A success with no list leaves the current rows, the add button and
                            // the page number untouched.
                            if (baseModel.getList() == null){
                                return;
                            }
                            dataList = baseModel.getList();
                            if (pageNum == 1){
                                // Only the first page re-attaches the adapter; later pages just
                                // pass their page number to addData.
                                superRv.setAdapter(adapter);
                            }
                            adapter.addData(pageNum, dataList);
                            // Visibility follows this page's size: 7 rows shows the add button, 10
                            // hides it.
                            if (dataList.size() < 10){
                                addNewAddressBt.setVisibility(View.VISIBLE);
                            }else{
                                addNewAddressBt.setVisibility(View.GONE);
                            }
                            //缓存请求数据
                            if (pageNum == 1){//缓存第一页数据
                                // Stores the whole response as JSON under the fixed key
                                // cache_shipping_address_list, and only for page 1.
                                PreferencesUtils.putString(BaseApplication.getInstance(), "cache_shipping_address_list", new Gson().toJson(baseModel));
                            }

                            if (pageNum == 1 && (dataList == null || dataList.size() == 0)){
                                // An empty first page shows the empty view that setData hid.
                                superRv.getEmptyView().setVisibility(View.VISIBLE);
                            }
                            // Example: page 1 replies with hasMore true, so pageNum becomes 2 and
                            // the next onMoreAsked asks for page 2. A missing pagination block
                            // counts as no more pages.
                            if (baseModel.getPagination() != null && baseModel.getPagination().isHasMore()){
                                isHasMore = true;
                                pageNum ++;
                            }else{
                                isHasMore = false;
                            }
                        } else {
                            // Non-200 replies show the server's message, or the generic
                            // server_error text when that message is empty.
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * 删除收货地址
     * @param id 收货地址id
     */
    public void delShippingAddressById(String id) {
        // The dialog opened here is closed in each of the three callbacks.
        this.showProgressDialog(getString(R.string.requesting));
        // Cancels any list load in flight, so its result is dropped in favour of this delete.
        unsubscribe();
        subscription = Network.getManageAddressApi().delShippingAddressById(RequestUtil.delShippingAddressById(mainGroup, id))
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
                        //拦截相同错误提示页面
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null ||
                                !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()){
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200){
                            // Only a success that carries data triggers the toast and the reload;
                            // a 200 with null data does nothing further.
                            if (baseModel.getData() != null){
                                ToastUtils.showToast(mainGroup, baseModel.getMessage());
                                // Going back to page 1 makes the reload re-attach the adapter and
                                // rewrite the cached first page.
                                pageNum = 1;
                                loadData();
                            }
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * 根据收货地址id修改默认收货地址
     * @param id 收货地址id
     */
    public void changeDefault(String id) {
        this.showProgressDialog(getString(R.string.requesting));
        unsubscribe();
        subscription = Network.getManageAddressApi().changeDefault(RequestUtil.setDefaultShippingAddressById(mainGroup, id))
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
                        //拦截相同错误提示页面
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null ||
                                !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()){
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200){
                            // On success the list is fetched again through loadData, using pageNum
                            // as it stands.
                            loadData();
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

}
