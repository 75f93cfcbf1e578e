/*
 * Lists locally cached draft stamps and lets the user delete them while keeping the scroll
 * position. loadDraftData reads StampCacheUtil and hands the list to a StampListAdapter. A scroll
 * listener records the first visible row and its offset each time the scroll state changes.
 * deleteStamp removes the draft from the cache and scrolls back to that recorded place. Back
 * closes the hosting activity.
 */
package com.hotel.ddms.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.hotel.ddms.R;
import com.hotel.ddms.adapters.StampListAdapter;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.StampModel;
import com.infrastructure.fragments.BaseFragment;
import com.infrastructure.utils.StringUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:草稿箱
 */
public class MyDraftStampsFm extends BaseFragment implements View.OnClickListener{
    private List<StampModel> draftDataList = new ArrayList<>();
    private SuperRecyclerView draftSuperRv;
    private StampListAdapter draftAdapter;
    /**
     * Adapter position of the topmost child at the last scroll state change; it stays 0 until the
     * first scroll.
     */
    private int lastPosition;
    /**
     * Pixel top of that child relative to the list, negative when the row is partly scrolled off;
     * for example -40 for a row 40 px above the top.
     */
    private int lastOffset;
    @Override
    protected int initLayoutId() {
        return R.layout.my_draft_stamps;
    }

    @Override
    protected void initView(View view) {
        draftSuperRv = view.findViewById(R.id.show_draft_stamp_list_srv);
        setTitle(view.findViewById(R.id.title_tv), getString(R.string.stamp_drafts));
        draftSuperRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        draftAdapter = new StampListAdapter(mainGroup, this, draftDataList, 0);
    }

    @Override
    protected void initEvent(View view) {
        view.findViewById(R.id.common_back).setOnClickListener(this);
        draftSuperRv.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A list without a layout manager has no rows to measure, so nothing is recorded.
                if (recyclerView.getLayoutManager() != null){
                    getPositionAndOffset();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_back) {
            if (isAdded() && getActivity() != null){
                // Back finishes the whole activity rather than popping a fragment; nothing happens
                // if the fragment is detached.
                getActivity().finish();
            }
        }
    }

    @Override
    protected void setData() {
        loadDraftData();
    }

    /**
     * 加载草稿箱盖章信息
     */
    public void loadDraftData() {
        draftDataList = StampCacheUtil.getStampCache();
        if (draftAdapter != null){
            // Each call re-attaches the adapter and refills it as page 1, so calling this again
            // reloads the list from the cache.
            draftSuperRv.setAdapter(draftAdapter);
            draftAdapter.addData(1, draftDataList);
        }
    }


    private void getPositionAndOffset() {

        LinearLayoutManager layoutManager =(LinearLayoutManager) draftSuperRv.getRecyclerView().getLayoutManager();
        //获取可视的第一个view
        View topView = layoutManager.getChildAt(0);
        // No child means an empty list, and the values recorded last are kept.
        if(topView != null) {
            //获取与该view的顶部的偏移量
            lastOffset = topView.getTop();
            //得到该View的数组位置
            lastPosition = layoutManager.getPosition(topView);

        }
    }

    public void deleteStamp(StampModel item) {
        // After the cache update the list is scrolled back to lastPosition and lastOffset, so the
        // view stays where the user was.
        if ((item != null)){
            //删除数据缓存
            if (!StringUtils.isEmpty(item.getLocalStampId())){
                StampCacheUtil.removeStampCache(item.getLocalStampId() );
            }else{
                StampCacheUtil.removeStampCacheByLocalStampIdIsNull();
            }
            //恢复滑动位置
            if (draftSuperRv.getRecyclerView().getLayoutManager() != null && lastPosition >= 0) {
                ((LinearLayoutManager)draftSuperRv.getRecyclerView().getLayoutManager()).scrollToPositionWithOffset(lastPosition, lastOffset);
            }
        }
    }
}
