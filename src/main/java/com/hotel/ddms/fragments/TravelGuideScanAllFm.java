/*
 * Shows a whole travel guide, titled with its name, as a list of StampBlockModel blocks passed in
 * through setData(Object...). That call must come before initView, because initView reads
 * travelGuideModel and builds the adapter from dataList. The edit menu clears this screen and the
 * guide screens beneath it, then opens TravelGuideEditFm with the same blocks and guide.
 */
package com.hotel.ddms.fragments;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.adapters.TravelGuideScanAllAdapter;
import com.hotel.ddms.models.StampBlockModel;
import com.hotel.ddms.models.TravelGuideModel;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.fragments.BaseFragment;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;

/**
 * 浏览整篇游记
 */

public class TravelGuideScanAllFm extends BaseFragment implements View.OnClickListener {
    public ArrayList<StampBlockModel> dataList = new ArrayList<>();
    private SuperRecyclerView superSrv;
    public TravelGuideScanAllAdapter adapter;
    private TextView commonMenuTv;
    private TravelGuideModel travelGuideModel;

    @Override
    protected int initLayoutId() {
        return R.layout.travel_guide_scan_all;
    }

    @Override
    protected void initView(View mainView) {
        setTitle(mainView.findViewById(R.id.title_tv), travelGuideModel.getTourismStrategyName());
        commonMenuTv = (TextView) mainView.findViewById(R.id.common_menu_tv);
        superSrv = (SuperRecyclerView) mainView.findViewById(R.id.super_srv);
        superSrv.setLayoutManager(new LinearLayoutManager(mainGroup));
        adapter = new TravelGuideScanAllAdapter(mainGroup, this, dataList);
        superSrv.setAdapter(adapter);
        commonMenuTv.setText(mainGroup.getString(R.string.edit));
    }

    @Override
    protected void initEvent(View mainView) {
        mainView.findViewById(R.id.common_back).setOnClickListener(onClickListenerBack);
        commonMenuTv.setOnClickListener(this);
    }

    /**
     * Nothing to load here; all content comes from the arguments stored by setData(Object...).
     */
    @Override
    protected void setData() {

    }

    @Override
    public void setData(Object... datas) {
        super.setData(datas);
        // datas[0] must be the TravelGuideModel and datas[1] an ArrayList of StampBlockModel; any
        // other order fails with a ClassCastException.
        travelGuideModel = (TravelGuideModel) datas[0];
        dataList = (ArrayList<StampBlockModel>) datas[1];
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_menu_tv){
            // 进入编辑页面
            // 把当前fragment从栈顶移除 然后再当前类所在的Activity中开启编辑fragment
            getFragmentManager().popBackStackImmediate();
            AppFragmentManager.getAppManager().removeFragment(TravelGuideFm.class);
            AppFragmentManager.getAppManager().removeFragment(TravelGuideListFm.class);
            AppFragmentManager.getAppManager().removeFragment(TravelGuideScanAllFm.class);
            // The editor receives false and "2", then the blocks and the guide. The image
            // selection screen opens the same editor with true and its own fromPage value.
            mainGroup.addFragment(new TravelGuideEditFm(), "TravelGuideEditFm", false, "2",
                    dataList, travelGuideModel);
        }
    }


}
