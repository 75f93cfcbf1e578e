/*
 * Lists goods entries as rows with a name, a price description and a checkbox, and lets the user
 * tick up to 100 of them. onBindViewHolder fills each row, adjusts the divider lines by row
 * position and tags the container with its position. onClick uses that tag to flip the model's
 * selected flag, and it asks isMax first, so a new tick is refused once 100 are selected. The
 * selection lives in the GoodsInfoModel objects themselves; getDataList exposes them to the
 * caller, and addData replaces or extends that list.
 */
package com.hotel.ddms.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.models.GoodsInfoModel;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import java.util.List;

public class ShapeInfoAdapter extends RecyclerView.Adapter<ShapeInfoAdapter.ViewHolder> implements View.OnClickListener {
    private List<GoodsInfoModel> dataList;
    private BaseFragmentActivity mainGroup;
    private Fragment fragment;
    private int itemWidth;//整个item的宽度
    private int parentPostion;
    public ShapeInfoAdapter(BaseFragmentActivity mainGroup,Fragment fragment,List<GoodsInfoModel> dataList,int parentPostion) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataList = dataList;
        // With a screen 1080 px wide and dip2px(mainGroup, 31) returning 93, this gives (1080 -
        // 93) / 2 = 493, because integer division drops the half.
        itemWidth = (ScreenUtils.getScreenWidth(mainGroup) - ScreenUtils.dip2px(mainGroup,31))/2;
        this.parentPostion = parentPostion;
    }

    public void addData(int requestType, List<GoodsInfoModel> dataList) {
        // 1 means a fresh refresh: replace the list instead of appending
        if (requestType == 1) {
            if (this.dataList != null) {
                this.dataList.clear();
            }
            this.dataList = dataList;
        } else {
            // Appending needs dataList to be non-null, which a constructor list or an earlier
            // type-1 call provides.
            this.dataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shape_info_item,parent,false);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if(viewHolder == null){
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GoodsInfoModel model = dataList.get(position);
        holder.shapeNameTv.setText(model.getGoodsName());
        // The top divider is hidden for every row. Position 0 is tested before the last-row check,
        // so the only item of a one-item list takes this branch: its bottom divider gets the left
        // margin, and its visibility is not set here.
        if(position == 0){//第一个
            holder.topViewLineView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.bottomViewLineView.getLayoutParams();
            layoutParams.leftMargin = ScreenUtils.dip2px(mainGroup,10);
            holder.bottomViewLineView.setLayoutParams(layoutParams);
        }else{
            holder.topViewLineView.setVisibility(View.GONE);
            // Middle rows show an indented bottom divider and the last row hides it. These two
            // branches set visibility explicitly because a recycled view may carry either state.
            if(position != dataList.size() - 1){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.bottomViewLineView.getLayoutParams();
                layoutParams.leftMargin = ScreenUtils.dip2px(mainGroup,10);
                holder.bottomViewLineView.setLayoutParams(layoutParams);
                holder.bottomViewLineView.setVisibility(View.VISIBLE);
            }else{//最后一个
                holder.bottomViewLineView.setVisibility(View.GONE);
            }
        }

        // An empty description and the literal text "null" both fall back to the none string
        // resource.
        if(!StringUtils.isEmpty(model.getGoodsPriceDes()) && !"null".equals(model.getGoodsPriceDes())){
            holder.shapeRemainUumAndPriceTv.setText(model.getGoodsPriceDes());
        }else{
            holder.shapeRemainUumAndPriceTv.setText(mainGroup.getString(R.string.none));
        }

        if(model.isSelected()){
            holder.shapeSelectIv.setImageResource(R.mipmap.check_box_checked);
        }else{
            holder.shapeSelectIv.setImageResource(R.mipmap.check_box_un_check);
        }
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return dataList == null?0:dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView shapeNameTv;
        private TextView shapeRemainUumAndPriceTv;
        private RelativeLayout itemContainer;
        private ImageView shapeSelectIv;
        private View topViewLineView;
        private View bottomViewLineView;

        public ViewHolder(View itemView) {
            super(itemView);
            itemContainer = (RelativeLayout)itemView.findViewById(R.id.item_container);
            shapeSelectIv = (ImageView)itemView.findViewById(R.id.shape_select_iv);
            shapeNameTv = (TextView)itemView.findViewById(R.id.shape_name_tv);
            shapeRemainUumAndPriceTv = (TextView)itemView.findViewById(R.id.shape_remain_num_and_price_tv);
            bottomViewLineView = itemView.findViewById(R.id.bottom_line_v);
            topViewLineView = itemView.findViewById(R.id.top_line_v);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.item_container:
                int position = (int) v.getTag();
                // Unticking is always allowed; a new tick is allowed only while isMax reports
                // fewer than 100 selected. Example: with 99 ticked, tapping an unticked row makes
                // 100, and the next tap on an unticked row shows the toast instead.
                if(dataList.get(position).isSelected() || isMax()){
                    dataList.get(position).setSelected(!dataList.get(position).isSelected());
                    notifyItemChanged(position);
                }else{
                    ToastUtils.showToast(mainGroup,mainGroup.getString(R.string.max_more_than_100_shape));
                }
                break;
        }
    }

    /**
     * Counts selected models and returns as soon as it reaches 100 without scanning the rest. A
     * null or empty list returns true, so ticking is permitted.
     */
    public boolean isMax() {//已经选择了的尺码大于等于100个时返回false，否则返回true
        if (dataList != null && dataList.size() > 0) {
            int selectCount = 0;
            for (GoodsInfoModel selectShapeModel : dataList) {
                if (selectShapeModel.isSelected()) {
                    ++selectCount;
                }
                if(selectCount >= 100){
                    return false;
                }
            }
         }
        return true;
    }
    /**
     * Returns the adapter's own list reference, so the caller reads the selection flags that
     * onClick toggled.
     */
    public List<GoodsInfoModel> getDataList(){
        return dataList;
    }
}
