/*
 * Shows a list of stamps in one of two modes chosen by type: 0 shows local drafts read from
 * StampCacheUtil, and 1 pages the signed-in user's stamps from the server. In mode 1, setData
 * shows any cached list at once and then calls loadData for the current page. Both list and delete
 * requests go to one shared observer, so isDeleteRequest tells onNext which kind of reply it
 * holds, while pageNum and isHasMore track paging. A delete goes to the server when the stamp has
 * a gallery id; otherwise the local draft is removed and the drafts are shown again.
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
 * The Class StampListItemFm.
 */
@Deprecated
public class StampListItemFm extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private SuperRecyclerView superRv;
    private StampListAdapter adapter;
    /**
     * Next page to request; starts at 1 and moves forward only when a reply's pagination reports
     * more.
     */
    private int pageNum = 1;
    /**
     * Gates onMoreAsked so no request is made once the last page has arrived.
     */
    private boolean isHasMore = true;
    private List<StampModel> dataList = new ArrayList<>();
    public int type;
    /** True while the pending request on the shared observer is a delete. */
    private boolean isDeleteRequest;
    /**
     * Only 0 and 1 have a branch in setData; any other value loads nothing.
     */
    public static StampListItemFm newInstance(int type) {
        StampListItemFm frag = new StampListItemFm();
        frag.type = type;
        return frag;
    }

    @Override
    protected int initLayoutId() {
        return R.layout.only_super_recycler;
    }

    @Override
    protected void initView(View view) {
        superRv = (SuperRecyclerView) view.findViewById(R.id.show_stamp_list_srv);
        superRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        adapter = new StampListAdapter(mainGroup, this, dataList, type);
        superRv.setAdapter(adapter);
    }

    @Override
    protected void initEvent(View view) {
        // Only the server list pages, so the load-more listener is attached only in mode 1.
        if (type == 1) {
            superRv.setOnMoreListener(this);
        }
        superRv.setRefreshListener(this);
        // Tapping the empty view retries: mode 1 reloads from page 1, any other mode rereads the
        // drafts.
        superRv.getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    refresh();
                } else {
                    getDraftData();
                }
            }
        });
    }

    @Override
    protected void setData() {

        switch (type) {
            case 0:
                getDraftData();
                break;
            case 1:
                // With no access token, only the empty adapter is attached and no request is sent.
                if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
                    superRv.setAdapter(adapter);
                } else {
                    // The cached list is shown before the request returns; isHasMore stays false
                    // until the reply's pagination sets it.
                    dataList = StampCacheUtil.getStampMyData();
                    if (dataList != null && dataList.size() > 0) {
                        superRv.setAdapter(adapter);
                        adapter.addData(pageNum, dataList);
                        isHasMore = false;
                    }
                    loadData();
                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting pageNum to 1 makes onNext treat the reply as a first page, which reattaches
        // the adapter and rewrites the cache.
        if (type == 1) {
            if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
                return;
            }
            pageNum = 1;
            isHasMore = true;
            loadData();

        } else {
            getDraftData();
        }
    }

    /**
     * Sets the type.
     *
     * @param type the new type
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The load-more spinner is hidden at once, so further loading shows no spinner.
        superRv.hideMoreProgress();
        if (type == 1) {
            if (isHasMore) {
                loadData();
            }
        }
    }

    public void refresh() {
        if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
            return;
        }
        pageNum = 1;
        isHasMore = true;
        loadData();
    }

    /**
     * 获取本地印花数据
     */
    public void getDraftData() {
        // Drafts are always shown as page 1; if initView has not yet created the adapter, nothing
        // is shown.
        List<StampModel> list = StampCacheUtil.getStampCache();
        if (adapter != null) {
            superRv.setAdapter(adapter);
            adapter.addData(1, list);
        }
    }

    public void loadData() {

        // Cancelling the pending request first means only one reply reaches the shared observer,
        // and clearing the flag marks that reply as a list.
        unsubscribe();
        isDeleteRequest = false;
        subscription = Network.getStampApi()
                .getMyStampList(
                        RequestUtil.getRequestParamsPageByUserId(mainGroup,
                                PreferencesUtils.getString(mainGroup, "access_token",""),
                                pageNum + ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * 删除印花
     */
    public void deleteStamp(StampModel item) {
        // A gallery id that is non-empty and not "0" means the stamp is on the server; otherwise
        // the local id removes a draft. A null item, or one with neither id, does nothing.
        if (item != null) {
            if (!StringUtils.isEmpty(item.getPhotoGalleryId())
                    && !"0".equals(item.getPhotoGalleryId())) {
                deleteStamp(item.getPhotoGalleryId());
            } else {
                if (!StringUtils.isEmpty(item.getLocalStampId())) {
                    StampCacheUtil.removeStampCache(item.getLocalStampId());
                    getDraftData();
                }
            }
        }

    }

    public void deleteStamp(String id) {
        // The dialog is closed by the observer's onCompleted or onError.
        showProgressDialog(getString(R.string.requesting));
        unsubscribe();
        isDeleteRequest = true;
        subscription = Network.getStampApi()
                .delStampById(RequestUtil.delStampById(mainGroup, id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * The observer.
     */
    Observer<BaseModel> observer = new Observer<BaseModel>() {

        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            superRv.setRefreshing(false);
            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
        }

        @Override
        public void onNext(BaseModel t) {

            if (t.getCode() == 200) {
                // A reply with neither data nor list to a delete shows its message and reloads
                // from the first page.
                if (isDeleteRequest && t.getData() == null && t.getList() == null) {
                    ToastUtils.showToast(mainGroup, t.getMessage());
                    pageNum = 1;
                    isHasMore = true;
                    loadData();
                    return;
                }

                if (pageNum == 1) {
                    superRv.setAdapter(adapter);
                }
                dataList = t.getList();
                adapter.addData(pageNum, dataList);

                if(pageNum == 1){
                    // Only a first-page reply is stored, serialized whole as JSON.
                    PreferencesUtils.putString(BaseApplication.getInstance(),"ceche_stamp_my_data",new Gson().toJson(t));
                }
                if (t.getPagination() != null && t.getPagination().isHasMore()) {
                    pageNum++;
                    isHasMore = true;
                } else {
                    isHasMore = false;
                }

            } else {

                // Any code other than 200 shows the server's message, or the generic server error
                // text when that message is empty.
                ToastUtils.showToast(
                        mainGroup,
                        StringUtils.isEmpty(t.getMessage()) ? getString(R.string.server_error)
                                : t.getMessage());
            }
        }

    };

}
