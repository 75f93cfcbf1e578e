/*
 * Feeds a RecyclerView with TravelGuideModel rows, each showing a cropped cover thumbnail, a name
 * of at most two lines, an edit-time caption and a place count. Tapping a row opens a
 * TravelGuideFm for that model. A long press asks for confirmation and then passes the guide id to
 * the owning TravelGuideListFm for deletion. Binding stores each row's position as its container's
 * tag, and both click handlers read it back to index dataList, so the list must not change between
 * a bind and a click without a refresh.
 */
package com.hotel.ddms.adapters;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.TravelGuideFm;
import com.hotel.ddms.fragments.TravelGuideListFm;
import com.hotel.ddms.models.TravelGuideModel;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TravelGuideListAdapter extends RecyclerView.Adapter<TravelGuideListAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    private BaseFragmentActivity mainGroup;
    /**
     * Replaced by the constructor and by addData on page 1, so it can become null;
     * getBasicItemCount treats null as zero rows.
     */
    private List<TravelGuideModel> dataList = new ArrayList<>();
    private Fragment fragment;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemContainer;
        public SimpleDraweeView travelGuideSdv;
        public TextView travelGuideNameTv;
        public TextView travelGuideLastEditTimeTv;
        public TextView travelGuideAddressNumTv;

        public ViewHolder(View itemView) {
            super(itemView);
            itemContainer = (RelativeLayout) itemView.findViewById(R.id.item_container);
            travelGuideSdv = (SimpleDraweeView)itemView.findViewById(R.id.travel_guide_sdv);
            travelGuideNameTv = (TextView)itemView.findViewById(R.id.travel_guide_name_tv);
            travelGuideLastEditTimeTv = (TextView)itemView.findViewById(R.id.travel_guide_last_edit_time_tv);
            travelGuideAddressNumTv = (TextView)itemView.findViewById(R.id.travel_guide_address_num_tv);
        }
    }

    /**
     * Keeps the caller's list object itself, so changes made by either side, including the clear
     * in addData, are shared.
     */
    public TravelGuideListAdapter(BaseFragmentActivity main, Fragment fragment, List<TravelGuideModel> list) {
        this.fragment = fragment;
        this.dataList = list;
        this.mainGroup = main;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.travel_guide_list_item, parent, false);
        // The holder is cached as the view's tag; when the view carries no tag, a new holder is
        // built and stored on it.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TravelGuideModel model = dataList.get(position);
        // A non-empty cover URL gets a fixed image-processing query appended so the server returns
        // a thumbnail.
        if (!StringUtils.isEmpty(model.getTourismStrategyCoverImage())) {
            holder.travelGuideSdv.setImageURI(Uri.parse(model.getTourismStrategyCoverImage() + "?imageMogr2/auto-orient/thumbnail/360x/gravity/Center/crop/360x360/blur/1x0/quality/75|imageslim"));
        } else {
            // An empty URI clears the image, so a recycled row does not keep the previous guide's
            // cover.
            holder.travelGuideSdv.setImageURI(Uri.parse(""));
        }
        holder.travelGuideNameTv.setMaxLines(2);
        holder.travelGuideNameTv.setEllipsize(TextUtils.TruncateAt.END);
        holder.travelGuideNameTv.setText(model.getTourismStrategyName());
        holder.travelGuideLastEditTimeTv.setText(model.getTourismStrategyUpdateTime() + mainGroup.getString(R.string.last_edit));
        // Builds the caption from three parts; for example, 5 places gives the total string, then
        // "5", then the location string.
        holder.travelGuideAddressNumTv.setText(mainGroup.getString(R.string.total) + model.getTourismStrategyPlaceNumber() + mainGroup.getString(R.string.location));

        // The tag and listeners are set again on every bind, so a recycled container always points
        // at its current position.
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(this);
        holder.itemContainer.setOnLongClickListener(this);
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
        // Unboxes the Integer position set in onBindViewHolder.
        int tag = (int) v.getTag();
        switch (v.getId()) {
            case R.id.item_container:
                // Passes the clicked model and false as the new fragment's data arguments.
                mainGroup.addFragment(new TravelGuideFm(), "TravelGuideFm", new Object[]{dataList.get(tag), false});
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.item_container:
                int tag = (int) v.getTag();
                deleteDialog(dataList.get(tag).getTourismStrategyId());
                break;
        }
        // Returning true consumes the long press, so the ordinary click does not also fire.
        return true;
    }

    /**
     * Page 1 empties the current list and then adopts the new list object; any other page number
     * appends. For example, 10 rows followed by page 2 with 10 items gives 20.
     */
    public void addData(int pagenum, List<TravelGuideModel> list) {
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

    private void deleteDialog(final String id) {
        new MaterialDialog.Builder(mainGroup)
                .title(R.string.title_tip)
                .content(R.string.delete_select_travel_guide)
                .negativeText(R.string.cancel)
                .positiveText(R.string.submit)
                .positiveColorRes(R.color.dark_gray)
                .negativeColorRes(R.color.dark_gray)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The dialog is closed before deletion starts; the cast requires the
                        // adapter's fragment to be a TravelGuideListFm.
                        dialog.dismiss();
                        ((TravelGuideListFm) fragment).deleteTravelGuide(id);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
