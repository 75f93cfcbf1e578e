/*
 * Shows a checkable list of stamp categories and caps the selection at three. Each bound row
 * stores its position as a tag on its container and sends clicks to this adapter. onClick then
 * flips that model's selected flag and refreshes the row, using isMax to count the flags and
 * decide whether another may be turned on. getSelctedCategory reads the same flags back into an id
 * string, so the selected flags on the models are the only selection state.
 */
package com.hotel.ddms.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.models.StampCategoryModel;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.ToastUtils;

import java.util.List;

public class GeneratCategoryAdapter extends RecyclerView.Adapter<GeneratCategoryAdapter.ViewHolder> implements View.OnClickListener {

    private int selPosition = -1;
    
    private BaseFragmentActivity mainGroup;

    private Fragment fragment;

    private List<StampCategoryModel> dataList;

    public GeneratCategoryAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<StampCategoryModel> dataList) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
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
        StampCategoryModel model = dataList.get(position);
        holder.categoryTv.setText(model.getCategoryName());
        holder.categoryCb.setChecked(model.isSelected());
        // The position tag is what onClick reads back to find the model, so it is reset on every
        // bind as holders are reused for other positions.
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View itemContainer;
        private TextView categoryTv;
        private CheckBox categoryCb;

        public ViewHolder(View rootView) {
            super(rootView);
            this.itemContainer = (View) rootView.findViewById(R.id.generat_item_container);
            this.categoryTv = (TextView) rootView.findViewById(R.id.generat_category_tv);
            this.categoryCb = (CheckBox) rootView.findViewById(R.id.generat_category_cb);
        }
    }

    public void addData(List<StampCategoryModel> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Joins the ids of selected models in list order with commas and drops the trailing comma,
     * e.g. ids 4 and 9 selected give "4,9"; returns null, not an empty string, when nothing is
     * selected.
     */
    public String getSelctedCategory() {
        StringBuilder sb = new StringBuilder();
        for (StampCategoryModel model : dataList) {
            if (model.isSelected()) {
                sb.append(model.getCategoryId());
                sb.append(",");
            }
        }
        if(sb.length() > 0) {
            return sb.substring(0, sb.length() - 1).toString();
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.generat_item_container:
                int position = (int) v.getTag();
                // Turning a row on is refused with a toast once three are already on; turning a
                // row off is always allowed, since the check is only made for unselected rows.
                if (!dataList.get(position).isSelected() && !isMax()) {
                    ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.generat_stamp_category_max_3));
                } else {
                    dataList.get(position).setSelected(!dataList.get(position).isSelected());
                    notifyItemChanged(position);
                }
                break;
        }
    }

    /**
     * Returns true while fewer than three models are selected and false as soon as the running
     * count reaches three; a null or empty list returns true. E.g. flags on, off, on, on stop at
     * the fourth model and return false.
     */
    public boolean isMax(){
        if(dataList != null && dataList.size() > 0){
            int counts = 0;
            for(StampCategoryModel model: dataList){
                if(model.isSelected()){
                    counts++;
                }
                if(counts >= 3){
                    return false;
                }
            }
        }
        return true;
    }
}
