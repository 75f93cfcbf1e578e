/*
 * Feeds a RecyclerView with StampBlockModel rows, each showing a thumbnail, an address and a time.
 * The row's GPS text opens a location view for that picture. Binding stores the row position as a
 * tag on both the container and the GPS text, and onClick uses it to index dataList. addData
 * replaces the list on page 1 and appends on later pages, sharing the caller's list object.
 */
package com.hotel.ddms.adapters;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hotel.ddms.R;
import com.hotel.ddms.models.StampBlockModel;
import com.hotel.moudle.map.activitys.MapLocationActivity;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TravelGuideScanAllAdapter extends RecyclerView.Adapter<TravelGuideScanAllAdapter.ViewHolder> implements View.OnClickListener {
    private BaseFragmentActivity mainGroup;
    private List<StampBlockModel> dataList = new ArrayList<>();
    private Fragment fragment;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemContainer;
        public SimpleDraweeView travelGuideSdv;
        public TextView pictureAddressTv;
        public TextView pictureTimeTv;
        public TextView clickOneKeyGpsTv;

        public ViewHolder(View itemView) {
            super(itemView);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.item_container);
            travelGuideSdv = (SimpleDraweeView)itemView.findViewById(R.id.travel_guide_sdv);
            pictureAddressTv = (TextView)itemView.findViewById(R.id.picture_address_tv);
            pictureTimeTv = (TextView)itemView.findViewById(R.id.picture_time_tv);
            clickOneKeyGpsTv = (TextView)itemView.findViewById(R.id.click_one_key_gps_tv);
        }
    }

    public TravelGuideScanAllAdapter(BaseFragmentActivity main, Fragment fragment, List<StampBlockModel> list) {
        this.fragment = fragment;
        this.dataList = list;
        this.mainGroup = main;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.travel_guide_scan_all_item, parent, false);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StampBlockModel model = dataList.get(position);
        // Unlike the guide list, there is no empty check here: the image-processing query is
        // always appended to the full block image path.
        holder.travelGuideSdv.setImageURI(Uri.parse(model.getBlockImagePathFull()+ "?imageMogr2/auto-orient/thumbnail/360x/gravity/Center/crop/360x360/blur/1x0/quality/75|imageslim"));

        holder.pictureAddressTv.setText(model.getBlockImageAddress());
        holder.pictureTimeTv.setText(model.getBlockImageTime());

        // Both views are tagged with the position because onClick reads the tag before it checks
        // which view was clicked.
        holder.clickOneKeyGpsTv.setTag(position);
        holder.clickOneKeyGpsTv.setOnClickListener(this);
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    public int getBasicItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onClick(View v) {
        int tag = (int) v.getTag();
        switch (v.getId()) {
            case R.id.click_one_key_gps_tv:
                StampBlockModel model = dataList.get(tag);
                // Coordinates count as missing when either is empty or exactly "0"; for example,
                // lat "0" with lng "121.5" falls back to opening a map app with the address only.
                if (StringUtils.isEmpty(model.getBlockImageLat()) || StringUtils.isEmpty(model.getBlockImageLng()) || "0".equals(model.getBlockImageLat()) || "0".equals(model.getBlockImageLng())) {
                    mainGroup.openMapApp("", "", model.getBlockImageAddress());
                } else {
                    Bundle bundle = new Bundle();
                    // Latitude goes under "positionX" and longitude under "positionY"; non-numeric
                    // text that passes the check makes parseDouble throw.
                    bundle.putDouble("positionX", Double.parseDouble(model.getBlockImageLat()));
                    bundle.putDouble("positionY", Double.parseDouble(model.getBlockImageLng()));
                    bundle.putString("address", model.getBlockImageAddress());
                    mainGroup.openActivity(MapLocationActivity.class, bundle);
                }
                break;
        }
    }

    /**
     * Page 1 clears the old list, which is the caller's list, and then adopts the new one; other
     * pages append, so dataList must be non-null by then.
     */
    public void addData(int pagenum, List<StampBlockModel> list) {
        if (pagenum == 1) {
            if (dataList != null) {
                dataList.clear();
            }
            this.dataList = list;
        } else {
            this.dataList.addAll(list);
        }
        notifyDataSetChanged();
    }
}
