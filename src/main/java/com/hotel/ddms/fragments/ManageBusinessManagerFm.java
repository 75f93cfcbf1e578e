/*
 * Lists business managers in a vertical list and switches between a normal view and a manage view
 * from the title bar menu. The mode lives in where; each switch changes the menu label, swaps the
 * add and delete buttons and asks the adapter, which was built with this fragment, to rebind its
 * rows. First display and pull-to-refresh both go through loadData.
 */
package com.hotel.ddms.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.adapters.BusinessManagerListAdapter;
import com.hotel.ddms.models.BusinessManagerModel;
import com.infrastructure.fragments.BaseFragment;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理商务经理
 */
public class ManageBusinessManagerFm extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private SuperRecyclerView superRv;

    private TextView commonMenuTv, addManagerTv, deleteManagerTv;

    /**
     * Changed only by the menu case in onClick; every change is followed by notifyDataSetChanged
     * so the rows are bound again.
     */
    public int where = 0; // 0: normal,1: manage

    private List<BusinessManagerModel> dataList;

    private BusinessManagerListAdapter adapter;

    /**
     * The list exists before initView passes it to the adapter, so the adapter is never given
     * null.
     */
    public ManageBusinessManagerFm() {
        dataList = new ArrayList<>();
    }

    @Override
    protected int initLayoutId() {
        return R.layout.manage_business_manager;
    }

    @Override
    protected void initView(View v) {
        setTitleText((TextView) v.findViewById(R.id.title_tv), mainGroup.getString(R.string.manage_the_business_manager));
        commonMenuTv = (TextView) v.findViewById(R.id.common_menu_tv);
        addManagerTv = (TextView) v.findViewById(R.id.add_manager_tv);
        deleteManagerTv = (TextView) v.findViewById(R.id.delete_manager_tv);
        superRv = (SuperRecyclerView) v.findViewById(R.id.show_stamp_list_srv);
        superRv.setLayoutManager(new LinearLayoutManager(mainGroup));
        adapter = new BusinessManagerListAdapter(mainGroup, this, dataList);
        superRv.setAdapter(adapter);
        // Starts in normal mode, so the menu offers manage; onClick swaps this label for cancel
        // while in manage mode.
        commonMenuTv.setText(mainGroup.getString(R.string.manage));
    }

    @Override
    protected void initEvent(View v) {
        v.findViewById(R.id.common_back).setOnClickListener(this);
        v.findViewById(R.id.common_menu).setOnClickListener(this);
        addManagerTv.setOnClickListener(this);
        deleteManagerTv.setOnClickListener(this);
    }

    @Override
    protected void setData() {
        loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back:
                // Pops this fragment off the back stack instead of finishing the activity.
                getFragmentManager().popBackStack();
                break;
            case R.id.common_menu:// 编辑
                // The two branches mirror each other: each one flips the mode, sets the menu
                // label, rebinds the rows, hides one of the add and delete buttons and shows the
                // other.
                if (where == 0) {
                    where = 1;
                    commonMenuTv.setText(mainGroup.getString(R.string.cancel));
                    adapter.notifyDataSetChanged();
                    addManagerTv.setVisibility(View.GONE);
                    deleteManagerTv.setVisibility(View.VISIBLE);
                } else {
                    where = 0;
                    commonMenuTv.setText(mainGroup.getString(R.string.manage));
                    adapter.notifyDataSetChanged();
                    deleteManagerTv.setVisibility(View.GONE);
                    addManagerTv.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.add_manager_tv: // 添加经理人
                mainGroup.addFragment(null);
                break;
        }
    }

    private void loadData() {

    }

}
