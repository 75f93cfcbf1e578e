/*
 * Shows the signed-in user's own posted stamps as a paged list, with pull-to-refresh, load-more
 * and delete. setData first shows any cached first page, then calls loadMyStampData. Each list or
 * delete request replaces the previous subscription and reports to the one shared observer. That
 * observer fills the adapter, caches page 1, advances paging, and after a delete reloads from page
 * 1, updates the count on MineFm and scrolls back. A scroll listener records the top row's
 * position and offset so that scroll-back has a place to return to.
 */
package com.hotel.ddms.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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

public class MySendStampsFm extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnMoreListener, View.OnClickListener {
    /**
     * Reassigned from the cache in setData and from each list reply; loadMyStampData clears it
     * when no access token is stored.
     */
    public List<StampModel> myStampDataList = new ArrayList<>();
    private SuperRecyclerView superSrv;
    public StampListAdapter myStampAdapter;
    /**
     * Page number sent with the next list request. It starts at 1, is reset to 1 by refresh and
     * after a delete, and is incremented only after a reply that reports more pages.
     */
    private int pageNum = 1;
    private boolean isHasMore = true;//是否有下一页
    /**
     * Pixel top and adapter position of the first visible row, recorded on each scroll state
     * change and used to restore the scroll after a delete.
     */
    private int lastOffset;
    private int lastPosition;
    /** True while the pending request on the shared observer is a delete. */
    private boolean isDeleteRequest;

    @Override
    protected int initLayoutId() {
        return R.layout.my_send_stamps;
    }

    @Override
    protected void initView(View view) {
        superSrv = view.findViewById(R.id.show_stamp_list_srv);
        TextView titleTv = view.findViewById(R.id.title_tv);
        setTitle(titleTv, getString(R.string.my_send_stamps));
        //设置LayoutManager
        superSrv.setLayoutManager(new LinearLayoutManager(mainGroup));
        myStampAdapter = new StampListAdapter(mainGroup, this, myStampDataList, 1);
        superSrv.setAdapter(myStampAdapter);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(this);
        superSrv.setOnMoreListener(this);
        superSrv.setRefreshListener(this);
        superSrv.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (null != recyclerView.getLayoutManager()) {
                    getPositionAndOffset();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back:
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                getActivity().finish();
                break;
        }

    }

    @Override
    protected void setData() {
        // Shows the cached first page before the network reply arrives. isHasMore is cleared so
        // that load-more sends nothing until a live reply sets paging again.
        if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "ceche_stamp_my_data"))) {
            myStampDataList = StampCacheUtil.getStampMyData();
            if (myStampDataList != null && myStampDataList.size() > 0) {
                superSrv.setAdapter(myStampAdapter);
                myStampAdapter.addData(1, myStampDataList);
                isHasMore = false;
            }
        }
        if (superSrv != null) {
            superSrv.getEmptyView().setVisibility(View.GONE);
        }
        showProgressDialog(getString(R.string.loading));
        loadMyStampData();
    }

    @Override
    public void onRefresh() {
        if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token"))) {
            return;
        }
        // Refresh restarts paging from page 1; with no access token it does nothing.
        pageNum = 1;
        isHasMore = true;
        loadMyStampData();
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The more-progress indicator is hidden at once. A request is made only while the last
        // reply reported further pages, so scrolling past the last page sends nothing.
        superSrv.hideMoreProgress();
        if (isHasMore) {
            loadMyStampData();
        }
    }

    /**
     * 获取我的贴子列表
     */
    public void loadMyStampData() {
        // Without an access token the list is shown empty and the dialog closed instead of sending
        // a request.
        if (StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "access_token", ""))) {
            myStampDataList.clear();
            superSrv.setAdapter(myStampAdapter);
            myStampAdapter.addData(1, new ArrayList<>());
            cancelProgressDialog();
            return;
        }
        // Any request still in flight is dropped first, because list and delete replies share one
        // observer and isDeleteRequest must describe the current request.
        unsubscribe();
        isDeleteRequest = false;
        // The page is sent as a string, for example "2" when pageNum is 2.
        subscription = Network.getStampApi().getMyStampList(RequestUtil.getRequestParamsPageByUserId(mainGroup, PreferencesUtils.getString(mainGroup, "access_token", ""), pageNum + ""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * 删除贴子
     */
    public void deleteStamp(String album_id) {
        showProgressDialog(getString(R.string.requesting));
        unsubscribe();
        isDeleteRequest = true;
        subscription = Network.getStampApi().delStampById(RequestUtil.delStampById(mainGroup, album_id))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /***删除贴子成功  更新我的 里面信息**/
    private void updataMineFmNumbers(){
        // The stamp count is refreshed only when MineFm is in the fragment stack.
        MineFm mineFm= (MineFm) AppFragmentManager.getAppManager().getStrackFragment(MineFm.class);
        if(mineFm!=null){
            mineFm.setStampNumsModel();
        }
    }
    /**
     * Shared by list and delete requests; onNext tells them apart through isDeleteRequest and the
     * reply's contents.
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
            superSrv.setRefreshing(false);
            unsubscribe();
            // An error screen is added unless one is already registered and visible. Type 1 makes
            // NetWorkErrorFm hide its title spacer.
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);//1不是主页面
            }
        }

        @Override
        public void onNext(BaseModel dataModel) {
            cancelProgressDialog();
            if (dataModel.getCode() == 200) {
                // A 200 reply with neither data nor list to a delete request is the delete reply. It
                // reloads from page 1, updates the count on the mine screen and jumps back to the saved row.
                if (isDeleteRequest && dataModel.getData() == null && dataModel.getList() == null) {
                    ToastUtils.showToast(mainGroup, dataModel.getMessage());
                    pageNum = 1;
                    // loadMyStampData clears isDeleteRequest, so the reload's reply is handled as
                    // a list reply.
                    loadMyStampData();
                    updataMineFmNumbers();

                    // This scroll runs right after the reload is started, not after its reply
                    // arrives.
                    if (superSrv.getRecyclerView().getLayoutManager() != null && lastPosition >= 0) {
                        ((LinearLayoutManager) superSrv.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(lastPosition, lastOffset);
                    }
                    return;
                }
                myStampDataList = dataModel.getList();
                // A null list on page 1 means no stamps: the adapter gets an empty list and the
                // empty view is shown.
                if (myStampDataList == null && pageNum == 1) {
                    myStampAdapter.addData(pageNum, new ArrayList<StampModel>());
                    superSrv.getEmptyView().setVisibility(View.VISIBLE);
                } else {
                    myStampAdapter.addData(pageNum, myStampDataList);
                }
                // Only page 1 is cached, as the whole reply in JSON under the key that setData
                // reads.
                if (pageNum == 1) {
                    //放入缓存
                    PreferencesUtils.putString(BaseApplication.getInstance(), "ceche_stamp_my_data", new Gson().toJson(dataModel));
                }
                // pageNum then names the next page to fetch. For example, a page-1 reply with more
                // pages leaves pageNum at 2 for the next onMoreAsked.
                if (dataModel.getPagination() != null && dataModel.getPagination().isHasMore()) {
                    isHasMore = true;
                    pageNum = pageNum + 1;
                } else {
                    isHasMore = false;
                }
            } else {
                // The server's message is used when present, otherwise the generic server error
                // text.
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(dataModel.getMessage()) ? getString(R.string.server_error) : dataModel.getMessage());
            }
        }
    };

    /**
     * 获取当前item的位置和坐标i
     */
    private void getPositionAndOffset() {
        // getChildAt(0) is the topmost attached row. On an empty list it is null and the previous
        // values stay.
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
