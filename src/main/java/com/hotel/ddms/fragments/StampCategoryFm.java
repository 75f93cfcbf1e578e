/*
 * Lets the user pick stamp categories and activities, then passes the picks to the StampEditFm
 * found on the app's fragment stack. The caller supplies the earlier selections, and optionally an
 * activity id, through setData(args). setData() first fills the list from cached data and marks
 * the earlier picks, then loadData starts two requests at once: a category list and an activity
 * list. Each response is marked against the earlier selection again before it reaches the adapter,
 * and it is cached in preferences. submit reads both lists back from the adapter, because that is
 * where the user's toggles land, and needs at least one category.
 */
package com.hotel.ddms.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hotel.ddms.BaseApplication;
import com.hotel.ddms.R;
import com.hotel.ddms.adapters.CategoryAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.ActivityModel;
import com.hotel.ddms.models.StampCategoryModel;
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

public class StampCategoryFm extends BaseFragment implements View.OnClickListener, OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private SuperRecyclerView superRv;
    /**
     * Both lists start empty rather than null because the adapter is built from them in initView.
     */
    private List<StampCategoryModel> dataList = new ArrayList<>();
    private List<ActivityModel> activityDataList = new ArrayList<>();
    private CategoryAdapter adapter;
    private int pageNum = 1;
    private boolean isHasMore = true;
    private List<StampCategoryModel> selectedDataList;
    private List<ActivityModel> selectedActivityDataList;
    private String activityId;

    @Override
    protected void initView(View view) {
        setTitleText((TextView) view.findViewById(R.id.title_tv), getString(R.string.stamp_category));
        superRv = ((SuperRecyclerView) view.findViewById(R.id.super_srv));
        superRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        adapter = new CategoryAdapter(mainGroup, this, dataList, activityDataList);
        superRv.setAdapter(adapter);
    }


    @Override
    protected int initLayoutId() {
        return R.layout.select_category;
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.submit_btn).setOnClickListener(this);
        superRv.setOnMoreListener(this);
        superRv.setRefreshListener(this);
    }

    @Override
    protected void setData() {
        // Cached categories show at once, and isHasMore is set to false so scrolling doesn't page;
        // loadData below still fetches fresh data.
        dataList = StampCacheUtil.getStampCategoryCacheUnMain();
        if (dataList != null && dataList.size() > 0) {
            // Earlier picks must be marked before addData so the adapter receives the selected
            // flags.
            setSelectedDataListToDataList();
            adapter.addData(pageNum, dataList);
            isHasMore = false;
        }
        activityDataList = StampCacheUtil.getActivityCache();
        if (activityDataList != null && activityDataList.size() > 0) {
            setSelectedActivityDataListToActivityDataList();
            adapter.addActivityData(activityDataList);
        }
        // One progress dialog covers both requests; whichever finishes first closes it.
        showProgressDialog("");
        loadData();
    }

    @Override
    public void setData(Object... args) {
        super.setData(args);
        // args[0] and args[1] are required and are cast straight to lists; a shorter array or
        // another type throws. args[2] is optional and is kept only when it is non-null and not
        // empty text.
        selectedDataList = (ArrayList<StampCategoryModel>) args[0];
        selectedActivityDataList = (ArrayList<ActivityModel>) args[1];
        if (args.length > 2 && args[2] != null && !StringUtils.isEmpty(args[2].toString())) {
            activityId = args[2].toString();
        }


    }

    @Override
    public void onMoreAsked(int i, int i1, int i2) {
        // The spinner is hidden before the check so it doesn't remain when there are no more
        // pages.
        superRv.hideMoreProgress();
        if (isHasMore) {
            loadData();
        }
    }

    @Override
    public void onRefresh() {
        // The category request in loadData sends a fixed 1, not pageNum; pageNum only controls how
        // addData receives the data and whether the response is cached. Responses are delivered on
        // the main thread, so isHasMore is already true again before any handler runs.
        pageNum = 1;
        loadData();
        isHasMore = true;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                submit();
                break;
        }
    }

    public void loadData() {
        // The second assignment below leaves subscription holding the activity request, so that is
        // the one a later unsubscribe cancels.
        unsubscribe();
        subscription = Network.getStampApi()
                .getStampCategoryList(RequestUtil.getStampCategory(mainGroup, 1))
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
                        // Stops the swipe-refresh spinner, which would otherwise keep spinning
                        // after a failed refresh.
                        superRv.setRefreshing(false);
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }

                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        if (baseModel.getCode() == 200) {
                            // A null list leaves pageNum, isHasMore and the cache untouched.
                            if (baseModel.getList() == null) {
                                return;
                            }
                            dataList = baseModel.getList();
                            setSelectedDataListToDataList();
                            // Selections are marked again on every page because each response
                            // brings new model objects.
                            adapter.addData(pageNum, dataList);
                            if (pageNum == 1) {
                                // Only page 1 is written to "stamp_category_list_un_main", as the
                                // whole serialized response.
                                PreferencesUtils.putString(BaseApplication.getInstance(), "stamp_category_list_un_main", new Gson().toJson(baseModel));
                            }
                            // Example: on page 1 with hasMore, pageNum becomes 2; without
                            // pagination, isHasMore turns false and later onMoreAsked calls do
                            // nothing.
                            if (baseModel.getPagination() != null && baseModel.getPagination().isHasMore()) {
                                pageNum++;
                            } else {
                                isHasMore = false;
                            }
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }

                });
        subscription = Network.getStampApi()
                .getStampJoinActivity(RequestUtil.getRequestParams(mainGroup))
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
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                                || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }
                    }
                    @Override
                    public void onNext(BaseModel baseModel) {
                        // The dialog closes as soon as data arrives, not only in onCompleted.
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200) {
                            if (baseModel.getList() == null) {
                                return;
                            }
                            activityDataList = baseModel.getList();
                            // setDefaultActivity acts only when no earlier activity picks were
                            // passed in, and the restore step acts only when they were, so at most
                            // one of the two changes flags.
                            setDefaultActivity();
                            setSelectedActivityDataListToActivityDataList();
                            // The whole activity response is cached under "activity_list".
                            PreferencesUtils.putString(BaseApplication.getInstance(), "activity_list", new Gson().toJson(baseModel));
                            adapter.addActivityData(activityDataList);
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }

                });
    }

    /**
     * Marks each category whose id equals the id of any earlier pick. Flags are only set, never
     * cleared, and a null or empty selection changes nothing. Example: ids [a, b, c] with earlier
     * picks [b] flag only b.
     */
    public void setSelectedDataListToDataList() {
        if (selectedDataList != null && selectedDataList.size() > 0) {
            for (StampCategoryModel model : dataList) {
                for (StampCategoryModel selectModel : selectedDataList) {
                    if (model.getCategoryId().equals(selectModel.getCategoryId())) {
                        model.setSelected(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same matching as for categories, applied to activities by activity id.
     */
    public void setSelectedActivityDataListToActivityDataList() {
        if (selectedActivityDataList != null && selectedActivityDataList.size() > 0) {
            for (ActivityModel model : activityDataList) {
                for (ActivityModel selectModel : selectedActivityDataList) {
                    if (model.getActivityId().equals(selectModel.getActivityId())) {
                        model.setSelected(true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * With no earlier activity picks, a non-empty activityId selects only the matching activities;
     * otherwise every activity is selected. Example: activityId "7" over ids [5, 7] flags only 7,
     * while an empty id flags both.
     */
    private void setDefaultActivity() {
        if (selectedActivityDataList == null || selectedActivityDataList.size() == 0) {
            if (!StringUtils.isEmpty(activityId)) {
                for (ActivityModel model : activityDataList) {
                    if (model.getActivityId().equals(activityId)) {
                        model.setSelected(true);
                    }
                }
            } else {
                for (ActivityModel model : activityDataList) {
                    model.setSelected(true);
                }

            }
        }
    }

    /**
     * Activities are optional, while at least one selected category is needed to hand the picks
     * over.
     */
    public void submit() {
        List<ActivityModel> activitySelectList = new ArrayList<>();
        activityDataList = adapter.getActivityDataList();
        if (activityDataList != null && activityDataList.size() > 0) {
            for (ActivityModel model : activityDataList) {
                if (model.isSelected()) {
                    activitySelectList.add(model);
                }
            }
        }

        List<StampCategoryModel> dataSelectList = new ArrayList<>();
        dataList = adapter.getDataList();
        if (dataList != null && dataList.size() > 0) {
            for (StampCategoryModel model : dataList) {
                if (model.isSelected()) {
                    dataSelectList.add(model);
                }
            }
        } else {
            ToastUtils.showToast(mainGroup, getString(R.string.please_select_category));
        }

        if (dataSelectList.size() > 0) {
            // The picks go to StampEditFm, and this screen is popped only when that fragment is
            // found; otherwise the screen stays open with no message.
            StampEditFm stampEditFm = (StampEditFm) AppFragmentManager.getAppManager().getStrackFragment(StampEditFm.class);
            if (stampEditFm != null) {
                stampEditFm.updateStampCategory(dataSelectList, activitySelectList);
                getFragmentManager().popBackStackImmediate();
            }
        } else {
            ToastUtils.showToast(mainGroup, getString(R.string.please_select_category));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes this fragment from AppFragmentManager's stack record when it pauses.
        AppFragmentManager.getAppManager().removeFragment(StampCategoryFm.class);
    }
}
