/*
 * Drives a two-kind RecyclerView for choosing stamp categories: position 0 is a header holding a
 * nested list of ActivityModel entries, and positions 1 to n map to dataList indices 0 to n-1. The
 * header binds a new JoinActivityAdapter and sizes the nested list by the number of activities;
 * body rows show a category name and a checkbox. Tapping a body row toggles its selection, but a
 * new selection is refused with a toast once three are selected, as counted by isMax. addData and
 * addActivityData replace or extend the two lists and refresh the affected rows.
 */
package com.hotel.ddms.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.models.ActivityModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * View type for position 0, the activity header; BODY covers every later position.
     */
    private static final int HEAD = 0;

    private static final int BODY = 1;

    private Fragment fragment;
    private BaseFragmentActivity mainGroup;
    private List<StampCategoryModel> dataList;

    /**
     * Half of the screen width left after subtracting ScreenUtils.dip2px(mainGroup, 31), computed
     * once at construction.
     */
    private int itemWidth;

    private List<ActivityModel> activityDataList;

    /**
     * Nested adapter for the header, replaced by a new instance each time row 0 is bound.
     */
    private JoinActivityAdapter adapter;
    public CategoryAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<StampCategoryModel> dataList, List<ActivityModel> activityDataList) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataList = dataList;
        this.activityDataList = activityDataList;
        itemWidth = (ScreenUtils.getScreenWidth(mainGroup) - ScreenUtils.dip2px(mainGroup, 31.0F)) / 2;
    }

    /**
     * Page 1 clears the old list in place and adopts data; other pages append, which needs
     * dataList to be non-null.
     */
    public void addData(int pageIndex, List<StampCategoryModel> data) {
        if (pageIndex == 1) {
            if (dataList != null) {
                dataList.clear();
            }
            this.dataList = data;
        } else {
            this.dataList.addAll(data);
        }

        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts share one ViewHolder class; fields whose id is absent from the inflated
        // layout stay null, which is why header binding checks each view before use.
        if (viewType == HEAD) {
            View item_list_market = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_activity_item, parent, false);
            ViewHolder viewHolder = (ViewHolder) item_list_market.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(item_list_market);
                item_list_market.setTag(viewHolder);
            }
            return viewHolder;

        } else {
            View item_list_market = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_item, parent, false);
            ViewHolder viewHolder = (ViewHolder) item_list_market.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(item_list_market);
                item_list_market.setTag(viewHolder);
            }
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(position == 0){
            // With no activities the header block and both divider lines are hidden, leaving row 0
            // present but empty.
            if(activityDataList == null || activityDataList.size() == 0){
                if(holder.joinActivityRl != null){
                    holder.joinActivityRl.setVisibility(View.GONE);
                }

                if(holder.lineView != null){
                    holder.lineView.setVisibility(View.GONE);
                }

                if(holder.activityLine != null){
                    holder.activityLine.setVisibility(View.GONE);
                }

            }else {
                if(holder.joinActivityRl != null){
                    holder.joinActivityRl.setVisibility(View.VISIBLE);
                }

                if(holder.lineView != null){
                    holder.lineView.setVisibility(View.VISIBLE);
                }

                if(holder.activityLine != null){
                    holder.activityLine.setVisibility(View.VISIBLE);
                }
            }


            // The nested list's height is set to the activity count times dip2px(mainGroup, 55),
            // so with four activities it is four times that row value and grows with the list.
            adapter = new JoinActivityAdapter(mainGroup,activityDataList);

            int height = activityDataList.size() * ScreenUtils.dip2px(mainGroup,55.0F);

            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.activitySrv.getLayoutParams();
            linearParams.height = height;
            holder.activitySrv.setLayoutParams(linearParams);

            holder.activitySrv.setAdapter(adapter);


        }else {
            // the first row is the activity header, so shift to the category index
            position = position - 1;
            // The top line is hidden for every category. The first and middle categories get their
            // bottom line indented by dip2px(mainGroup, 10); only the last category, at index size
            // - 1, forces its bottom line visible and leaves its margin untouched.
            if(position == 0){
                holder.topViewLineView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.bottomViewLineView.getLayoutParams();
                linearParams.leftMargin = ScreenUtils.dip2px(mainGroup,10.0F);
                holder.bottomViewLineView.setLayoutParams(linearParams);

            }else {
                holder.topViewLineView.setVisibility(View.GONE);

                if((position) == dataList.size() - 1  ){
                    holder.bottomViewLineView.setVisibility(View.VISIBLE);
                }else {
                    RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) holder.bottomViewLineView.getLayoutParams();
                    linearParams.leftMargin = ScreenUtils.dip2px(mainGroup,10.0F);
                    holder.bottomViewLineView.setLayoutParams(linearParams);
                }

            }

            // position now indexes dataList, so adapter position 3 reads dataList.get(2).
            StampCategoryModel stampCategoryModel = dataList.get(position);
            holder.categoryNameTv.setText(stampCategoryModel.getCategoryName());

            if (stampCategoryModel.isSelected()) {
                holder.categorySelectIv.setImageResource(R.mipmap.check_box_checked);
            } else {
                holder.categorySelectIv.setImageResource(R.mipmap.check_box_un_check);
            }

            // The tag holds the dataList index, not the adapter position, which is why onClick
            // notifies tag + 1.
            holder.itemContainer.setTag(position);
            holder.itemContainer.setOnClickListener(this);
        }

    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() + 1 : 1;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_container) {
            int tag = (int) v.getTag();
            StampCategoryModel stampCategoryModel = dataList.get(tag);

            // Deselecting is always allowed; selecting is allowed only while isMax returns true.
            // With three already selected, tapping a fourth leaves it unchanged and shows the
            // max_3 toast.
            if (stampCategoryModel.isSelected() || isMax()) {
                stampCategoryModel.setSelected(!stampCategoryModel.isSelected());
                // Converts back to adapter position: the third category, tag 2, refreshes row 3.
                notifyItemChanged(tag + 1);
            } else {
                ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.max_3));
            }
        }
    }

    // returns false once three categories are selected
    public boolean isMax() {

        // The loop returns false as soon as the third selected item is counted, without scanning
        // the rest; a null or empty list returns true.
        int i = 0;

        if (dataList != null && dataList.size() > 0) {
            for (StampCategoryModel stampCategoryModel : dataList) {
                if (stampCategoryModel.isSelected()) {
                    i++;

                }
                if (i >= 3) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Replaces the activity list and rebinds only row 0, which builds a fresh nested adapter from
     * the new list.
     */
    public void addActivityData(List<ActivityModel> activityDataList) {

        this.activityDataList = activityDataList;
        notifyItemChanged(0);
    }

    /**
     * Returns the live list, so callers see selection flags as clicks have toggled them.
     */
    public List<StampCategoryModel> getDataList() {
        return dataList;
    }

    public List<ActivityModel> getActivityDataList() {
        return activityDataList;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, even with no categories, since getItemCount returns 1
        // for a null list.
        if(position == 0){
            return HEAD;
        }else {
            return BODY;
        }

    }

    /**
     * Header and body share this holder; activitySrv exists only in the header layout, so the
     * LinearLayoutManager is attached only when that view was found.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemContainer;
        private ImageView categorySelectIv;
        private TextView categoryNameTv;
        private RelativeLayout joinActivityRl;
        private SuperRecyclerView activitySrv;
        private View lineView;
        private View bottomViewLineView;
        private View topViewLineView;
        private View activityLine;

        public ViewHolder(View itemView) {
            super(itemView);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.item_container);
            categorySelectIv = (ImageView) itemView.findViewById(R.id.category_select_iv);
            categoryNameTv = (TextView) itemView.findViewById(R.id.category_name_tv);
            joinActivityRl = (RelativeLayout) itemView.findViewById(R.id.join_activity_rl);
            activitySrv = (SuperRecyclerView) itemView.findViewById(R.id.activity_join_srv);
            lineView = (View) itemView.findViewById(R.id.line_view);
            bottomViewLineView = (View) itemView.findViewById(R.id.bottom_line_v);
            topViewLineView = (View) itemView.findViewById(R.id.top_line_v);
            activityLine = itemView.findViewById(R.id.activity_line_view);

            if(activitySrv != null){
                activitySrv.setLayoutManager(new LinearLayoutManager(mainGroup));
            }
        }
    }
}
