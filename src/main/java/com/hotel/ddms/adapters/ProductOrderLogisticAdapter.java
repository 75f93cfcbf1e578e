/*
 * Binds logistic tracking entries into RecyclerView rows drawn as a vertical timeline, each with a
 * dot, a connecting line, the entry text and its time. onBindViewHolder styles the first entry in
 * the accent colour and the rest in grey. It hides the connecting line on the last entry, and also
 * when there is only one entry.
 */
package com.hotel.ddms.adapters;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.models.LogisticModel;
import com.infrastructure.activitys.BaseFragmentActivity;

import java.util.List;

public class ProductOrderLogisticAdapter extends RecyclerView.Adapter<ProductOrderLogisticAdapter.ViewHolder> implements View.OnClickListener {
    private BaseFragmentActivity mainGroup;
    private Fragment fragment;
    /**
     * getItemCount calls size on this directly, so the list must be non-null; the caller's
     * instance is used as is.
     */
    private List<LogisticModel> dataList;

    public ProductOrderLogisticAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<LogisticModel> dataList) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataList = dataList;
    }

    @Override
    public ProductOrderLogisticAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_order_logistic_item, parent, false);
        ProductOrderLogisticAdapter.ViewHolder vh = (ProductOrderLogisticAdapter.ViewHolder) v.getTag();
        if (vh == null) {
            vh = new ProductOrderLogisticAdapter.ViewHolder(v);
            v.setTag(vh);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        LogisticModel logisticModel=dataList.get(position);
        // The content view shows the entry text and its time on two lines, and the time view
        // repeats the time.
        holder.logisticsInfoContentTv.setText(logisticModel.getContext()+"\n"+logisticModel.getFtime());
        holder.logisticsInfoTimeTv.setText(logisticModel.getFtime());

        // Every branch sets both text colours, the dot colour and the line visibility, so a
        // recycled holder never keeps styling from its previous row. With three entries, row 0 is
        // accent with a line, row 1 grey with a line and row 2 grey without one; a single entry
        // takes this first branch, so it is accent with the line hidden.
        if (position==0){
            holder.logisticsInfoContentTv.setTextColor(mainGroup.getResources().getColor(R.color.color_accent));
            holder.logisticsInfoTimeTv.setTextColor(mainGroup.getResources().getColor(R.color.color_accent));
            // The dot's background must be a GradientDrawable for this cast, and its fill colour
            // is changed in place rather than replaced.
            GradientDrawable myGrad = (GradientDrawable)holder.pointView.getBackground();
            myGrad.setColor(mainGroup.getResources().getColor(R.color.color_accent));
            if(dataList.size()>1){
                holder.lineView.setVisibility(View.VISIBLE);
            }else{
                holder.lineView.setVisibility(View.GONE);
            }
        }else if (position==dataList.size()-1){
            holder.logisticsInfoContentTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_6));
            holder.logisticsInfoTimeTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_6));
            GradientDrawable myGrad = (GradientDrawable)holder.pointView.getBackground();
            myGrad.setColor(mainGroup.getResources().getColor(R.color.gray_df));
            holder.lineView.setVisibility(View.GONE);
        }else {
            holder.logisticsInfoContentTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_6));
            holder.logisticsInfoTimeTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_6));
            GradientDrawable myGrad = (GradientDrawable)holder.pointView.getBackground();
            myGrad.setColor(mainGroup.getResources().getColor(R.color.gray_df));
            holder.lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Finds the four timeline views once per holder, so binding only sets their text, colours and
     * visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private View pointView;
        private View lineView;
        private TextView logisticsInfoContentTv;
        private TextView logisticsInfoTimeTv;

        public ViewHolder(View itemView) {
            super(itemView);
            pointView = itemView.findViewById(R.id.point_view);
            lineView = itemView.findViewById(R.id.line_view);
            logisticsInfoContentTv = itemView.findViewById(R.id.logistics_info_content_tv);
            logisticsInfoTimeTv = itemView.findViewById(R.id.logistics_info_time_tv);
        }
    }

}
