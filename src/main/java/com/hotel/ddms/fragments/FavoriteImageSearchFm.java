/*
 * A search screen for favourite images: the user types a keyword, presses the keyboard's search
 * action, and the result lists are loaded into a one-column recycler view. The user then either
 * deletes the images selected in the adapter or submits them to a screen chosen by fromPage.
 * setData(Object...) supplies fromPage, which decides in initEvent which buttons show and in
 * submit where the selection goes. The search and delete requests share the inherited
 * subscription, and each request cancels the one before it. dataModel holds the latest search
 * result, and selectedDataList is re-read from the adapter before each delete or submit.
 */
package com.hotel.ddms.fragments;

import android.support.v7.widget.GridLayoutManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.adapters.FavoriteImageSearchAdapter;
import com.hotel.ddms.models.FavouriteSearchAllModel;
import com.hotel.ddms.models.StampBlockModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.EmojiExcludeFilterUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 收藏图片搜索画面
 */
public class FavoriteImageSearchFm extends BaseFragment implements View.OnClickListener {

    private SuperRecyclerView superRv;
    private EditText searchEt;
    private TextView searchCancelTv;
    private FavoriteImageSearchAdapter adapter;
    private RelativeLayout submitRl;

    //上个画面是哪里跳转过来的 关联各个功能
    public String fromPage = "0";
    //上个画面传入的数量
    private int maxNum = 30;

    /**
     * Starts as an empty model so initView can hand its lists to the adapter before any search
     * runs; each successful search replaces it.
     */
    private FavouriteSearchAllModel dataModel = new FavouriteSearchAllModel();
    /**
     * Overwritten with the adapter's current selection at the start of requestFavoriteImageDelete
     * and submit, so it is stale between those calls.
     */
    private LinkedList<StampBlockModel> selectedDataList = new LinkedList<StampBlockModel>();


