/*
 * Shows branch companies as a single-choice checkbox list whose checked state lives in each
 * model's selected flag. Each row container holds its position as an Integer tag, and the adapter,
 * acting as click listener, clears the flag at the previous position, sets it at the clicked one,
 * redraws the list and then calls checkData on the fragment cast to SelectBranchCompanyFm.
 * newSelectPosition is the current choice that getSelectData reads back.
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
import com.hotel.ddms.fragments.SelectBranchCompanyFm;
import com.hotel.ddms.models.BranchCompanyModel;
import com.infrastructure.activitys.BaseFragmentActivity;

import java.util.List;

public class SelectBranchCompanyAdapter extends RecyclerView.Adapter<SelectBranchCompanyAdapter.ViewHolder> implements View.OnClickListener {
    private List<BranchCompanyModel> dataList;
    private BaseFragmentActivity mainGroup;
    private Fragment fragment;
    /**
     * Both positions are -1 until the first click, and addData does not reset them.
     */
    public int newSelectPosition = -1;
    public int oldSelectPosition = -1;

    public SelectBranchCompanyAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<BranchCompanyModel> dataList) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataList = dataList;
    }

    /**
     * loadType 1 replaces the list, and any other value appends to the existing list, which must
     * then be non-null.
     */
    public void addData(int loadType, List<BranchCompanyModel> list) {
        if (loadType == 1) {
            if (this.dataList != null) {
                this.dataList.clear();
            }
            this.dataList = list;
        } else {
            this.dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_branch_company_item,
                parent, false);
        SelectBranchCompanyAdapter.ViewHolder holder = (SelectBranchCompanyAdapter.ViewHolder) view.getTag();
        if (holder == null) {
            holder = new SelectBranchCompanyAdapter.ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final SelectBranchCompanyAdapter.ViewHolder holder, int position) {
        BranchCompanyModel model = dataList.get(position);
        holder.branchNameTv.setText(model.getCompanyName());
        // The checkbox image follows the model's flag, so the selection survives row recycling.
        if (model.isSelected())
            holder.selectBranchIv.setImageResource(R.mipmap.check_box_checked);
        else
            holder.selectBranchIv.setImageResource(R.mipmap.check_box_un_check);
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_container) {
            Integer position = (Integer) v.getTag();
            // On the first click both positions take the clicked one. For example, clicking 3 then
            // 5 unsets 3 and sets 5. Clicking 5 again changes nothing, because clicking the
            // selected row never deselects it.
            if (newSelectPosition == -1 || oldSelectPosition == -1) {
                oldSelectPosition = position;
                newSelectPosition = position;
                dataList.get(newSelectPosition).setSelected(true);
            } else {
                oldSelectPosition = newSelectPosition;
                newSelectPosition = position;
                if (oldSelectPosition != newSelectPosition) {
                    dataList.get(oldSelectPosition).setSelected(false);
                    dataList.get(newSelectPosition).setSelected(true);
                }
            }
            // The whole list is redrawn before the fragment is told, and the cast fails if the
            // fragment is not a SelectBranchCompanyFm.
            notifyDataSetChanged();
            ((SelectBranchCompanyFm)fragment).checkData();
        }
    }

    /**
     * Returns null until some row has been clicked.
     */
    public BranchCompanyModel getSelectData(){
        if(newSelectPosition != -1){
            return dataList.get(newSelectPosition);
        }else{
            return null;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContainer;
        private ImageView selectBranchIv;
        private TextView branchNameTv;

        public ViewHolder(View view) {
            super(view);
            this.itemContainer = (RelativeLayout) view.findViewById(R.id.item_container);
            this.selectBranchIv = (ImageView) view.findViewById(R.id.select_branch_iv);
            this.branchNameTv = (TextView) view.findViewById(R.id.branch_name_tv);
        }
    }
}
