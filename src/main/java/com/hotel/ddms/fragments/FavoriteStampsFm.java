/*
 * Lists the stamps in the user's favorites, which are requested by category id "6", with
 * pull-to-refresh and paged loading, and deletes stamps. List loads and deletes both subscribe the
 * same `observer`, so `isDeleteRequest` is set just before each request to tell `onNext` which
 * kind of reply it is handling. `setData` first fills the adapter from `StampCacheUtil` and then
 * always fetches page 1. Successful first pages are written back to preferences as JSON.
 */
package com.hotel.ddms.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.Gson;
import com.hotel.ddms.BaseApplication;
import com.hotel.ddms.R;
import com.hotel.ddms.adapters.StampListAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.StampModel;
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
 * <p>
 * 描述:我的收藏夹--图章</p>
 */
@Deprecated
public class FavoriteStampsFm extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private SuperRecyclerView superSrv;
    public List<StampModel> dataList = new ArrayList<StampModel>();
    public StampListAdapter adapter;
    private int pageNum = 1;
    private boolean isHasMore = true;
    /** True while the pending request on the shared observer is a delete. */
    private boolean isDeleteRequest;

    /**
     * One observer serves every request, so its callbacks must not assume which call started it;
     * completion and error both drop the current subscription.
     */
    Observer<BaseModel> observer = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
            unsubscribe();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            unsubscribe();
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
            }
            // After a failed first-page load, the adapter is still attached, so whatever it
            // already holds, such as cached rows, is shown.
            if(pageNum == 1){
                superSrv.setAdapter(adapter);
            }
        }

        @Override
        public void onNext(BaseModel baseModel) {
            if (baseModel.getCode() == 200) {
                // A 200 reply with neither data nor list to a delete shows its message and then
                // reloads from page 1.
                if(isDeleteRequest && baseModel.getData() == null && baseModel.getList() == null) {
                    ToastUtils.showToast(mainGroup, baseModel.getMessage());
                    pageNum =1;
                    loadData();
                    return;
                }
                if(pageNum == 1){
                    superSrv.setAdapter(adapter);
                }
                // On success, the reply's list, which may be null, replaces the field and goes to
                // the adapter for the current page.
                dataList = baseModel.getList();
                adapter.addData(pageNum, dataList);

                if (pageNum == 1) {
                    PreferencesUtils.putString(BaseApplication.getInstance(), "cache_stamp_my_data", new Gson().toJson(baseModel));
                }
                // A missing pagination object or hasMore false stops `onMoreAsked` from loading
                // further; otherwise the next request asks for `pageNum` + 1.
                if (baseModel.getPagination() != null && baseModel.getPagination().isHasMore()){
                    isHasMore = true;
                    pageNum++;
                }else{
                    isHasMore = false;
                }
            } else {
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
            }
        }
    };

    @Override
    protected void initView(View view) {
        setTitle(view.findViewById(R.id.title_tv), getString(R.string.favorite_stamps));
        superSrv = (SuperRecyclerView) view.findViewById(R.id.super_srv);
        superSrv.setLayoutManager(new LinearLayoutManager(mainGroup));
        adapter = new StampListAdapter(mainGroup, this, dataList, 1);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        superSrv.setRefreshListener(this);
        superSrv.setOnMoreListener(this);
    }

    @Override
    protected void setData() {
        // Cached rows are shown at once, and `isHasMore` is set to false so scrolling does not
        // load more until the network reply resets it.
        dataList = StampCacheUtil.getFavoriteStampData();
        if (dataList != null && dataList.size() > 0) {
            adapter.addData(pageNum, dataList);
            isHasMore = false;
        }
        loadData();
    }

    @Override
    public void onRefresh() {
        // Without a stored access token, a refresh does nothing and keeps the current page state.
        if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token")))
            return;
        pageNum = 1;
        isHasMore = true;
        loadData();
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        superSrv.hideMoreProgress();
        if (isHasMore) {
            loadData();
        }
    }

    private void loadData() {
        unsubscribe();
        // Clears the delete flag before subscribing, so the shared observer handles the reply as a
        // list page.
        isDeleteRequest = false;
        subscription = Network.getStampApi().getStampListByCategoryId(RequestUtil.getStampByCategoryId(mainGroup, "6", pageNum))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void deleteStamp(String stampId) {
        unsubscribe();
        // Set before subscribing, so an empty 200 reply triggers the toast and a reload from page
        // 1.
        isDeleteRequest = true;
        showProgressDialog(getString(R.string.requesting));
        subscription = Network.getStampApi().delStampById(RequestUtil.delStampById(mainGroup, stampId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.favorite_stamps;
    }
}
