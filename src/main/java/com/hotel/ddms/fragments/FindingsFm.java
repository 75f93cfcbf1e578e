/*
 * Shows the discovery tab's list of activity types, recommended stamps and banner activities,
 * together with a search entry. The cached copies are put into the adapter first, and then setData
 * starts three network loads that run side by side. Each load, when it succeeds, replaces a field,
 * stores the response as JSON in preferences and hands the list to the adapter. When activity
 * types load successfully, a fourth load of all activities is chained, and it sets the
 * isOnlyActivity flag that getActivityState relies on. Pull-to-refresh and getActivityState both
 * call unsubscribe first, so responses still in flight are dropped before new requests start.
 */
package com.hotel.ddms.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.hotel.ddms.BaseApplication;
import com.hotel.ddms.R;
import com.hotel.ddms.adapters.StampListFindingAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.ActivityModel;
import com.hotel.ddms.models.AllActivityModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.utils.BaiduTongJiUtil;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 首页发现Fm
 */
public class FindingsFm extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private RelativeLayout searchRl;
    private SuperRecyclerView superRv;
    private StampListFindingAdapter adapter;
    /**
     * This field and the two below are reassigned by the cache and network loads, so after that
     * they no longer hold the lists passed to the adapter's constructor; new data reaches the
     * adapter only through its add methods.
     */
    private List<StampCategoryModel> typeDataList = new ArrayList<>();
    private List<StampModel> dataList = new ArrayList<>();
    private List<ActivityModel> bannerData = new ArrayList<>();
    /**
     * Null until the all-activity load succeeds, and read by getAllActivityListData to pick a
     * fallback activity.
     */
    private AllActivityModel allActivityDataList;
    /**
     * Set to true when the all-activity response holds a single activity, and reset to false only
     * in getAllActivityListData; when neither case of getAllActivityData matches, a later load
     * leaves the old value in place.
     */
    private boolean isOnlyActivity;
    /**
     * The activity whose state request is pending; its id and title are copied onto the state
     * response, which arrives without them.
     */
    private ActivityModel activityModel;
    /**
     * The loads run side by side, so each is kept here until unsubscribe drops them all.
     */
    private final CompositeSubscription loadSubscriptions = new CompositeSubscription();

    @Override
    protected int initLayoutId() {
        return R.layout.findings;
    }

    @Override
    protected void initView(View rootView) {
        searchRl = (RelativeLayout) rootView.findViewById(R.id.search_rl);
        superRv = (SuperRecyclerView) rootView.findViewById(R.id.show_stamp_list_srv);
        // Gives a vertical list laid out in the host activity's context.
        superRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        adapter = new StampListFindingAdapter(mainGroup, this, dataList, typeDataList, bannerData);
        superRv.setAdapter(adapter);
        // These three calls need the adapter built above, because each pushes cached data straight
        // into it.
        initActivityTypeData();//页面获取缓存Activity类型数据
        initBannerData();
        initRecommendStampData();
    }

    @Override
    protected void initEvent(View rootView) {
        searchRl.setOnClickListener(this);
        superRv.setRefreshListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_rl) {
            //百度统计 点击搜索
            BaiduTongJiUtil.baiduEventTJ(mainGroup, BaiduTongJiUtil
                    .FIND_SEARCH, mainGroup.getString(R.string.baidu_event_tj_come_to_search));
            mainGroup.addFragment(new SearchFm());
        }
    }

    @Override
    protected void setData() {
        // Every load's completion callback cancels this dialog, so the first load to finish closes
        // it while the others may still be running.
        showProgressDialog("");
        loadData();
    }

    /**
     * 初始化Activity类型数据
     */
    private void initActivityTypeData() {
        // The cache may return null or an empty list, as on a first launch; in either case the
        // adapter is left alone.
        typeDataList = StampCacheUtil.getTagTypeCache();
        if (typeDataList != null && typeDataList.size() > 0) {
            adapter.addActivityType(typeDataList);
        }
    }

    /**
     * 初始化Banner数据
     */
    private void initBannerData() {
        bannerData = StampCacheUtil.getBannerCache();
        if (bannerData != null && bannerData.size() > 0) {
            adapter.addBannerActivity(bannerData);
        }
    }

    /**
     * 获取缓存的首页推荐印记数据
     */
    private void initRecommendStampData() {
        dataList = StampCacheUtil.getCategoryStampCache();
        if (dataList != null && dataList.size() > 0) {
            // The cached stamps appear before the network list arrives; a successful load later
            // calls addData with the same first argument.
            adapter.addData(1, dataList);
        }
    }

    /**
     * 获取活动分类、推荐印记列表和Banner活动列表
     */
    private void loadData() {
        //获取活动分类
        loadSubscriptions.add(Network.getActivityApi().getActivityTypeOfFind(RequestUtil
                .getActivityTypeOfFind(mainGroup, "3")).subscribeOn(Schedulers
                .io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>
                () {
            @Override
            public void onCompleted() {
                // Each of the three loads ends in either onCompleted or onError, and both paths
                // cancel the progress dialog.
                cancelProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                cancelProgressDialog();
                // Only this load's error path stops the pull-to-refresh spinner.
                superRv.setRefreshing(false);
                // Before pushing a network-error page, the stack is checked for an NetWorkErrorFm
                // that is already visible, so loads failing at the same time do not each open one.
                if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) ==
                        null || !AppFragmentManager.getAppManager().getStrackFragment
                        (NetWorkErrorFm.class).isVisible())
                    mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(),
                            Integer.valueOf(1)});
            }

            @Override
            public void onNext(BaseModel model) {
                if (model.getCode() == 200) {
                    typeDataList = model.getList();
                    // The all-activity request is started only when at least one type comes back,
                    // so an empty type list leaves allActivityDataList and isOnlyActivity as they
                    // were.
                    if (typeDataList != null && typeDataList.size() > 0 && adapter != null) {
                        adapter.addActivityType(typeDataList);
                        //缓存
                        PreferencesUtils.putString(mainGroup, "classification",
                                new Gson().toJson(model));
                        //获取所有的Activity
                        getAllActivityData();
                        adapter.showTipView();
                    }
                } else {
                    // A non-200 code shows the server's message, or the generic server-error text
                    // when that message is empty.
                    ToastUtils.showToast(mainGroup, StringUtils.isEmpty(model.getMessage())
                            ? getString(R.string.server_error) : model.getMessage());
                }
            }
        }));
        //推荐印记列表
        loadSubscriptions.add(Network.getStampApi().getHomeStampList(RequestUtil.getRocommundStamps
                (mainGroup, "1", "1")).subscribeOn(Schedulers
                .io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer
                <BaseModel>() {
            @Override
            public void onCompleted() {
                cancelProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                cancelProgressDialog();
                if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) ==
                        null || !AppFragmentManager.getAppManager().getStrackFragment
                        (NetWorkErrorFm.class).isVisible())
                    mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(),
                            Integer.valueOf(1)});
            }

            @Override
            public void onNext(BaseModel baseModel) {
                if (baseModel.getCode() == 200) {
                    dataList = baseModel.getList();
                    //缓存分类印记数据
                    PreferencesUtils.putString(BaseApplication.getInstance(), "stamp_category_list",
                            new Gson().toJson(baseModel));
                    if (dataList != null && dataList.size() > 0) {
                        adapter.addData(1, dataList);
                    }
                } else {
                    ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ?
                            getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }));
        //获取首页Banner活动列表
        loadSubscriptions.add(Network.getActivityApi().getBannerActivity(RequestUtil.getBannerStamps
                (mainGroup, "1")).subscribeOn(Schedulers.io()).observeOn
                (AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {
                cancelProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                // Refreshes the adapter so that whatever cached banners it already holds are shown
                // after a failure.
                adapter.notifyDataSetChanged();
                cancelProgressDialog();
                if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) ==
                        null || !AppFragmentManager.getAppManager().getStrackFragment
                        (NetWorkErrorFm.class).isVisible())
                    mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(),
                            Integer.valueOf(1)});
            }

            @Override
            public void onNext(BaseModel baseModel) {
                if (baseModel.getCode() == 200) {
                    bannerData = baseModel.getList();
                    PreferencesUtils.putString(BaseApplication.getInstance(), "finding_banner_cache",
                            new Gson().toJson(baseModel));
                    // An empty or null banner list hides the banner area instead of showing a
                    // blank one.
                    if (bannerData != null && bannerData.size() > 0) {
                        if (adapter != null)
                            adapter.addBannerActivity(bannerData);
                    } else
                        adapter.hideBanner();//当获取不到图片资源时对Banner进行处理
                } else {
                    ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ?
                            getString(R.string.server_error) : baseModel.getMessage());
                }
            }
        }));
    }

    /**
     * 获取所有活动列表
     */
    private void getAllActivityData() {
        // Added to the same composite as the three parallel loads, so a refresh or
        // getActivityState also cancels it while it is in flight.
        loadSubscriptions.add(Network.getActivityApi().getAllActivity(RequestUtil.getRequestParams
                (mainGroup)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers
                .mainThread()).subscribe(new Observer<BaseModel>() {
            @Override
            public void onCompleted() {
                cancelProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                if (superRv != null)
                    superRv.cancelLongPress();
                cancelProgressDialog();
                if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) ==
                        null || !AppFragmentManager.getAppManager().getStrackFragment
                        (NetWorkErrorFm.class).isVisible())
                    mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(),
                            Integer.valueOf(1)});
            }

            @Override
            public void onNext(BaseModel model) {
                cancelProgressDialog();
                if (model.getCode() == 200) {
                    // For example, one ended and no ongoing activity sets the flag, and so do no
                    // ended and exactly one ongoing; one ended plus one ongoing, or two ended,
                    // fall through both branches and leave the flag unchanged.
                    allActivityDataList = (AllActivityModel) model.getData();
                    if (allActivityDataList.getAlreadyOverActivityList() != null
                            && allActivityDataList.getAlreadyOverActivityList().size() == 1) {//判断是否只含有一个已结束活动
                        if (allActivityDataList.getNotOverActivityList() == null || allActivityDataList.getNotOverActivityList().size() == 0)
                            isOnlyActivity = true;
                    } else if ((allActivityDataList.getAlreadyOverActivityList() == null || allActivityDataList.getAlreadyOverActivityList().size() == 0)
                            && (allActivityDataList.getNotOverActivityList() == null || allActivityDataList.getNotOverActivityList().size() == 1)) {//判断是否只含有一个未结束活动
                        isOnlyActivity = true;
                    }
                } else {
                    ToastUtils.showToast(mainGroup, StringUtils.isEmpty(model.getMessage()) ?
                            getString(R.string.server_error) : model.getMessage());
                }
            }
        }));
    }

    public boolean isOnlyActivity() {
        // Returns the flag computed by the latest successful all-activity load.
        return isOnlyActivity;
    }

    @Override
    protected void unsubscribe() {
        super.unsubscribe();
        // CompositeSubscription.clear unsubscribes every held load but keeps the composite usable,
        // which loadData needs so it can add new loads right after.
        loadSubscriptions.clear();
    }

    @Override
    public void onRefresh() {
        // In-flight loads are cancelled before the reload, so a late response from the previous
        // round cannot overwrite newer data.
        unsubscribe();
        loadData();
    }

    /**
     * 获取活动状态并跳转到活动详情
     */
    public void getActivityState(ActivityModel activityModel) {
        // When no model is given but only one activity exists, the method calls itself with that
        // activity; afterwards the null check below ends this outer call. If no activity can be
        // found, getAllActivityListData clears the flag, so the inner call returns at once.
        if (activityModel == null && isOnlyActivity)
            getActivityState(getAllActivityListData());
        if (activityModel == null)
            return;
        this.activityModel = activityModel;
        // Cancels the discovery loads and the base subscription before reusing the inherited
        // subscription field, so a pending refresh can no longer update the list under the detail
        // page.
        unsubscribe();
        subscription = Network.getActivityApi().getActivityState(RequestUtil.getActivityState
                (mainGroup, activityModel.getActivityId())).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<BaseModel>() {
                    @Override
                    public void onCompleted() {
                        cancelProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelProgressDialog();
                        if (AppFragmentManager.getAppManager().getStrackFragment
                                (NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager
                                ().getStrackFragment(NetWorkErrorFm.class).isVisible())
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage()
                                    , Integer.valueOf(1)});
                    }

                    @Override
                    public void onNext(BaseModel model) {
                        cancelProgressDialog();
                        if (model.getCode() == 200) {
                            // Both the response data and the stored request model must be present;
                            // otherwise a 200 response opens nothing.
                            if (model.getData() != null && FindingsFm.this.activityModel != null) {
                                ActivityModel activityModel = (ActivityModel) model.getData();
                                // The state response carries no id or title, so both are copied
                                // from the model that was requested before the detail page opens.
                                activityModel.setActivityId(FindingsFm.this.activityModel
                                        .getActivityId());//ID数据，系统不会赋值
                                activityModel.setTitle(FindingsFm.this.activityModel.getTitle());
                                mainGroup.addFragment(new ActivityInfoShowWebFm(), activityModel);//跳转到活动详情
                            }
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(model.getMessage())
                                    ? getString(R.string.server_error) : model.getMessage());
                        }
                    }
                });
    }

    /**
     * 获取任意一个活动
     */
    private ActivityModel getAllActivityListData() {
        // Prefers the first ongoing activity and falls back to the first ended one. With both
        // lists empty, or before any all-activity load has succeeded, it returns null and clears
        // isOnlyActivity.
        if (allActivityDataList != null) {
            if (allActivityDataList.getNotOverActivityList() != null && allActivityDataList
                    .getNotOverActivityList().size() > 0)
                return allActivityDataList.getNotOverActivityList().get(0);
            else if (allActivityDataList.getAlreadyOverActivityList() != null && allActivityDataList.getAlreadyOverActivityList().size() > 0)
                return allActivityDataList.getAlreadyOverActivityList().get(0);
        }
        isOnlyActivity = false;
        return null;
    }
}
