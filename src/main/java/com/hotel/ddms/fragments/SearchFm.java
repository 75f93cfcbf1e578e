/*
 * Search screen for stamps. When the page opens, hot keywords are loaded into a tag cloud. A
 * query, entered with the keyboard's search action or picked from a tag, loads matching results in
 * pages. Each new search resets pageNum to 1 and hides the tag cloud, while load-more repeats the
 * query with the current box text and the next page. The keyword request and the result request
 * share the single subscription field, so a search started before the keywords arrive cancels that
 * keyword request.
 */
package com.hotel.ddms.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.adapters.AllStampAdapter;
import com.hotel.ddms.models.ShortcutKeyModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.huaerlala.cu.utils.KeyboardUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.EmojiExcludeFilterUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import me.kaede.tagview.OnTagClickListener;
import me.kaede.tagview.Tag;
import me.kaede.tagview.TagView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 搜索页面
 */
public class SearchFm extends BaseFragment implements View.OnClickListener, OnMoreListener {
    /**搜索框*/
    private EditText searchEt;

    private TextView searchCancelTv;
    private SuperRecyclerView superRv;
    //适配器
    private AllStampAdapter adapter;
    //列表数据
    private List<StampModel> dataList = new ArrayList<>();
    //标签列表
    private List<ShortcutKeyModel> keyDataList = new ArrayList<>();
    /**
     * Tag cloud of hot keywords; its tag positions match indexes in keyDataList.
     */
    private TagView tagV;

    //页码
    private int pageNum = 1;
    /**
     * Load-more only fetches while this is true; each result page sets it from the server's
     * pagination.
     */
    private boolean isHasMore = true;

    @Override protected int initLayoutId() {
        return R.layout.search;
    }

    @Override protected void initView(View root) {
        // Adjust-resize makes the window shrink above the soft keyboard instead of the keyboard
        // covering the results.
        mainGroup.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        searchEt = (EditText) root.findViewById(R.id.search_et);
        searchCancelTv = (TextView) root.findViewById(R.id.search_cancel_tv);
        superRv = (SuperRecyclerView) root.findViewById(R.id.super_srv);

        tagV = (TagView) root.findViewById(R.id.quick_search_tagv);

        //设置布局样式
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mainGroup);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        superRv.setLayoutManager(linearLayoutManager);
        adapter = new AllStampAdapter(mainGroup, dataList);
        superRv.setAdapter(adapter);

        // The search box takes focus and the keyboard opens as soon as the view is built.
        searchEt.requestFocus();
        KeyboardUtils.setInputMethod(mainGroup, searchEt, true);

