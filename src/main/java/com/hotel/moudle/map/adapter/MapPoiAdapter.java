/*
 * Lists POI results as title-and-snippet rows in a RecyclerView and highlights rows whose model is
 * marked selected. Clicking a row clears every selection, reports the tapped model to the host
 * activity, then marks that model and redraws all rows, so exactly one row ends up highlighted.
 * The selection flag lives on the MapAddressModel objects in the shared list. addData swaps in a
 * new list and redraws.
 */
package com.hotel.moudle.map.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hotel.moudle.map.R;
import com.hotel.moudle.map.activitys.MapAddressSelectActivity;
import com.hotel.moudle.map.activitys.StampMapAddressSelectActivity;
import com.hotel.moudle.map.model.MapAddressModel;
import com.hotel.moudle.map.utils.MapModuleCacheUtil;
import com.infrastructure.activitys.BaseFragmentActivity;

import java.util.List;

public class MapPoiAdapter extends RecyclerView.Adapter<MapPoiAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * This must be a MapAddressSelectActivity or a StampMapAddressSelectActivity, because onClick
     * casts it to one of them.
     */
    private BaseFragmentActivity mainGroup;
    private List<MapAddressModel> dataList;

    public MapPoiAdapter(BaseFragmentActivity mainGroup, List<MapAddressModel> dataList) {

        this.mainGroup = mainGroup;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_poi_list_item, parent, false);
        // The holder is also stored as the view's tag.
        ViewHolder holder=(ViewHolder) view.getTag();

        if (holder==null){
            holder= new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        MapAddressModel mapAddressModel=dataList.get(position);

        holder.titleShowTv.setText(mapAddressModel.getTitle());
        holder.snippetShowTv.setText(mapAddressModel.getSnippet());

        // The position is stored as the container's tag so onClick can find the model. One adapter
        // instance is the listener for every row.
        holder.poiContainer.setTag(position);
        holder.poiContainer.setOnClickListener(this);

        // Both branches set a background, so a recycled row never keeps the previous item's
        // highlight.
        if (mapAddressModel.isSelected()){
            holder.poiContainer.setBackgroundColor(mainGroup.getResources().getColor(R.color.gray_c));
        }else {
            holder.poiContainer.setBackgroundColor(Color.WHITE);
        }

    }

    public int getBasicItemCount() {

        // A null list counts as empty, so no rows are shown until data is supplied.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.poi_container) {

                int position=(int)v.getTag();

                // All flags are cleared before the host is called, so the host sees a list with
                // nothing selected. The tapped item is flagged only after its callback returns.
                for (int i = 0; i <getItemCount() ; i++) {

                    dataList.get(i).setIsSelected(false);
                }

                // Any host other than MapAddressSelectActivity is cast to
                // StampMapAddressSelectActivity. Only that path saves the tapped address to the
                // history cache.
                if (mainGroup instanceof MapAddressSelectActivity) {
                    ((MapAddressSelectActivity)mainGroup).poiItemClick(dataList.get(position));
                }else {
                    ((StampMapAddressSelectActivity)mainGroup).poiItemClick(dataList.get(position));
                    MapModuleCacheUtil.saveHistoryAddressList(mainGroup, dataList.get(position));
                }

                dataList.get(position).setIsSelected(true);
                notifyDataSetChanged();
        }
    }

    /**
     * 通过这个方法修改数据
     *
     * @param dataList
     */
    public void addData(List<MapAddressModel> dataList) {

        // The list is replaced by reference, so later changes the caller makes to it show up on
        // the next redraw.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleShowTv, snippetShowTv;
        private View poiContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            titleShowTv= (TextView) itemView.findViewById(R.id.title_show_tv);
            snippetShowTv= (TextView) itemView.findViewById(R.id.snippet_show_tv);
            poiContainer=itemView.findViewById(R.id.poi_container);
        }
    }

}
