/*
 * Lists business manager entries in a RecyclerView and, depending on the hosting
 * ManageBusinessManagerFm's where field, lets rows be toggled as selected. Binding blanks each
 * row's status, name and avatar, then shows the selection icon matching the model's selected flag
 * when where is not 0. A tap on the whole row flips that flag only when where is 1 and rebinds
 * just that row. addData replaces the list on page 1 or appends later pages.
 */
package com.hotel.ddms.adapters;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.ManageBusinessManagerFm;
import com.hotel.ddms.models.BusinessManagerModel;
import com.infrastructure.activitys.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class BusinessManagerListAdapter extends RecyclerView.Adapter<BusinessManagerListAdapter.ViewHolder> implements View.OnClickListener {


    private BaseFragmentActivity mainGroup;
    private List<BusinessManagerModel> dataList = new ArrayList<>();
    /**
     * Must be a ManageBusinessManagerFm: both binding and clicks cast it to read where, so any
     * other Fragment type throws ClassCastException.
     */
    private Fragment fragment;

    public BusinessManagerListAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<BusinessManagerModel> objects) {
        this.fragment = fragment;
        dataList = objects;
        this.mainGroup = mainGroup;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item_list_market = LayoutInflater.from(parent.getContext()).inflate(R.layout.business_manager_list_manage_business_manager_item, parent, false);
        BusinessManagerListAdapter.ViewHolder viewHolder = (BusinessManagerListAdapter.ViewHolder) item_list_market.getTag();
        if (viewHolder == null) {
            viewHolder = new BusinessManagerListAdapter.ViewHolder(item_list_market);
            item_list_market.setTag(viewHolder);

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        BusinessManagerModel businessManagerModel = dataList.get(position);
        // Status, name and avatar are reset to empty on every bind, so a recycled row never shows
        // the previous entry's text or image; no model field is written into them.
        holder.mamageStatusTv.setText("");
        holder.manageNameTv.setText("");
        holder.headSdv.setImageURI(Uri.parse(""));
        // The position tag lets onClick map a tapped row back to its dataList index.
        holder.wholeLayoutRl.setTag(position);


        holder.selectedTrue.setTag(position);
        holder.selectedFalse.setTag(position);

        holder.wholeLayoutRl.setOnClickListener(this);
        // where 0 hides both selection icons; any other value shows the one matching isSelected.
        // With where 2, for example, the icons appear but onClick toggles only when where is 1, so
        // taps change nothing. The next-step arrow is visible in both branches.
        if(((ManageBusinessManagerFm)fragment).where == 0){
            holder.nextStepIv.setVisibility(View.VISIBLE);
            holder.selectedFalse.setVisibility(View.GONE);
            holder.selectedTrue.setVisibility(View.GONE);
        } else{
            holder.nextStepIv.setVisibility(View.VISIBLE);
            if(businessManagerModel.isSelected()){
                holder.selectedFalse.setVisibility(View.GONE);
                holder.selectedTrue.setVisibility(View.VISIBLE);
            } else{
                holder.selectedFalse.setVisibility(View.VISIBLE);
                holder.selectedTrue.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null list counts as zero; getItemCount returns this value unchanged.
     */
    public int getBasicItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.whole_layout_rl) {
            int tag = (int) v.getTag();
            if(((ManageBusinessManagerFm)fragment).where == 1) {
                // Flipping the flag on the model and notifying only that position makes
                // onBindViewHolder swap the two icons for that single row.
                dataList.get(tag).setSelected(!dataList.get(tag).isSelected());
                notifyItemChanged(tag);
            }

        }
    }

    /**
     * Holds the row's child views, found once by id when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView mamageStatusTv;
        private RelativeLayout wholeLayoutRl;
        private SimpleDraweeView headSdv;
        private TextView manageNameTv;
        private ImageView nextStepIv;
        private ImageView selectedFalse;
        private ImageView selectedTrue;

        public ViewHolder(View itemView) {
            super(itemView);
            mamageStatusTv = (TextView)itemView.findViewById(R.id.mamage_status_tv);
            wholeLayoutRl = (RelativeLayout)itemView.findViewById(R.id.whole_layout_rl);
            headSdv = (SimpleDraweeView)itemView.findViewById(R.id.head_sdv);
            manageNameTv = (TextView)itemView.findViewById(R.id.manage_name_tv);
            nextStepIv = (ImageView)itemView.findViewById(R.id.next_step_iv);
            selectedFalse = (ImageView)itemView.findViewById(R.id.selected_false);
            selectedTrue = (ImageView)itemView.findViewById(R.id.selected_true);
        }
    }

    public void addData(int pageIndex, List<BusinessManagerModel> data) {
        // Page 1 clears the old list in place, which empties it for any other holder, then adopts
        // data; later pages append, or adopt data when the list is null.
        if (pageIndex == 1) {
            if (dataList != null) {
                dataList.clear();
            }
            this.dataList = data;
        } else {
            if (dataList != null) {
                this.dataList.addAll(data);
            } else {
                this.dataList = data;
            }
        }

        notifyDataSetChanged();
    }
}
