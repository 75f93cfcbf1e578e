/*
 * Shows the user's favorite image categories in a two-column grid and pages them in from the
 * favorite API with RxJava. `pageNum` and `isHasMore` drive paging: `onRefresh` resets them to
 * page 1, `onMoreAsked` asks for the next page only while more remain, and each successful reply
 * advances them. Loads and deletes share the one `subscription`, so starting either one cancels
 * whatever request is still pending. When `fromPage` is "0", a menu button toggles
 * `normalOrSelecting` and redraws the adapter, and page 1 gets an extra default category at its
 * head. `deleteFavoriteImageType` reloads from page 1 after a successful delete.
 */
package com.hotel.ddms.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.adapters.FavoriteImageTypeAdapter;
import com.hotel.ddms.models.FavoriteTypeModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.views.GridSpacingItemDecoration;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.ScreenUtils;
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
 * 描述:收藏夹图片分类列表</p>
 */
public class FavoriteImageTypeFm extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnMoreListener {
    private SuperRecyclerView superRv;
    private List<FavoriteTypeModel> dataList = new ArrayList<FavoriteTypeModel>();
    private FavoriteImageTypeAdapter adapter;

    private FavoriteTypeModel favoriteTypeModel;
    private RelativeLayout commonSelectMenuRl;
    private TextView commonMenuTv;
    private RelativeLayout commonSelectSeachRl;

    /**
     * Next page to request; it starts at 1 and only moves forward after a reply whose pagination
     * reports more.
     */
    private int pageNum = 1;
    private boolean isHasMore = true;

    private int maxNum = 100;
    private String fromPage = "0";
    /**
     * Public selection-mode flag, flipped by the select menu and forced back to false when a
     * "0"-mode load returns no categories.
     */
    public boolean normalOrSelecting = false;