    @Override
    protected void initView(View rootView) {
        searchEt = (EditText) rootView.findViewById(R.id.search_et);
        searchCancelTv = (TextView) rootView.findViewById(R.id.search_cancel_tv);
        submitRl = (RelativeLayout) rootView.findViewById(R.id.submit_rl);
        superRv = (SuperRecyclerView) rootView.findViewById(R.id.super_srv);
        superRv = (SuperRecyclerView) rootView.findViewById(R.id.super_srv);
        // A span count of 1 lays the grid out as a single column, like a vertical list.
        GridLayoutManager glm = new GridLayoutManager(mainGroup, 1);
        superRv.setLayoutManager(glm);
        // The adapter is built from the empty model's lists; later search results reach it through
        // addData instead of a new adapter.
        adapter = new FavoriteImageSearchAdapter(mainGroup, this, dataModel.getFavouriteImageList(), dataModel.getFavouriteCategoryList(), 100);
        superRv.setAdapter(adapter);
        searchEt.requestFocus();
        KeyboardUtils.setInputMethod(mainGroup, searchEt, true);
        // The input filter is given the no_emoji string so the user can be told why a character
        // was refused.
        searchEt.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(mainGroup, getString(R.string.no_emoji))});
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action hides the keyboard and starts a search; other actions
                // do nothing here.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtils.setHideInputMethod(mainGroup);
                    loadData();
                }

                // Returns true for every action id, so the editor never applies its default
                // handling, even for actions other than search.
                return true;
            }
        });
    }

    @Override
    protected void initEvent(View rootView) {
        //返回
        searchCancelTv.setOnClickListener(onClickListenerBack);
        rootView.findViewById(R.id.make_travel_guide_tv).setOnClickListener(this);
        rootView.findViewById(R.id.delete_favorite_image_tv).setOnClickListener(this);

        // fromPage "0" keeps the delete button; "1" and "2" hide it and relabel the main button as
        // submit; "3" hides delete but keeps the original label. Any other value leaves the layout
        // as inflated.
        switch (fromPage) {
            case "0":
                rootView.findViewById(R.id.delete_favorite_image_tv).setVisibility(View.VISIBLE);
                break;

            case "1":
                rootView.findViewById(R.id.delete_favorite_image_tv).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.make_travel_guide_tv)).setText(mainGroup.getString(R.string.submit));
                break;
            case "2":
                rootView.findViewById(R.id.delete_favorite_image_tv).setVisibility(View.GONE);
                ((TextView) rootView.findViewById(R.id.make_travel_guide_tv)).setText(mainGroup.getString(R.string.submit));
                break;

            case "3":
                rootView.findViewById(R.id.delete_favorite_image_tv).setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.search_cancel_tv:
                onBackPressed();
                break;
            case R.id.make_travel_guide_tv:
                submit();
                break;
            case R.id.delete_favorite_image_tv:
                requestFavoriteImageDelete();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After the base handling, closeCurrFm pops this screen and drops it from
        // AppFragmentManager's record.
        super.onBackPressed();
        closeCurrFm();
    }

    /**
     * 关闭当前画面
     */
    private void closeCurrFm() {
        if (getActivity() == null && !isAdded()) {
            return;
        }

        // Popping immediately runs the transaction now, so later code in the same call already
        // sees this screen gone.
        getFragmentManager().popBackStackImmediate();
        AppFragmentManager.getAppManager().removeFragment(FavoriteImageSearchFm.class);
    }


    @Override
    protected void setData() {
        // Hides the empty view so it only appears once a search comes back with nothing.
        if (superRv != null) {
            superRv.getEmptyView().setVisibility(View.GONE);
        }

    }

    @Override
    public void setData(Object... args) {
        super.setData(args);
        // args[0] must be an Integer and args[1] a String; other types throw ClassCastException,
        // and fewer than two args throw ArrayIndexOutOfBoundsException.
        maxNum = (int) args[0];
        fromPage = (String) args[1];
    }

    @Override
    protected int initLayoutId() {
        return R.layout.favorite_image_search;
    }


    private void loadData() {
        String keyword = searchEt.getText().toString().trim();
        // A keyword that is blank after trimming sends no request and leaves the current results
        // on screen.
        if (StringUtils.isEmpty(keyword)) {
            return;
        }

        //取消之前的请求
        unsubscribe();

        // The request runs on the io scheduler and its callbacks are delivered on the main thread,
        // because they touch views and the adapter.
        subscription = Network.getFavoriteApi().getSearchFavoriteImage(RequestUtil.getSearchFavoriteImage(mainGroup, keyword))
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
                        // A NetWorkErrorFm is added only when none is tracked or the tracked one
                        // is not visible, so repeated failures do not stack error screens.
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null ||
                                !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                        }
                        adapter.notifyDataSetChanged();


                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        // Code 200 means success; any other code shows the server's message, or
                        // server_error when that message is empty.
                        if (baseModel.getCode() == 200) {
                            dataModel = (FavouriteSearchAllModel) baseModel.getData();
                            adapter.addData(dataModel);

                            // The empty view is shown when dataModel is null or both of its lists
                            // are null or empty; this callback only ever shows it, and it is
                            // hidden in setData().
                            if (dataModel == null ||
                                    (dataModel.getFavouriteCategoryList() == null || dataModel.getFavouriteCategoryList().size() == 0) &&
                                            (dataModel.getFavouriteImageList() == null || dataModel.getFavouriteImageList().size() == 0)) {
                                superRv.getEmptyView().setVisibility(View.VISIBLE);
                            }

                            // Null lists count as size 0, so the submit bar shows only when
                            // categories plus images exceed zero, e.g. 0 categories + 3 images = 3
                            // makes it visible.
                            if (dataModel == null
                                    || (dataModel.getFavouriteCategoryList() == null ? 0 : dataModel.getFavouriteCategoryList().size())
                                    + (dataModel.getFavouriteImageList() == null ? 0 : dataModel.getFavouriteImageList().size()) <= 0) {
                                submitRl.setVisibility(View.GONE);
                            } else {
                                submitRl.setVisibility(View.VISIBLE);
                            }


                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });

    }

    /**
     * 请求 删除用户选中的收藏图片
     */
    public void requestFavoriteImageDelete() {
        // Builds a comma-joined id string: selected block ids 5, 8, 9 give "5,8,9", and a single
        // id 5 gives "5" with no comma.
        selectedDataList = adapter.getSelectedDataList();
        // With nothing selected the delete silently does nothing, unlike submit, which shows a
        // toast.
        if (selectedDataList.size() <= 0) return;
        StringBuffer ids = new StringBuffer();
        int size = selectedDataList.size();
        for (int i = 0; i < size; i++) {
            if (size == 1) {
                ids.append(selectedDataList.get(i).getBlockId());
            } else {
                if (i != size - 1) {
                    ids.append(selectedDataList.get(i).getBlockId());
                    ids.append(",");
                } else {
                    ids.append(selectedDataList.get(i).getBlockId());
                }
            }
        }

        //取消之前的请求
        unsubscribe();
        // Unlike the search, this request shows a progress dialog, which every callback closes.
        showProgressDialog(getString(R.string.requesting));
        subscription = Network.getFavoriteApi().getDeleteFavoriteImageByIds(RequestUtil.getDeleteFavoriteImageByIds(mainGroup, ids.toString()))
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
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null ||
                                !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible()) {
                            mainGroup.addFragment(new NetWorkErrorFm(), e.getMessage(), 1);
                        }
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        if (baseModel.getCode() == 200) {
                            // On success the selected images are removed in place from the
                            // adapter's image list, and dataModel is pointed at that same list.
                            ArrayList<StampBlockModel> imageDataList = adapter.getImageDataList();
                            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.delete_success));
                            //清除界面显示的已删除的图片
                            List<StampBlockModel> selectedDataList = adapter.getSelectedDataList();
                            for (int i = 0; i < selectedDataList.size(); i++) {
                                for (int j = 0; j < imageDataList.size(); j++) {
                                    // Each selected item removes at most one image, the first
                                    // whose block id matches, before the inner loop breaks.
                                    if (selectedDataList.get(i).getBlockId() == imageDataList.get(j).getBlockId()) {
                                        imageDataList.remove(imageDataList.get(j));
                                        dataModel.setFavouriteImageList(imageDataList);
                                        break;
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();

                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * 根据来源画面处理选中的图片
     */
    public void submit() {
        selectedDataList = adapter.getSelectedDataList();
        // An empty selection shows least_select_one_pic and submits nothing.
        if (selectedDataList.size() <= 0) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.least_select_one_pic));
            return;
        }
        // "0" and "3" open TravelGuideEditFm with fromPage and the selection; "1" hands the
        // selection to setSelectImage; "2" closes this and the favourite-image screens, then gives
        // the selection to a tracked StampEditFm. Any other value does nothing.
        switch (fromPage) {
            case "0":
                mainGroup.addFragment(new TravelGuideEditFm(), "TravelGuideEditFm", true, fromPage, selectedDataList);
                break;

            case "1":
                setSelectImage(selectedDataList);
                break;
            case "2":
                // This screen is popped first, then the favourite-image type screen, and only
                // after that are both favourite-image screens dropped from the tracker.
                getFragmentManager().popBackStackImmediate();
                AppFragmentManager.getAppManager().popBackStackFragment(FavoriteImageTypeFm.class);
                AppFragmentManager.getAppManager().removeFragment(FavoriteImageFm.class);
                AppFragmentManager.getAppManager().removeFragment(FavoriteImageTypeFm.class);
                // When no StampEditFm is tracked the screens are still closed, but the selection
                // is delivered nowhere.
                StampEditFm stampEditFm = (StampEditFm) AppFragmentManager.getAppManager().getStrackFragment(StampEditFm.class);
                if (stampEditFm != null) {
                    stampEditFm.setSelectFavoriteImageList(selectedDataList);

                }

                break;
            case "3":
                mainGroup.addFragment(new TravelGuideEditFm(), "TravelGuideEditFm", true, fromPage, selectedDataList);
                break;

        }

    }

    public void setSelectImage(LinkedList<StampBlockModel> list) {
        //判断选择的照片是否有拍照位置信息
        if (list != null && list.size() > 0) {
            //选中的照片都没有geo位置信息时提示
            if (cutNoAddressStampBlockModel(list)) {
                ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.please_select_image_have_address));
                return;
            }
        }

        if (list != null && list.size() > 0) {
            // The selection goes to a tracked TravelGuideEditFm if one exists; the screens below
            // are closed either way.
            TravelGuideEditFm travelGuideEditFm = (TravelGuideEditFm) AppFragmentManager.getAppManager().getStrackFragment(TravelGuideEditFm.class);
            if (travelGuideEditFm != null) {
                travelGuideEditFm.setSelectImage(list);
            }
        }
        // Closes this screen, the favourite-image type screens and the last photo-or-favourite
        // chooser, then drops the same screens from the tracker.
        getFragmentManager().popBackStackImmediate();
        AppFragmentManager.getAppManager().popBackStackFragments(FavoriteImageTypeFm.class);
        AppFragmentManager.getAppManager().popBackStackLastFragment(TravelGuideSelectMobilePhotoOrFavoriteImageFm.class);
        AppFragmentManager.getAppManager().removeFragment(FavoriteImageTypeFm.class);
        AppFragmentManager.getAppManager().removeLastFragment(TravelGuideSelectMobilePhotoOrFavoriteImageFm.class);

    }

    //所有照片都没有位置信息时返回true，只要有一张有位置信息就返回false
    private boolean cutNoAddressStampBlockModel(List<StampBlockModel> imageModelLists) {
        // Starts true, so an empty list also counts as having no located image.
        boolean result = true;
        for (int i = 0; i < imageModelLists.size(); i++) {
            StampBlockModel stampBlockModel = imageModelLists.get(i);
            //该照片有geo相关的信息
            if((!StringUtils.isEmpty(stampBlockModel.getBlockImageLng()) || !StringUtils.isEmpty(stampBlockModel.getBlockImageLat())) &&
                    !"0.0".equals(stampBlockModel.getBlockImageLng()) && !"0.0".equals(stampBlockModel.getBlockImageLat()) &&
                    !"0".equals(stampBlockModel.getBlockImageLng()) && !"0".equals(stampBlockModel.getBlockImageLat())) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the tracker entry here as well covers screens destroyed without going through
        // closeCurrFm.
        AppFragmentManager.getAppManager().removeFragment(FavoriteImageSearchFm.class);
    }
}
