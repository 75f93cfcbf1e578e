/*
 * Lists stamps for a category, or for an activity when one is given, filtered by city code, level
 * and an all/collected flag, with pull-to-refresh and load-more paging. pageNum, isHasMore and
 * cityCode are shared by the two loaders, refresh, load-more and the stamp observer, which
 * advances pageNum after each page. A city list used for filtering is shown from a preferences
 * cache keyed by category id, then refreshed from the network and cached again. The join-activity
 * button opens a multi-image picker, and the chosen paths, with WebP files rewritten to cache
 * files, go to StampEditActivity.
 */
package com.hotel.ddms.fragments;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.StampEditActivity;
import com.hotel.ddms.adapters.StampListByAddressAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.ActivityModel;
import com.hotel.ddms.models.MyCityListModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.huaerlala.cu.utils.FileUtils;
import com.huaerlala.cu.utils.ImageUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 切换 全部邮票与我的收藏（与分类结合）
 */
public class ShowStampByTypeWithAddressFm extends BaseFragment implements View.OnClickListener, OnMoreListener, SwipeRefreshLayout.OnRefreshListener {

    private SuperRecyclerView superRv;
    // 不带地址信息的列表
    private List<StampModel> dataList;
    private StampListByAddressAdapter adapter;
    /**
     * Its category id keys the city-list cache and the address request, so it must be supplied
     * through setData(Object...) before setData() runs.
     */
    private StampCategoryModel typeObj;
    // 地址列表
    private List<MyCityListModel> addressDataList = new ArrayList<>();
    private LinearLayout joinActivityTv;
    // 是否能参与活动
    private boolean canJoinActivity;
    /**
     * When set, stamps come from the activity API and the title from the activity; otherwise the
     * category API is used.
     */
    private ActivityModel activitymodel;
    // 分页
    private int pageNum = 1;
    // 是否有更多
    private boolean isHasMore = false;
    // 是否是所有邮票
    private boolean isAllStamps = true;
    // 筛选项ID
    private String cityCode = "";
    // 级别
    private String level = "";


    @Override
    protected void initView(View rootView) {
        View title_tv = rootView.findViewById(R.id.title_tv);
        // Title order: activity title if there is an activity, else the category name, else an
        // empty string.
        setTitle(title_tv, activitymodel == null ? typeObj == null ? "" : typeObj.getCategoryName() : activitymodel.getTitle());
        superRv = (SuperRecyclerView) rootView.findViewById(R.id.show_stamps_srv);
        joinActivityTv = (LinearLayout) rootView.findViewById(R.id.join_activity_tv);

    }

    @Override
    protected void initEvent(View rootView) {
        rootView.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        joinActivityTv.setOnClickListener(this);
        superRv.setRefreshListener(this);
        superRv.setOnMoreListener(this);
    }

    @Override
    protected void setData() {
        if (superRv != null) {
            // The empty view stays hidden until the first page comes back empty.
            superRv.getEmptyView().setVisibility(View.GONE);
        }
        if (canJoinActivity) {
            joinActivityTv.setVisibility(View.VISIBLE);
        } else {
            joinActivityTv.setVisibility(View.GONE);
        }
        // 缓存列表
        if (!StringUtils.isEmpty(PreferencesUtils.getString(mainGroup, "my_city_list" + typeObj.getCategoryId(), ""))) {
            addressDataList = StampCacheUtil.getMyCityList(typeObj);
        }
        adapter = new StampListByAddressAdapter(mainGroup, this, dataList, addressDataList, typeObj);
        superRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        superRv.setAdapter(adapter);
        // 第一次初始不带地址信息的数据列表
        showProgressDialog("");
        // The same choice is made in onRefresh() and onMoreAsked(): activity stamps when
        // activitymodel is set, category stamps otherwise, always with the current cityCode.
        if (activitymodel != null) {
            loadActivityData(cityCode);
        } else {
            loadDataByAddress(cityCode);
        }
        // 第一次初始化地址列表
        loadAddressData();
    }