    @Override
    protected void initView(View view) {
        setTitleText((TextView) view.findViewById(R.id.title_tv), getString(R.string.image_favorite));

        commonSelectMenuRl = (RelativeLayout) view.findViewById(R.id.common_select_menu_rl);
        commonMenuTv = (TextView) view.findViewById(R.id.common_menu_tv);
        commonSelectSeachRl = (RelativeLayout) view.findViewById(R.id.common_menu);
        superRv = (SuperRecyclerView) view.findViewById(R.id.super_srv);

        // Two columns, matching the span count passed to the spacing decoration below, with 10dp
        // gaps on each side.
        GridLayoutManager manager = new GridLayoutManager(mainGroup, 2);
        superRv.setLayoutManager(manager);
        superRv.addItemDecoration(new GridSpacingItemDecoration(2, ScreenUtils.dip2px(mainGroup, 10), ScreenUtils.dip2px(mainGroup, 10), ScreenUtils.dip2px(mainGroup, 10), true));
        // The adapter captures `maxNum` and `fromPage` here, so `setData(Object...)` must have run
        // before `initView` for the passed values to reach it.
        adapter = new FavoriteImageTypeAdapter(mainGroup, this, dataList, maxNum, fromPage);

        // The select menu is only made visible for `fromPage` "0"; any other value leaves it at
        // its layout default.
        if ("0".equals(fromPage)) {
            commonSelectMenuRl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initEvent(View view) {
        commonSelectMenuRl.setOnClickListener(this);
        view.findViewById(R.id.common_back).setOnClickListener(this);
        commonSelectSeachRl.setOnClickListener(this);
        superRv.setOnMoreListener(this);
        superRv.setRefreshListener(this);
    }

    @Override
    protected void setData() {
        // Hides the empty view before the first request, so it is not shown while nothing has
        // loaded yet.
        if(superRv != null){
            superRv.getEmptyView().setVisibility(View.GONE);
        }
        loadData();
    }

    @Override
    public void setData(Object... params) {
        super.setData(params);
        // Expects at least two params: an Integer limit that is auto-unboxed, and a String page
        // marker; fewer elements throw ArrayIndexOutOfBoundsException and other types throw
        // ClassCastException.
        maxNum = (int) params[0];
        fromPage = (String) params[1];
    }

    @Override
    protected int initLayoutId() {
        return R.layout.favorite_image_type;
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        isHasMore = true;
        loadData();
    }

    @Override
    public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        // The footer spinner is hidden at once; when no pages remain, the call ends here without a
        // request.
        superRv.hideMoreProgress();
        if (isHasMore) {
            loadData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.common_back:
                onBackPressed();
                break;
            case R.id.common_menu:
                mainGroup.addFragment(new FavoriteImageSearchFm(), maxNum, fromPage);
                break;
            case R.id.common_select_menu_rl:
                // Each tap flips the mode; the label then shows cancel while selecting and select
                // otherwise, and the redraw lets every cell reflect the new mode.
                normalOrSelecting = !normalOrSelecting;
                if(normalOrSelecting) {
                    commonMenuTv.setText(mainGroup.getString(R.string.cancel));
                }else{
                    commonMenuTv.setText(mainGroup.getString(R.string.select));
                }
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeCurrFm();
    }

    private void closeCurrFm() {
        if (getActivity() == null && !isAdded()) {
            return;
        }
        // Pops the top back-stack entry at once, then drops this class from the app-wide fragment
        // registry.
        getFragmentManager().popBackStackImmediate();
        AppFragmentManager.getAppManager().removeFragment(FavoriteImageTypeFm.class);
    }

    public void loadData() {
        // Cancels any pending load or delete first, because both store their request in the same
        // `subscription`.
        unsubscribe();
        subscription = Network.getFavoriteApi()
                .getFavoriteType(RequestUtil.getRequestParamsPage(mainGroup, pageNum + ""))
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
                        superRv.setRefreshing(false);
                        // Adds a network-error screen only when none is registered or the
                        // registered one is hidden, so repeated failures do not stack copies.
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        superRv.setRefreshing(false);
                        if (baseModel.getCode() == 200) {
                            // A 200 reply with a null list returns here, leaving `pageNum`,
                            // `isHasMore` and the adapter unchanged.
                            if(baseModel.getList() == null) {
                                return;
                            }
                            // The field is repointed at the reply's list; the adapter still holds
                            // the list it was built with and gets the new one through `addData`.
                            dataList = baseModel.getList();
                            if("0".equals(fromPage)){
                                // An empty "0"-mode reply hides the select menu and resets
                                // selection mode and its label, so nothing stays stuck in
                                // selecting.
                                if(dataList == null || dataList.size() == 0){
                                    commonSelectMenuRl.setVisibility(View.GONE);
                                    normalOrSelecting = false;
                                    commonMenuTv.setText(mainGroup.getString(R.string.select));
                                }else{
                                    commonSelectMenuRl.setVisibility(View.VISIBLE);
                                }
                            }else{
                                commonSelectMenuRl.setVisibility(View.GONE);
                            }
                            // Only page 1 re-attaches the adapter; in "0" mode it also gets the
                            // default entry, so a page of 5 categories reaches the adapter as 6
                            // items.
                            if (pageNum == 1) {
                                if ("0".equals(fromPage)) {
                                    // 第一页在列表首位插入一个名称为空的默认分类项
                                    favoriteTypeModel = new FavoriteTypeModel();
                                    favoriteTypeModel.setCategoryType("0");
                                    favoriteTypeModel.setCategoryName("");
                                    dataList.add(0, favoriteTypeModel);
                                }
                                superRv.setAdapter(adapter);
                            }
                            adapter.addData(pageNum, dataList);
                            if (pageNum == 1) {
                                // Only the first page is saved, as the JSON of the whole reply,
                                // under the "cache_favorite_type_list" preference key.
                                PreferencesUtils.putString(mainGroup, "cache_favorite_type_list", new Gson().toJson(baseModel));
                            }
                            // For example, page 1 with hasMore true sets `pageNum` to 2, and the
                            // next `onMoreAsked` requests page 2; a missing pagination object
                            // counts as no more.
                            if (baseModel.getPagination() != null && baseModel.getPagination().isHasMore()) {
                                pageNum++;
                                isHasMore = true;
                            } else {
                                isHasMore = false;
                            }
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    public void deleteFavoriteImageType(String favoriteTypeId) {
        unsubscribe();
        // Unlike `loadData`, a delete shows a blocking progress dialog, which is cleared on the
        // first of next, error or completion.
        showProgressDialog(getString(R.string.requesting));
        subscription = Network.getFavoriteApi()
                .getDeleteFavoriteType(RequestUtil.getDeleteFavoriteType(mainGroup, favoriteTypeId))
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
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200) {
                            ToastUtils.showToast(mainGroup, baseModel.getMessage());
                            // A successful delete reloads from page 1 instead of editing the list
                            // locally, so the default entry and the paging state are rebuilt.
                            FavoriteImageTypeFm.this.onRefresh();
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The registry entry is dropped on every pause, not only when the screen is closed.
        AppFragmentManager.getAppManager().removeFragment(FavoriteImageTypeFm.class);
    }
}
