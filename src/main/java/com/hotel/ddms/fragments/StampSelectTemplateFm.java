/*
 * Lets the user pick a stamp template from a paged two-column grid, then either opens the image
 * picker for a new stamp or returns the choice to an open StampEditFm. setData(Object...) supplies
 * the mode flag together with an activity id or the currently chosen template id. setData() shows
 * cached templates with the current one marked, then requests page 1; each reply replaces or
 * extends dataList and moves pageNum on. Taps reach setSelected, and submit falls back to the
 * template matching currSelTemplateId. After images are picked, onActivityResult converts webp
 * files to jpg and starts StampEditActivity with the template, the paths and the activity id.
 */
package com.hotel.ddms.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.StampEditActivity;
import com.hotel.ddms.adapters.TemplateAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.TemplateModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.huaerlala.cu.utils.FileUtils;
import com.huaerlala.cu.utils.ImageUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.activitys.BaseFragmentActivity;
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
 * 选择模板
 */
public class StampSelectTemplateFm extends BaseFragment implements
        View.OnClickListener, OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    private List<TemplateModel> dataList = new ArrayList<>();
    private TemplateAdapter adapter;
    private Button submitBt;
    private SuperRecyclerView superRv;
    private int pageNum = 1;
    /**
     * Set by setSelected or by the submit fallback, and kept across state restore through the
     * bundle.
     */
    private TemplateModel selectedTemplateModel;
    private boolean isHasMore = true;
    private String activityId;// 活动id
    private String currSelTemplateId;// 当前已选的模板id
    /**
     * True sends submit to the image picker; false returns the template to StampEditFm.
     */
    private boolean isNewStamp;

    @Override
    protected int initLayoutId() {
        return R.layout.select_template;
    }

    @Override
    protected void initView(View view) {
        setTitleText(
                (TextView) view.findViewById(R.id.title_tv),
                getString(R.string.select_model));

        submitBt = (Button) view.findViewById(R.id.submit_btn);

        superRv = (SuperRecyclerView) view.findViewById(R.id.super_srv);

        superRv.setLayoutManager(new GridLayoutManager(this.mainGroup, 2));
        // The adapter is attached only once data exists, either from the cache in setData or from
        // a page-1 reply.
        adapter = new TemplateAdapter(mainGroup, this, dataList);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(
                onClickListenerBack);
        submitBt.setOnClickListener(this);
        superRv.setOnMoreListener(this);
        superRv.setRefreshListener(this);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            selectedTemplateModel = savedInstanceState.getParcelable("SelectedTemplateModel");
        }
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the selected model goes into the bundle; onViewStateRestored reads it back under
        // the same key.
        savedInstanceState.putParcelable("SelectedTemplateModel", selectedTemplateModel);
    }

    @Override
    protected void setData() {
        // A current template id means an existing stamp is being edited, so the button reads
        // submit.
        if (!StringUtils.isEmpty(currSelTemplateId)) {
            submitBt.setText(getString(R.string.submit));
        }
        dataList = StampCacheUtil.getStampTemplatesCache();
        if (dataList != null && dataList.size() > 0) {

            // The id "-1" marks no template, so nothing is marked as selected.
            if (!StringUtils.isEmpty(currSelTemplateId) && !currSelTemplateId.equals("-1")) {
                for (TemplateModel model : dataList) {
                    if (model.getTemplateId().equals(currSelTemplateId)) {
                        model.setSelected(true);
                    }
                }

            }

            superRv.setAdapter(adapter);
            adapter.addData(pageNum, dataList);
        }
        // The server request always follows, even when cached templates are already on screen.
        loadData();
    }

    @Override
    public void setData(Object... params) {
        super.setData(params);
        // params[0] must be a boolean; params[1] is required for a new stamp (the activity id) and
        // optional otherwise.
        isNewStamp = (boolean) params[0];
        if (isNewStamp) {
            activityId = params[1].toString();
        } else {
            if (params.length > 1) {
                currSelTemplateId = params[1].toString();
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit_btn) {
            // With neither a tapped template nor a preset id, the user is asked to choose one
            // first.
            if (selectedTemplateModel == null && currSelTemplateId == null) {
                ToastUtils.showToast(mainGroup, getResources().getString(R.string.select_gallery_model_first));
                return;
            }

            // Example: currSelTemplateId "7" matching the entry at index 3 makes that entry the
            // selection. With "-1" or no match the selection stays null and is passed on as null.
            if (currSelTemplateId != null && selectedTemplateModel == null) {

                if (!currSelTemplateId.equals("-1") && dataList != null) {
                    for (int i = 0; i < dataList.size(); i++) {
                        if (dataList.get(i).getTemplateId().equals(((currSelTemplateId)))) {

                            selectedTemplateModel = dataList.get(i);
                        }
                    }
                }
            }

            if (isNewStamp) {
                gotoAlbum();
            } else {
                // If no StampEditFm is registered, nothing happens and this screen stays open.
                StampEditFm fm = (StampEditFm) AppFragmentManager.getAppManager().getStrackFragment(StampEditFm.class);
                if (fm != null) {
                    fm.setTemplate(selectedTemplateModel);

                    getFragmentManager().popBackStackImmediate();
                }
            }
        }
    }

    public void setSelected(int position) {
        // A position inside the loaded list selects that template; any other position reloads the
        // current page.
        if (dataList != null && dataList.size() > position) {
            selectedTemplateModel = dataList.get(position);
        } else {
            loadData();
        }
    }

    public void loadData() {
        // Cancelling the earlier request keeps an old reply from adding a page twice.
        unsubscribe();
        subscription = Network.getStampApi()
                .getTemplates(
                        RequestUtil.getRequestParamsPage(mainGroup,
                                pageNum + ""))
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
                        // The error screen is added only when none is visible, so repeated
                        // failures do not stack copies.
                        if (AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) == null || !AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                    }

                    @Override
                    public void onNext(BaseModel t) {
                        if (t.getCode() == 200) {
                            // Every successful page overwrites the stored reply, so the cache
                            // holds the latest page, not the whole list.
                            PreferencesUtils.putString(mainGroup, "cache_template", new Gson().toJson(t));
                            List<TemplateModel> pageList = t.getList();
                            // Page 1 starts a new list and later pages append; for example page 1
                            // with 10 items followed by page 2 with 10 items leaves 20 in
                            // dataList, which setSelected and submit index into.
                            if (pageNum == 1 || dataList == null) {
                                dataList = new ArrayList<>();
                            }
                            if (pageList != null) {
                                dataList.addAll(pageList);
                            }

                            // Only the new page's models are marked, since earlier pages were
                            // already handled.
                            if (pageList != null && pageList.size() > 0) {
                                if (!StringUtils.isEmpty(currSelTemplateId)) {
                                    for (TemplateModel model : pageList) {
                                        if (model.getTemplateId().equals(currSelTemplateId)) {
                                            model.setSelected(true);
                                        }
                                    }

                                }
                            }
                            if (pageNum == 1) {
                                superRv.setAdapter(adapter);
                            }
                            // The adapter receives just this page and its page number, not the
                            // accumulated list.
                            adapter.addData(pageNum, pageList);

                            // Nothing here sets isHasMore back to true; only onRefresh does.
                            if (t.getPagination() != null
                                    && t.getPagination().isHasMore()) {
                                pageNum++;
                            } else {
                                isHasMore = false;
                            }
                        } else {
                            ToastUtils.showToast(mainGroup, t.getMessage());
                        }
                    }

                });
    }

    @Override
    public void onMoreAsked(int overallItemsCount, int itemsBeforeMore,
                            int maxLastVisiblePosition) {
        superRv.hideMoreProgress();
        if (isHasMore) {
            loadData();
        }
    }

    @Override
    public void onRefresh() {
        // Setting isHasMore after loadData still precedes the reply, which is delivered later on
        // the main thread.
        pageNum = 1;
        loadData();
        isHasMore = true;
    }

    public void gotoAlbum() {
        // Records this fragment's tag on the host before leaving for the picker.
        mainGroup.currFragmentTag = "StampSelectTemplateFm";
        Intent i = new Intent(mainGroup, MultiImageSelectorActivity.class);
        // 是否显示拍摄图片
        i.putExtra("show_camera", true);
        // 最大可选择图片数量
        i.putExtra("max_select_count", 100);

        // 可选择模式
        i.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        // The picked paths come back to onActivityResult under this request code.
        startActivityForResult(i, RequestCodeUtil.STAMP_SELECT_MODEL_RC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCodeUtil.STAMP_SELECT_MODEL_RC
                && resultCode == BaseFragmentActivity.RESULT_OK) {
            List<String> paths = data
                    .getStringArrayListExtra("select_result");
            // An empty pick returns without leaving this screen.
            if (paths == null || paths.size() <= 0) {
                return;
            }
            // This screen is popped before the editor opens, so going back from the editor skips
            // the template grid.
            getFragmentManager().popBackStackImmediate();
            Intent intent = new Intent(mainGroup, StampEditActivity.class);
            intent.putExtra("editOrCreate", true);
            intent.putExtra("templateModel", selectedTemplateModel);
            List<String> strings = new ArrayList<>();
            // Picks keep their order; only webp files are replaced by new paths.
            for (int i = 0; i < paths.size(); i++) {

                String image = paths.get(i);
                String ext = FileUtils.getFileExtension(image);
                // A webp image is re-saved in the cache directory as time_index.jpg. For example,
                // the third pick becomes "<cache>/1700000000000_2.jpg", so earlier files stay.
                if ("webp".equalsIgnoreCase(ext)) {
                    Bitmap bitmap = ImageUtils.getImageFromLocal(image);
                    image = CommonUtils.getCacheJpgPath(i);
                    ImageUtils.saveImageFile(image, bitmap);
                }
                strings.add(image);

            }
            // The cast holds because strings was created as an ArrayList.
            intent.putStringArrayListExtra("path", (ArrayList<String>) strings);
            intent.putExtra("activityId", activityId);
            mainGroup.openActivity(intent);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the registration on pause means getStrackFragment no longer finds this fragment
        // while it is in the background.
        AppFragmentManager.getAppManager().removeFragment(StampSelectTemplateFm.class);
    }
}