    @Override
    public void setData(Object... params) {
        super.setData(params);
        // Three parameters mean join flag, activity and category in that order; any other count
        // takes only the category from index 0.
        if (params.length == 3) {
            // 是否能参与活动
            canJoinActivity = (boolean) params[0];
            activitymodel = (ActivityModel) params[1];
            typeObj = (StampCategoryModel) params[2];
        } else {
            typeObj = (StampCategoryModel) params[0];
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_activity_tv:
                // 参与活动
                gotoAlbum();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1 and re-enables load-more before reloading both the stamps and
        // the address list.
        pageNum = 1;
        isHasMore = true;
        if (activitymodel != null) {
            loadActivityData(cityCode);
        } else {
            loadDataByAddress(cityCode);
        }
        loadAddressData();
    }

    @Override
    public void onMoreAsked(int i, int i1, int i2) {
        // The more-progress indicator is hidden at once; a new page is requested only while
        // isHasMore is true, otherwise the call does nothing.
        superRv.hideMoreProgress();
        if (isHasMore) {
            if (activitymodel != null) {
                loadActivityData(cityCode);
            } else {
                loadDataByAddress(cityCode);
            }
        }
    }

    @Override
    protected int initLayoutId() {
        return R.layout.show_stamp_type_address;
    }

    public StampCategoryModel getTypeObj() {
        return typeObj;
    }

    /**
     * Only stored; the new level is sent with the next call to loadActivityData() or
     * loadDataByAddress().
     */
    public void setLevel(String level) {
        this.level = level;
    }

    public void loadActivityData(String cityCode) {
        unsubscribe();
        // Keeping cityCode lets refresh and load-more reuse this filter. Arguments sent: activity
        // id or "0", "1" for all stamps or "2" otherwise, city code, level, page number.
        this.cityCode = cityCode;
        subscription = Network
                .getActivityApi()
                .getStampsOfActivity(RequestUtil.getStampsOfActivity(mainGroup, activitymodel == null ? "0" : activitymodel.getActivityId(),
                        isAllStamps ? "1" : "2", cityCode, level, String.valueOf(pageNum))).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    // 筛选地址列表
    public void loadAddressData() {
        // Unlike the two stamp loaders it does not call unsubscribe() first, and it overwrites the
        // subscription field they set.
        subscription = Network.getStampApi().getDistrictList
                (RequestUtil.getAccressByType(mainGroup, typeObj.getCategoryId()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addressObserver);
    }

    // 筛选数据列表
    public void loadDataByAddress(String cityCode) {
        unsubscribe();
        this.cityCode = cityCode;
        // Same argument order as loadActivityData(), with the category id, or "0" when there is no
        // category, in first place.
        subscription = Network.getStampApi().getStampsByType
                (RequestUtil.getStampsByType(mainGroup, typeObj == null ? "0" : typeObj.getCategoryId(),
                        isAllStamps ? "1" : "2", cityCode, level, String.valueOf(pageNum)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * 是否是所有邮票
     *
     * @param isAllStamps
     */
    public void setAllStamps(boolean isAllStamps) {
        // Only changes the flag, sent as "1" for true or "2" for false with the next stamp
        // request.
        this.isAllStamps = isAllStamps;
    }

    public void upDataTitle(String title) {
        if (adapter != null) {
            adapter.upDataTitle(title);
        }
    }

    /**
     * Shows the loading dialog and resets paging but sends no request; the caller must then call a
     * loader, whose observer closes the dialog.
     */
    public void setPageNum(int pageNum) {
        showProgressDialog("");
        this.pageNum = pageNum;
        isHasMore = true;
    }

    public void gotoAlbum() {
        mainGroup.currFragmentTag = "ShowStampByTypeWithAddressFm";
        Intent intent = new Intent(mainGroup, MultiImageSelectorActivity.class);
        // 是否显示照相机
        intent.putExtra("show_camera", true);
        // 最大可选择图片数量
        intent.putExtra("max_select_count", 100);
        // 设置为多选模式
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        // Request code 1001 is matched in onActivityResult().
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == mainGroup.RESULT_OK) {
                // 调相册
                List<String> path = data.getStringArrayListExtra("select_result");
                if (path != null && path.size() > 0) {
                    Intent intent = new Intent(mainGroup, StampEditActivity.class);
                    intent.putExtra("editOrCreate", true);
                    ArrayList<String> paths = new ArrayList<>();
                    for (int i = 0; i < path.size(); i++) {
                        String filePath = path.get(i);
                        // 转格式
                        if ("webp".equalsIgnoreCase(FileUtils.getFileExtension(filePath))) {
                            String jpgPath = CommonUtils.getCacheJpgPath(i);
                            ImageUtils.saveImageFile(jpgPath, ImageUtils.getImageFromLocal(filePath));
                            filePath = jpgPath;
                        }
                        paths.add(filePath);
                    }
                    intent.putStringArrayListExtra("path", paths);
                    // activitymodel is dereferenced here, so this path relies on the fragment
                    // having been given an activity.
                    intent.putExtra("activityId", activitymodel.getActivityId());
                    mainGroup.startActivity(intent);
                    mainGroup.overridePendingTransition(R.anim.animation_in, R.anim.animation_out);
                }
            }
        } else {
            switch (requestCode) {
                case RequestCodeUtil.ADDRESS_SCREEN_ADAPTER_LOGIN_RC: {
                    // The edit-address screen opens only when data is present, the result code is
                    // not 1012 and the returned isLoginSuccess flag is true.
                    if (data != null && (resultCode != 1012)) {
                        boolean isLoginScuess = data.getBooleanExtra("isLoginSuccess", false);
                        if (isLoginScuess) {
                            // 添加编辑地址列表
                            mainGroup.addFragment(new EditAddressFm(), typeObj);
                        }
                    }
                    break;
                }
            }
        }
    }

    Observer<BaseModel> addressObserver = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            // A failed address load also stops the pull-to-refresh spinner, which the stamp
            // observer's onError() does not.
            superRv.setRefreshing(false);
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                    || !AppFragmentManager.getAppManager()
                    .getStrackFragment(NetWorkErrorFm.class)
                    .isVisible())
                mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
        }

        @Override
        public void onNext(BaseModel model) {
            cancelProgressDialog();
            if (model.getCode() == 200) {
                addressDataList = model.getList();
                // The whole response is saved as JSON under the key setData() checks, so the next
                // visit can show it before the request returns.
                PreferencesUtils.putString(mainGroup, "my_city_list" + typeObj.getCategoryId(), new Gson().toJson(model));
                if (addressDataList != null && addressDataList.size() > 0) {
                    // An empty or null list leaves the adapter's current address list untouched.
                    adapter.addAddressList(addressDataList);
                }
            } else {
                ToastUtils
                        .showToast(
                                mainGroup,
                                StringUtils.isEmpty(model.getMessage())
                                        ? getString(R.string.server_error)
                                        : model.getMessage());
            }
        }
    };

    Observer<BaseModel> observer = new Observer<BaseModel>() {

        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                    || !AppFragmentManager.getAppManager()
                    .getStrackFragment(NetWorkErrorFm.class)
                    .isVisible())
                mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);

        }

        @Override
        public void onNext(BaseModel model) {
            cancelProgressDialog();
            if (model.getCode() == 200) {
                // Holds only this page's rows; the adapter receives them together with the page
                // number.
                dataList = model.getList();
                // The empty view is shown only for an empty first page; an empty later page leaves
                // the rows already shown.
                if (pageNum == 1) {
                    if (dataList == null || dataList.size() == 0) {
                        superRv.getEmptyView().setVisibility(View.VISIBLE);
                    }
                }
                if (dataList != null) {
                    adapter.addData(pageNum, dataList);
                }
                // Example: page 1 returns with hasMore true, so pageNum becomes 2 and the next
                // onMoreAsked() requests page 2; a missing pagination or hasMore false stops
                // further loads until refresh or setPageNum().
                if (model.getPagination() != null && model.getPagination().isHasMore()) {
                    pageNum++;
                    isHasMore = true;
                } else {
                    isHasMore = false;
                }
            } else {
                ToastUtils
                        .showToast(
                                mainGroup,
                                StringUtils.isEmpty(model.getMessage())
                                        ? getString(R.string.server_error)
                                        : model.getMessage());
            }
        }
    };
}
