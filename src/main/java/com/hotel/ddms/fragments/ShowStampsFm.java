/*
 * Shows a paged list of stamps and loads each page from the stamp API with the fixed argument "2"
 * and the current page number. setData hides the empty view, shows a progress dialog and requests
 * the first page. A swipe refresh starts again from page 1, and reaching the end of the list
 * requests the next page while isHasMore holds. One shared observer handles every response on the
 * main thread: it hands the page to the adapter, caches the raw response in preferences, and
 * advances pageNum only when the server's pagination reports more. pageNum and isHasMore are the
 * state that the listeners and the observer share.
 */
package com.hotel.ddms.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.Gson;
import com.hotel.ddms.BaseApplication;
import com.hotel.ddms.R;
import com.hotel.ddms.adapters.AllStampAdapter;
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

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShowStampsFm extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private SuperRecyclerView superRv;
    private AllStampAdapter adapter;
    private int pageNum = 1;
    private ArrayList<StampModel> dataList;
    private boolean isHasMore = true;

    @Override
    protected void initView(View view) {
        setTitle(view.findViewById(R.id.title_tv),getString(R.string.all_stamps));
        superRv = ((SuperRecyclerView) view.findViewById(R.id.show_stamps_srv));
        // dataList has no initializer, so unless a response has already replaced it the adapter is
        // built with null; pages reach the adapter later through addData.
        adapter = new AllStampAdapter(mainGroup, dataList);
        superRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        superRv.setAdapter(adapter);
    }


    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        superRv.setRefreshListener(this);
        superRv.setOnMoreListener(this);
    }

    @Override
    protected void setData() {
        if (superRv != null) {
            // The empty view is hidden before each initial load, so it shows again only if page 1
            // comes back empty.
            superRv.getEmptyView().setVisibility(View.GONE);
        }
        showProgressDialog("");
        loadData();
    }

    @Override
    protected int initLayoutId() {
        return R.layout.show_stamp_type_address;
    }

    @Override
    public void onRefresh() {
        // With pageNum back at 1, the next response goes to addData as page 1 and the empty-view
        // check applies again.
        pageNum = 1;
        isHasMore = true;
        loadData();
    }


    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The more-spinner is hidden first so it doesn't stay visible once isHasMore is false and
        // nothing is requested.
        superRv.hideMoreProgress();
        if (isHasMore) {
            loadData();
        }

    }

    /**
     * Shared by every loadData call, so pageNum is read when the response arrives, not when the
     * request was made.
     */
    Observer<BaseModel> observer = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            // A network error screen is added only when none is on the stack or the stacked one is
            // hidden, so repeated failures don't stack copies.
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                    || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
            }
            if (pageNum == 1) {
                // On a first-page failure the adapter is set again so the list redraws with
                // whatever data it holds.
                superRv.setAdapter(adapter);
            }

        }

        @Override
        public void onNext(BaseModel baseModel) {

            if (baseModel.getCode() == 200) {
                // dataList holds only this page; the pages build up inside the adapter, not in
                // this field.
                dataList = baseModel.getList();
                // Every successful page overwrites "stamp_category_list", so the key holds the
                // last page read rather than page 1.
                PreferencesUtils.putString(BaseApplication.getInstance(), "stamp_category_list", new Gson().toJson(baseModel));
                if (dataList != null && dataList.size() > 0) {
                    adapter.addData(pageNum, dataList);
                }
                if (pageNum == 1) {
                    if (dataList == null || dataList.size() == 0) {
                        superRv.getEmptyView().setVisibility(View.VISIBLE);
                    }
                }
                // Example: page 1 reports hasMore, so pageNum becomes 2 and the next scroll
                // requests "2"; if page 2 has no pagination or hasMore is false, isHasMore turns
                // false and onMoreAsked stops requesting.
                if (baseModel.getPagination() != null && baseModel.getPagination().isHasMore()) {
                    isHasMore = true;
                    pageNum++;
                } else {
                    isHasMore = false;
                }
            } else {
                // On a non-200 code pageNum and isHasMore stay unchanged, so the next request asks
                // for the same page again.
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
            }
        }
    };

    private void loadData() {
        // Cancelling the previous subscription first keeps only one page request in flight, so
        // responses can't arrive out of order.
        unsubscribe();
        subscription = Network.getStampApi()
                .getHomeStampList(RequestUtil.getRocommundStamps(mainGroup, "2", pageNum + ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
