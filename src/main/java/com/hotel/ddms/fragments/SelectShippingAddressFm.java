/*
 * Shows the user's shipping addresses in a list with pull-to-refresh and load-more, lets the user
 * pick one to hand back to the purchase screen, and can set an address as the default. setData()
 * first shows the cached list, then calls loadData(). A first-page response re-attaches the
 * adapter, re-marks the chosen address and saves the whole response to preferences. pageNum and
 * isHasMore are shared by onRefresh, onMoreAsked and the response handler to decide first-page
 * handling and whether more loading is allowed. changeDefault relies on the adapter's
 * oldSelectPosition and newSelectPosition already pointing at the two entries to flip.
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
import com.hotel.ddms.adapters.SelectShippingAddressAdapter;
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
 * 收货地址
 */
public class SelectShippingAddressFm extends BaseFragment implements View.OnClickListener, OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private SuperRecyclerView superRv;
    private SelectShippingAddressAdapter adapter;
    /**
     * Reassigned to the cached list in setData() and to each response's list in onNext, so after
     * loading it no longer refers to the list the adapter was constructed with; changeDefault
     * indexes into whatever list it last held.
     */
    private List<ShippingAddressModel> dataList = new ArrayList();
    /**
     * Never sent with the request; it is handed to adapter.addData and compared with 1 to pick
     * first-page handling. onRefresh resets it to 1, and it goes up only when the response's
     * pagination reports more.
     */
    private int pageNum = 1;
    /**
     * Gates onMoreAsked. It is cleared after the cache is shown, set on refresh, and then
     * overwritten from each response's pagination.
     */
    private boolean isHasMore = true;
    /**
     * The address chosen by the caller, taken from the first setData argument;
     * setSelectedDataListToDataList replaces it with the adapter's current selection when one
     * exists.
     */
    private ShippingAddressModel shippingAddressModel;
    private Button addNewAddressBt;

    @Override
    protected int initLayoutId() {
        return R.layout.select_shipping_address;
    }

    @Override
    public void initView(View view) {
        TextView titleTv = (TextView) view.findViewById(R.id.title_tv);
        setTitleText(titleTv,getString(R.string.select_address));
        superRv = (SuperRecyclerView) view.findViewById(R.id.super_srv);
        superRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        // The adapter is created here but attached to the RecyclerView only when cached data or a
        // first-page response arrives.
        adapter = new SelectShippingAddressAdapter(mainGroup, this, dataList);
        addNewAddressBt = (Button) view.findViewById(R.id.add_new_address_bt);

    }

    @Override
    public void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.common_menu_tv).setOnClickListener(this);
        addNewAddressBt.setOnClickListener(this);
        superRv.setOnMoreListener(this);
        superRv.setRefreshListener(this);

    }

    @Override
    public void setData(Object... mData) {
        super.setData(mData);
        // Unchecked cast of the first argument: an empty array or a non-address object throws,
        // while null is accepted and leaves nothing pre-selected.
        shippingAddressModel = (ShippingAddressModel) mData[0];
    }

    @Override
    protected void setData() {

        if (superRv != null) {
            superRv.getEmptyView().setVisibility(View.GONE);
        }

        // The cached list is shown before the network call returns. For example, a cache of 12
        // entries hides the add button, and load-more stays inert until the response sets
        // isHasMore again.
        dataList = StampCacheUtil.getShippingAddressCache();
        if (dataList != null && dataList.size() > 0) {
            // Ten addresses is the threshold at which adding new ones is no longer offered, here
            // and in onNext.
            if (dataList.size() >= 10) {
                addNewAddressBt.setVisibility(View.GONE);
            }
            superRv.setAdapter(adapter);
            adapter.addData(pageNum, dataList);
            isHasMore = false;
        }
        
        loadData();
    }

    @Override
    public void onRefresh() {
        // The response is delivered later on the main thread, so setting isHasMore after
        // loadData() still runs first, and the response's pagination has the final say.
        pageNum = 1;
        loadData();
        isHasMore = true;
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The more-progress indicator is hidden at once; when isHasMore is false the request
        // simply never starts.
        superRv.hideMoreProgress();
        if (isHasMore) {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.add_new_address_bt:
                mainGroup.addFragment(new AddressEditFm(), "AddressEditFm", true);
                break;
            case R.id.common_menu_tv:
                callBackData();
                break;
        }
    }

    public void loadData() {

        // Clears the previous subscription before the shared subscription field is overwritten;
        // changeDefault uses the same field, so starting either request replaces the other's
        // handle.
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
                        // Only the error path stops the refresh spinner here.
                        superRv.setRefreshing(false);
                        // Adds an error screen only if none is on the stack or the existing one is
                        // hidden, so repeated failures do not stack error screens.
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {

                        cancelProgressDialog();
                        if (baseModel.getCode() == 200) {
                            if (baseModel.getList() == null) {
                                // A null list leaves the adapter, empty view and paging state
                                // untouched.
                                return;
                            } else {
                                dataList = (List) baseModel.getList();
                                if (pageNum == 1) {
                                    superRv.setAdapter(adapter);
                                    // The selection is marked before addData so the flagged entry
                                    // is part of the data handed to the adapter.
                                    setSelectedDataListToDataList();
                                }
                                adapter.addData(pageNum, dataList);
                                if (dataList.size() >= 10) {
                                    addNewAddressBt.setVisibility(View.GONE);
                                }
                                if (pageNum == 1) {
                                    // For the first page only, the whole response, not just its
                                    // list, is stored as JSON under this key.
                                    PreferencesUtils.putString(BaseApplication.getInstance(), "cache_shipping_address_list", new Gson().toJson(baseModel));
                                }
                                // The empty view appears only when the first page is empty; an
                                // empty later page changes nothing.
                                if (pageNum == 1 && (dataList == null || dataList.size() == 0)) {
                                    superRv.getEmptyView().setVisibility(View.VISIBLE);
                                }
                                // A missing pagination block counts as no more pages.
                                if (baseModel.getPagination() != null && baseModel.getPagination().isHasMore()) {
                                    isHasMore = true;
                                    pageNum++;
                                } else {
                                    isHasMore = false;
                                }
                            }
                        } else {
                            // The server message is shown when present, otherwise the generic
                            // server-error text.
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * Marks the entry whose consignee id equals the chosen address id. If the adapter already has
     * a selection (-1 means none), that address is read first from the list still on screen,
     * since addData comes after this.
     */
    public void setSelectedDataListToDataList() {

        if (dataList != null && dataList.size() > 0) {
            if (adapter.newSelectPosition != -1) {
                shippingAddressModel = adapter.getSelectData();
                // Both positions are reset so that if the chosen id is absent from the new list,
                // no entry stays selected.
                adapter.oldSelectPosition = -1;
                adapter.newSelectPosition = -1;
            }
            if (shippingAddressModel != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    ShippingAddressModel model = dataList.get(i);
                    // Compares the chosen address's id with each entry's consignee id. Every match
                    // is flagged, but the positions end on the last match.
                    if (shippingAddressModel.getId().equals(model.getCustomerConsigneeId())) {
                        adapter.oldSelectPosition = i;
                        adapter.newSelectPosition = i;
                        dataList.get(i).setSelect(true);
                    }
                }
            }
        }
    }

    /**
     * Hands the adapter's selection to ProductBuyFm and pops this screen; if no ProductBuyFm is on
     * the stack, the menu tap does nothing.
     */
    private void callBackData() {

        ProductBuyFm productBuyFm = (ProductBuyFm) AppFragmentManager.getAppManager().getStrackFragment(ProductBuyFm.class);
        if (productBuyFm != null) {

            productBuyFm.setShippingAddressData(adapter.getSelectData());

            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppFragmentManager.getAppManager().removeFragment(SelectShippingAddressFm.class);
    }

    /**
     * Sets the given address as default on the server. On success, entry oldSelectPosition gets
     * isDefault "0" and entry newSelectPosition gets "1". For example, with old 0 and new 2, entry
     * 0 is cleared and entry 2 becomes default.
     */
    public void changeDefault(String id) {

        showProgressDialog(getString(R.string.requesting));

        unsubscribe();

        subscription = Network.getManageAddressApi().changeDefault(RequestUtil.setDefaultShippingAddressById(mainGroup, id)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200) {
                            // Both positions must be valid indexes into the current dataList, or
                            // this line throws.
                            dataList.get(adapter.oldSelectPosition).setIsDefault("0");
                            dataList.get(adapter.newSelectPosition).setIsDefault("1");
                            adapter.notifyDataSetChanged();
                            // Success also shows the server's message, falling back to the
                            // server-error text when it is empty.
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }
}