        // The filter excludes emoji from the box and is given the no_emoji string as its message.
        searchEt.setFilters(new InputFilter[]{new EmojiExcludeFilterUtils(mainGroup, getString(R.string.no_emoji))});
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 3: 键盘上的搜索键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A new search always starts at page 1. An empty or blank query only closes
                    // the keyboard and sends no request.
                    pageNum = 1;
                    String key = searchEt.getText().toString().trim();
                    if (!StringUtils.isEmpty(key)) {
                        showProgressDialog(mainGroup.getString(R.string.loading));
                        loadData(key);
                    } else {
                        //关闭键盘
                        KeyboardUtils.setHideInputMethod(mainGroup);
                    }
                }
                // Returning true consumes every editor action, including the ones that are not the
                // search action.
                return true;
            }
        });
    }

    @Override protected void initEvent(View root) {
        superRv.setOnMoreListener(this);

        // The cancel text uses the base fragment's onClickListenerBack handler.
        searchCancelTv.setOnClickListener(onClickListenerBack);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override protected void setData() {
        // The empty view is hidden until a search actually returns no rows.
        if (superRv != null) {
            superRv.getEmptyView().setVisibility(View.GONE);
        }
        //获取热门搜索词汇
        loadKeyData();
    }

    //加载更多
    @Override public void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos) {
        superRv.hideMoreProgress();
        // Load-more reads the box at this moment, so it fetches the next pageNum for whatever text
        // is in the box now.
        if(isHasMore) {
            loadData(searchEt.getText().toString().trim());
        }
    }

    /**
     * 获取热门搜索词汇
     */
    private void loadKeyData() {
        // The keyword request is the first one on this screen, so this normally has nothing
        // running to cancel.
        unsubscribe();
        subscription = Network.getStampApi()
                .getSearchKey(RequestUtil.getRequestParams(mainGroup))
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
                        if(!(AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) != null &&
                                AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())){
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        if(baseModel.getCode() == 200) {
                            // The keyword list is replaced as a whole, and then initTagData turns
                            // it into tags.
                            keyDataList = baseModel.getList();
                            initTagData();
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * 通过搜索关键词，获取戳列表
     */
    private void loadData(String str) {
        // The tag cloud is hidden once any search starts, and nothing in this class shows it
        // again.
        tagV.setVisibility(View.GONE);
        unsubscribe();
        subscription = Network.getStampApi()
                .getSearch(RequestUtil.getSearch(mainGroup, str, pageNum))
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
                        if(!(AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class) != null &&
                                AppFragmentManager.getAppManager().getStrackFragment(NetWorkErrorFm.class).isVisible())){
                            mainGroup.addFragment(new NetWorkErrorFm(), new Object[]{e.getMessage(), 1});
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onNext(BaseModel baseModel) {
                        cancelProgressDialog();
                        if(baseModel.getCode() == 200) {
                            dataList = baseModel.getList();
                            // The adapter receives each page with its number. The empty view
                            // appears only when page 1 comes back null or with no rows.
                            adapter.addData(pageNum, dataList);
                            //无数据
                            if(pageNum == 1 && (dataList == null || dataList.size() == 0)) {
                                superRv.getEmptyView().setVisibility(View.VISIBLE);
                            }
                            // Example: page 1 returns with hasMore true, so pageNum becomes 2 and
                            // the next load-more asks for page 2. A missing pagination or hasMore
                            // false stops load-more.
                            if(baseModel.getPagination() != null && baseModel.getPagination().isHasMore()) {
                                isHasMore = true;
                                pageNum ++;
                            } else {
                                isHasMore = false;
                            }
                        } else {
                            ToastUtils.showToast(mainGroup, StringUtils.isEmpty(baseModel.getMessage()) ? getString(R.string.server_error) : baseModel.getMessage());
                        }
                    }
                });
    }

    /**
     * 初始化标签依赖数据
     */
    private void initTagData() {
        // A null or empty keyword list adds no tags and sets no click listener.
        if(keyDataList == null || keyDataList.size() <= 0) {
            return ;
        }
        List<Tag> tags = new ArrayList<>();
        for (int i = 0; i < keyDataList.size(); i++) {
            // Tags are created in keyDataList order with a fixed style: gray text, white fill,
            // light gray border, radius 5 and text size 12. This order lets a click position index
            // straight back into the list.
            Tag tag = new Tag(keyDataList.get(i).getKeyword());
            tag.tagTextColor = getResources().getColor(R.color.gray_3);
            tag.layoutColor =  getResources().getColor(R.color.white);
            tag.radius = 5f;
            tag.tagTextSize = 12f;
            tag.layoutBorderSize = 1f;
            tag.layoutBorderColor = getResources().getColor(R.color.gray_df);
            tags.add(tag);
        }
        tagV.addTags(tags);
        tagV.setOnTagClickListener(new OnTagClickListener() {
            /**
             * 标签点击事件
             * @param position
             * @param tag
             */
            @Override
            public void onTagClick(int position, Tag tag) {
                // The keyword is written into the box and then read back trimmed. Load-more later
                // reads the box, so it keeps paging through this same keyword.
                searchEt.setText(keyDataList.get(position).getKeyword());
                pageNum = 1;
                showProgressDialog(mainGroup.getString(R.string.loading));
                String key = searchEt.getText().toString().trim();
                loadData(key);
            }
        });
    }
}
