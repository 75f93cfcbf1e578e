/*
 * Binds a plain list of category names to rows of a RecyclerView, one name per row, without a
 * header and with no click handling.
 */
package com.hotel.ddms.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.models.StampCategoryModel;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StampListFindingCategoryAdapter extends RecyclerView.Adapter<StampListFindingCategoryAdapter.ViewHolder>{

    private List<StampCategoryModel> dataList = new ArrayList<>();
    private Fragment fragment;
    private BaseFragmentActivity mainGroup;

    public StampListFindingCategoryAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<StampCategoryModel> dataList) {
        this.fragment = fragment;
        this.dataList = dataList;
        this.mainGroup = mainGroup;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The holder is stored as the view's tag so it can be read back from the view.
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stamp_list_finding_category_item, viewGroup, false);
        ViewHolder viewHolder = (ViewHolder) itemLayoutView.getTag();

        if (viewHolder == null) {
            viewHolder = new ViewHolder(itemLayoutView);
            itemLayoutView.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // An empty name hides the label; a non-empty name shows it again.
        if(!StringUtils.isEmpty(dataList.get(position).getCategoryName())){
            viewHolder.categoryNameTv.setVisibility(View.VISIBLE);
            viewHolder.categoryNameTv.setText(dataList.get(position).getCategoryName());
        }else{
            viewHolder.categoryNameTv.setVisibility(View.GONE);
        }

    }

    /**
     * 单纯数据列表的数量
     */
    public int getBasicItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    /**
     * Viewholder
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView categoryNameTv;

        public ViewHolder(View convertView) {
            super(convertView);
            categoryNameTv = (TextView) convertView.findViewById(R.id.category_name_tv);

        }
    }


    /**
     * 添加单纯数据，actionType 为 1 时替换原有数据
     */
    public void addData(int actionType, List<StampCategoryModel> data) {
        // With actionType 1 the old list is cleared before the reference is replaced, so another
        // holder of that list object sees it empty. Any other value appends to it, and a null data
        // list there makes addAll throw. Every call redraws all rows.
        if (actionType == 1) {
            if (dataList != null) {
                dataList.clear();
            }
            dataList = data;
        } else {
            if (dataList != null) {
                dataList.addAll(data);
            } else {
                dataList = data;
            }
        }
        notifyDataSetChanged();
    }
}
