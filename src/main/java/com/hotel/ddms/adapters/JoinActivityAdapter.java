/*
 * Lists activities with a checkbox image each and lets any number be toggled on or off.
 * onBindViewHolder draws the checked or unchecked image from the model's selected flag and tags
 * the row container with its position. onClick uses that tag to flip the flag and rebind only that
 * row. addData swaps in a new list wholesale, so the flags on the models are the only record of
 * what is selected.
 */
package com.hotel.ddms.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.models.ActivityModel;
import com.infrastructure.activitys.BaseFragmentActivity;

import java.util.List;

/**
 * <p>
 * 活动选择列表页
 * </p>
 */
public class JoinActivityAdapter extends RecyclerView.Adapter<JoinActivityAdapter.ViewHolder> implements View.OnClickListener {

    private BaseFragmentActivity mainGroup;

    private List<ActivityModel> dataList;

    public JoinActivityAdapter(BaseFragmentActivity mainGroup, List<ActivityModel> dataList) {
        this.mainGroup = mainGroup;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.generat_category_item, parent, false);
        ViewHolder holder = (ViewHolder) rootView.getTag();
        if (holder == null) {
            holder = new ViewHolder(rootView);
            rootView.setTag(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ActivityModel model = dataList.get(position);
        holder.categoryNameTv.setText(model.getTitle());
        if (model.isSelected()) {
            holder.categorySelectIv.setImageResource(R.mipmap.check_box_checked);
        } else {
            holder.categorySelectIv.setImageResource(R.mipmap.check_box_un_check);
        }
        // Reset on every bind because recycled holders would otherwise carry a stale position to
        // onClick.
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_container:
                // Each tap inverts this row's flag on its own, so no other row changes and there
                // is no upper limit.
                int position = (int) v.getTag();
                // 多选
                dataList.get(position).setSelected(!dataList.get(position).isSelected());
                notifyItemChanged(position);
                break;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContainer;
        private ImageView categorySelectIv;
        private TextView categoryNameTv;

        public ViewHolder(View rootView) {
            super(rootView);
            this.itemContainer = (RelativeLayout) rootView.findViewById(R.id.item_container);
            this.categorySelectIv = (ImageView) rootView.findViewById(R.id.category_select_iv);
            this.categoryNameTv = (TextView) rootView.findViewById(R.id.category_name_tv);

        }
    }

    /**
     * Replaces rather than appends, and redraws every row because the new list may differ in size
     * and order.
     */
    public void addData(List<ActivityModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }
}
