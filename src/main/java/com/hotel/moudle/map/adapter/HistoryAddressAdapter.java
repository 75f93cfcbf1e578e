/*
 * Lists past address picks in a RecyclerView, showing each one's title. The adapter itself is the
 * click listener of every row and finds the tapped address through the position stored in the
 * row's tag. A tap saves that address to the history cache through MapModuleCacheUtil and then
 * hands it to the activity's poiItemClick. The list is held by reference, so the adapter must be
 * notified after the list changes.
 */
package com.hotel.moudle.map.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hotel.moudle.map.R;
import com.hotel.moudle.map.activitys.StampMapAddressSelectActivity;
import com.hotel.moudle.map.model.MapAddressModel;
import com.hotel.moudle.map.utils.MapModuleCacheUtil;

import java.util.List;

/**
 * The addresses picked before (newest first), one row each; tapping one picks it again and moves
 * it to the front of the history.
 */
public class HistoryAddressAdapter extends RecyclerView.Adapter<HistoryAddressAdapter.ViewHolder> implements View.OnClickListener {

    private StampMapAddressSelectActivity mainGroup;
    private List<MapAddressModel> dataList;

    public HistoryAddressAdapter(StampMapAddressSelectActivity mainGroup, List<MapAddressModel> dataList) {
        this.mainGroup = mainGroup;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_address_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MapAddressModel mapAddressModel = dataList.get(position);
        holder.historyAddressTv.setText(mapAddressModel.getTitle());
        // Set on every bind because holders are reused for other positions; onClick reads this
        // value back.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onClick(View v) {
        // The tag holds the boxed Integer set at bind time, so it is the position as of the last
        // bind.
        MapAddressModel mapAddressModel = dataList.get((int) v.getTag());
        MapModuleCacheUtil.saveHistoryAddressList(mainGroup, mapAddressModel);
        mainGroup.poiItemClick(mapAddressModel);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView historyAddressTv;

        public ViewHolder(View itemView) {
            super(itemView);
            historyAddressTv = (TextView) itemView.findViewById(R.id.history_address_tv);
        }
    }
}
