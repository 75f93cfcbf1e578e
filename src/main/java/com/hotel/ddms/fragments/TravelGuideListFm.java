/*
 * Shows the user's travel guides as a paged list. setData first shows whatever list StampCacheUtil
 * returns, then loadData fetches page pageNum from the travel guide API on an IO thread and
 * handles the reply on the main thread. Pull-to-refresh resets to page 1, and load-more asks for
 * the next page while isHasMore is true. The raw first-page response is saved as JSON under the
 * preference key cache_travel_guide_list. loadData and deleteTravelGuide share the single
 * subscription field, so starting either one cancels any request already running.
 */
package com.hotel.ddms.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.hotel.ddms.BaseApplication;
import com.hotel.ddms.R;
import com.hotel.ddms.adapters.TravelGuideListAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.TravelGuideModel;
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

public class TravelGuideListFm extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    /**
     * Reassigning this field does not change the list the adapter was built with. New rows reach
     * the adapter only through addData.
     */
    public List<TravelGuideModel> dataList = new ArrayList<>();
    public TravelGuideListAdapter adapter;
    private SuperRecyclerView superSrv;
    /**
     * Page asked for by the next loadData. It starts at 1 and is reset to 1 by refresh and after a
     * delete. It is incremented only after a successful page that reports more.
     */
    private int pageNum = 1;
    /**
     * Gates onMoreAsked. It is cleared when cached rows are shown, and again when the server
     * reports no further pages.
     */
    private boolean isHasMore = true;
    private LinearLayout rootContainer;

    @Override
    protected int initLayoutId() {
        return R.layout.travel_guide_list;
    }

    @Override
    protected void initView(View mainView) {
        setTitle(mainView.findViewById(R.id.title_tv), getString(R.string.travel_guide));
        rootContainer = (LinearLayout) mainView.findViewById(R.id.root_container);
        superSrv = (SuperRecyclerView) mainView.findViewById(R.id.super_srv);
        superSrv.setLayoutManager(new LinearLayoutManager(mainGroup));
        adapter = new TravelGuideListAdapter(mainGroup, this, dataList);
        superSrv.setAdapter(adapter);
    }

    @Override
    protected void initEvent(View mainView) {
        mainView.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        superSrv.setRefreshListener(this);
        superSrv.setOnMoreListener(this);
    }

    @Override
    protected void setData() {
        // Cached rows, if present, are shown at once as page 1. Load-more stays off until a
        // network reply decides pagination again.
        dataList = StampCacheUtil.getTravelGuideData();
        if (dataList != null && dataList.size() >0){
            superSrv.setAdapter(adapter);
            adapter.addData(pageNum, dataList);
            isHasMore = false;
            rootContainer.setBackgroundResource(R.color.white_low);
        } else {
            rootContainer.setBackgroundResource(R.color.white);
        }
        // Hides the empty view before the request, so it appears only when page 1 comes back null.
        if (superSrv != null){
            superSrv.getEmptyView().setVisibility(View.GONE);
        }
        showProgressDialog("");
        // Page 1 is fetched from the network even when cached rows were shown, so the cache only
        // fills the screen while waiting.
        loadData();
    }

    @Override
    public void onRefresh() {
        // Refresh does nothing unless an access token is stored in preferences.
        if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))){
            return;
        }
        pageNum = 1;
        isHasMore = true;
        loadData();
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The more-progress indicator is hidden at once. loadData then requests the pageNum that
        // the previous page already advanced.
        superSrv.hideMoreProgress();
        if (isHasMore){
            loadData();
        }
    }

    private void loadData() {
        // Cancels any earlier list or delete request, so only one reply updates the adapter.
        unsubscribe();
        subscription = Network.getTravelGuideApi().getTravelGuideList(RequestUtil.getRequestParamsPage(mainGroup, "" + pageNum))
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
                        superSrv.setRefreshing(false);
                        unsubscribe();
                        // Opens the network error screen unless one is already on the stack and
                        // visible, so repeated failures do not stack several copies.
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200) {
                            dataList = baseModel.getList();
                            // A null list on page 1 becomes an empty list, so the adapter still
                            // receives page 1, and the empty view is shown. On later pages a null
                            // list is passed through unchanged.
                            if (dataList == null && pageNum == 1){
                                adapter.addData(pageNum, new ArrayList<TravelGuideModel>());
                                superSrv.getEmptyView().setVisibility(View.VISIBLE);
                            } else {
                                adapter.addData(pageNum, dataList);
                            }
                            // Only page 1 is cached and changes the background: white_low when it
                            // has rows, white when it is empty.
                            if (pageNum == 1){
                                PreferencesUtils.putString(BaseApplication.getInstance(), "cache_travel_guide_list", new Gson().toJson(baseModel));
                                if(dataList != null && dataList.size() >0){
                                    rootContainer.setBackgroundResource(R.color.white_low);
                                } else {
                                    rootContainer.setBackgroundResource(R.color.white);
                                }
                            }
                            // Example: page 1 returns with hasMore true, so pageNum becomes 2 and
                            // the next onMoreAsked requests page 2. A missing pagination object
                            // counts as no more pages.
                            if (baseModel.getPagination() != null && baseModel.getPagination().isHasMore()) {
                                isHasMore = true;
                                pageNum++;
                            } else {
                                isHasMore = false;
                            }
                        } else {
                            // Falls back to the generic server error text when the reply carries
                            // no message.
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * 根据ids删除游记
     *
     * @param travelGuideIds
     */
    public void deleteTravelGuide(String travelGuideIds) {
        // Also cancels any list load in progress, because both requests share the subscription
        // field.
        unsubscribe();
        showProgressDialog(getString(R.string.requesting));
        subscription = Network.getTravelGuideApi().deleteTravelGuide(RequestUtil.getDeleteTravelGuideByIds(mainGroup, travelGuideIds))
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
                        unsubscribe();
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                        }
                        // On failure while still on page 1, the adapter is set on the recycler
                        // view again.
                        if (pageNum == 1){
                            superSrv.setAdapter(adapter);
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200) {
                            ToastUtils.showToast(mainGroup, baseModel.getMessage());
                            // A successful delete reloads from page 1. isHasMore keeps its current
                            // value until that reply arrives.
                            pageNum = 1;
                            loadData();
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }
}
