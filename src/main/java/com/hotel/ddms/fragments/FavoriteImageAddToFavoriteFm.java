/*
 * Lets the user pick one of their favorite categories and save an image into it, or open a screen
 * to create a new category. setData first shows any cached category list, then loadData requests
 * page 1 from the server, and onMoreAsked fetches later pages while the server reports more. The
 * pageNum, isHasMore and isCacheDataEmpty fields link these steps: pageNum only advances on a
 * successful page, and the progress dialog during paging is shown only when nothing was cached.
 * Saving reads the selection back from the adapter and, on success, notifies StampPreviewFm and
 * pops this fragment.
 */
package com.hotel.ddms.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.adapters.ImageAddToFavoriteAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.FavoriteTypeModel;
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
 * favorite and add to collect
 */

public class FavoriteImageAddToFavoriteFm extends BaseFragment implements View.OnClickListener, OnMoreListener {

    /**
     * Id of the image to save, taken from the first argument passed to setData(Object...); it must
     * be set before submit is tapped.
     */
    private String imageId;
    private SuperRecyclerView superRv;
    private ImageAddToFavoriteAdapter adapter;
    /**
     * Next page to request; it starts at 1 and is only incremented when a response says more pages
     * exist.
     */
    private int pageNum = 1;
    private boolean isHasMore = true;
    private boolean isCacheDataEmpty = true;
    /**
     * Holds only the most recently received page, not every loaded item, so the save path reads
     * the full list from the adapter.
     */
    private List<FavoriteTypeModel> dataList = new ArrayList<>();

    @Override
    public void initView(View view) {
        superRv = (SuperRecyclerView) view.findViewById(R.id.super_srv);
        superRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        // Scrolling near the end calls onMoreAsked on this fragment.
        superRv.setOnMoreListener(this);
        adapter = new ImageAddToFavoriteAdapter(mainGroup, FavoriteImageAddToFavoriteFm.this, dataList);
    }

    @Override
    public void initEvent(View view) {
        // Both the cancel button and the outer container close the screen, so tapping outside the
        // panel dismisses it.
        view.findViewById(R.id.cancel_rl).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.root_container).setOnClickListener(onClickListenerBack);
        view.findViewById(R.id.submit_rl).setOnClickListener(this);
        view.findViewById(R.id.image_add_to_favorite_tv).setOnClickListener(this);
    }

    @Override
    protected int initLayoutId() {
        return R.layout.image_add_to_favorite;
    }

    @Override
    protected void setData() {
        // A non-empty cache is shown at once and the progress dialog is skipped, but page 1 is
        // still requested to refresh it. isHasMore is set false here so onMoreAsked waits until
        // the page 1 response reports whether more pages exist.
        dataList = StampCacheUtil.getFavoriteTypeCache();
        if (dataList != null && dataList.size() > 0) {
            superRv.setAdapter(adapter);
            adapter.addData(pageNum, dataList);
            isHasMore = false;
            isCacheDataEmpty = false;
        }
        loadData();
    }

    @Override
    public void setData(Object... objects) {
        super.setData(objects);
        // The caller must pass the image id as a String in position 0, or this cast or index
        // fails.
        imageId = (String) objects[0];
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // The loading indicator is hidden at once, and a request is only made while isHasMore is
        // true, which stops paging after the last page.
        superRv.hideMoreProgress();
        if (isHasMore) {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_rl://save to favorite
                requestAddImageToFavorite();
                break;
            case R.id.image_add_to_favorite_tv://create new type
                // The "1" argument is handed to FavoriteTypeCreateFm unchanged.
                mainGroup.addFragment(new FavoriteTypeCreateFm(), new Object[]{"1"});
                break;
        }
    }

    public void loadData() {
        // The subscription field is shared with the save request, so starting a page load cancels
        // any request still in flight, including a save.
        unsubscribe();
        if (isCacheDataEmpty) {
            showProgressDialog(getString(R.string.requesting));
        }
        subscription = Network.getFavoriteApi().getFavoriteType(RequestUtil.getRequestParamsPage(mainGroup, pageNum + "")).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(observer);
    }

    /**
     * Handles category pages; each success adds that page to the adapter under its page number.
     */
    Observer<BaseModel> observer = new Observer<BaseModel>() {

        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            if (isCacheDataEmpty) {
                cancelProgressDialog();
            }
            // The error screen is added only when none is on the stack or the existing one is
            // hidden, so repeated failures do not stack several copies.
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                    || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), Integer.valueOf(1)});
            }
        }

        @Override
        public void onNext(BaseModel baseModel) {
            if (isCacheDataEmpty) {
                cancelProgressDialog();
            }

            if (baseModel.getCode() == 200) {
                // A 200 response with no list is ignored, leaving pageNum and isHasMore unchanged.
                if (baseModel.getList() == null) {
                    return;
                }
                if (pageNum == 1) {
                    // The adapter is attached on page 1 here as well, because with an empty cache
                    // setData never attached it.
                    superRv.setAdapter(adapter);
                }
                dataList = baseModel.getList();
                adapter.addData(pageNum, dataList);

                if (pageNum == 1) {
                    // Only page 1 is written to preferences, stored as the whole response in JSON,
                    // so the cache never holds later pages.
                    PreferencesUtils.putString(mainGroup, "cache_favorite_type_list", new Gson().toJson(baseModel));
                }
                // For example, if page 1 reports more pages, pageNum becomes 2 and the next scroll
                // requests page 2; if a page reports none, isHasMore stops further loads.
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
    };

    private void requestAddImageToFavorite() {
        FavoriteTypeModel selectFavoriteType = new FavoriteTypeModel();
        dataList = adapter.getDataList();
        if (dataList != null && dataList.size() > 0) {
            // The loop does not stop early, so if several items are selected the last one in list
            // order wins.
            for (FavoriteTypeModel strokeTypeModel : dataList) {
                if (strokeTypeModel.isSelected()) {
                    selectFavoriteType = strokeTypeModel;
                }
            }
        }
        // When nothing is selected the fresh model is checked here, and no request is sent without
        // a category id.
        if (StringUtils.isEmpty(selectFavoriteType.getCategoryId())) {
            return;
        }
        unsubscribe();
        showProgressDialog(getString(R.string.requesting));
        subscription = Network.getFavoriteApi()
                .getSaveFavoriteImage(RequestUtil.getSaveFavoriteImage(mainGroup, selectFavoriteType.getCategoryId(), imageId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(imageAddToFavoriteObserver);
    }

    Observer<BaseModel> imageAddToFavoriteObserver = new Observer<BaseModel>() {

        @Override
        public void onCompleted() {
            cancelProgressDialog();
        }

        @Override
        public void onError(Throwable e) {
            cancelProgressDialog();
            if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null
                    || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), Integer.valueOf(1)});
            }
        }

        @Override
        public void onNext(BaseModel baseModel) {
            cancelProgressDialog();
            if (baseModel.getCode() == 200) {
                ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.favorite_success));
                // If a StampPreviewFm is on the stack, it is told about the new favorite using the
                // stored access token and this image id, before this screen is popped.
                StampPreviewFm stampPreviewFm = (StampPreviewFm) AppFragmentManager.getAppManager().getStrackFragment(StampPreviewFm.class);
                if (stampPreviewFm != null) {
                    stampPreviewFm.addFavourite(PreferencesUtils.getString(mainGroup, "access_token"), imageId);
                }
                getFragmentManager().popBackStackImmediate();
            } else {
                ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment from the app fragment registry so later lookups by class no longer
        // find it.
        AppFragmentManager.getAppManager().removeFragment(FavoriteImageAddToFavoriteFm.class);
    }
}
