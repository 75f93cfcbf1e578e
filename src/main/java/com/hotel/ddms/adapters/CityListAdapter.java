/*
 * Shows a checkable list of cities in a RecyclerView. Each row displays the CityListModel's name
 * and a checkbox icon for its isAdd flag; a tap on the row container flips that flag in place and
 * rebinds just that row.
 */
package com.hotel.ddms.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.models.CityListModel;
import com.infrastructure.activitys.BaseFragmentActivity;

import java.util.ArrayList;

public class CityListAdapter extends RecyclerView.Adapter<CityListAdapter.ViewHolder> implements View.OnClickListener{

    private BaseFragmentActivity mainGroup;
    private Fragment fragment;
    /**
     * Held by reference from the constructor, so toggles made in onClick are visible to whoever
     * passed the list in.
     */
    private ArrayList<CityListModel> dataList;

    public CityListAdapter(BaseFragmentActivity mainGroup, Fragment fragment, ArrayList<CityListModel> objects) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        dataList = objects;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the hosting activity as context rather than the parent's context.
        View item_list_market = LayoutInflater.from(mainGroup).inflate(R.layout.city_address_item, parent, false);
        ViewHolder viewHolder = (ViewHolder) item_list_market.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(item_list_market);
            item_list_market.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        CityListModel cityListModel = dataList.get(position);
        // A null entry skips binding, so the recycled row keeps its previous name, icon and tag.
        if(cityListModel != null){
            holder.cityNameTv.setText(cityListModel.getCityName());
            if(cityListModel.isAdd()){
                holder.selectStateIv.setImageResource(R.mipmap.check_box_checked);
            }else {
                holder.selectStateIv.setImageResource(R.mipmap.check_box_un_check);
            }

            // The position tag is how onClick finds the model; the adapter itself is the listener
            // for every row.
            holder.cityItemLl.setOnClickListener(this);
            holder.cityItemLl.setTag(position);
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onClick(View v) {
        // Only the row container is registered, matched here by its id city_name_ll.
        if(v.getId() == R.id.city_name_ll ){
            int tag = (int) v.getTag();
            CityListModel cityListModel = dataList.get(tag);
            cityListModel.setAdd(!cityListModel.isAdd());
            // set puts back the same object just toggled, so only the flag changes;
            // notifyItemChanged then redraws that row's checkbox.
            dataList.set(tag, cityListModel);
            notifyItemChanged(tag);
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder{

        private TextView cityNameTv;
        private ImageView selectStateIv;
        private LinearLayout cityItemLl;

        public ViewHolder(View itemView) {
            super(itemView);
            cityNameTv = (TextView)itemView.findViewById(R.id.city_name_tv);
            selectStateIv = (ImageView)itemView.findViewById(R.id.select_state_iv);
            cityItemLl = (LinearLayout)itemView.findViewById(R.id.city_name_ll);
        }
    }
}
