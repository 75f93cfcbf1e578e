/*
 * Backs an editable, numbered list of photo blocks, each showing an image, a location line, a
 * capture time and an arrival time. Binding loads the image from a local file or a remote URL.
 * When a block has coordinates but no address, binding starts a reverse lookup whose callback
 * writes the address into the model and rebinds that row. Arrival time is picked in two steps, a
 * date dialog and then a time dialog, both tagged with the row position, which build the stored
 * string piece by piece. Add, delete and row taps go to the TravelGuideEditFm host, and
 * setListData inserts new blocks.
 */
package com.hotel.ddms.adapters;

import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.CoordinateConverter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.TravelGuideEditFm;
import com.hotel.ddms.models.StampBlockModel;
import com.hotel.moudle.map.interfaces.OnGetAddressListener;
import com.hotel.moudle.map.utils.GetAddressUtil;
import com.huaerlala.cu.utils.DateUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class TravelGuideEditAdapter extends RecyclerView.Adapter<TravelGuideEditAdapter.ViewHolder> implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private BaseFragmentActivity mainGroup;
    private List<StampBlockModel> dataList;
    /**
     * Count of non-null blocks, reset and rebuilt on each isOnlyPicData call.
     */
    private int lastPicCount;
    /**
     * Created on first use in onBindViewHolder and reused for every later row.
     */
    private CoordinateConverter converter;
    private Fragment fragment;

    public TravelGuideEditAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<StampBlockModel> dataList){
        this.mainGroup = mainGroup;
        this.dataList = dataList;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.travel_guide_edit_item, parent, false);
        TravelGuideEditAdapter.ViewHolder viewHolder = (TravelGuideEditAdapter.ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new TravelGuideEditAdapter.ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final TravelGuideEditAdapter.ViewHolder holder, final int position) {
        StampBlockModel model = dataList.get(position);
        Uri uri = null;
        // Type 2 blocks read from a local file path; other types are remote URLs with a fixed
        // processing suffix appended.
        if (model.getType() == 2) {
            uri = Uri.fromFile(new File(model.getBlockImagePathFull()));
        } else {
            if (StringUtils.isEmpty(model.getBlockImagePathFull())) {
                // A non-type-2 block with no image path skips the rest of binding, so its address,
                // number, times and click listeners are not set on this pass.
                return;
            }
            uri = Uri.parse(model.getBlockImagePathFull() + "?imageMogr2/auto-orient/thumbnail/360x/gravity/Center/crop/360x360/blur/1x0/quality/75|imageslim");
        }

        // Width and height are stored as strings and must parse as integers, since
        // Integer.parseInt throws otherwise. They set the decode size, and auto-rotation is on.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(Integer.parseInt(model.getBlockImageWidth()), Integer.parseInt(model.getBlockImageHeight())))
                .setAutoRotateEnabled(true)
                .build();

        // Passing the holder's current controller lets Fresco reuse it when the view is rebound.
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                .setOldController(holder.pictureSdv.getController());
        AbstractDraweeController controller = controllerBuilder.setImageRequest(request)
                .build();

        holder.pictureSdv.setController(controller);

        // A stored address is shown as is. With no address, && binds tighter than ||, so the
        // not-known text shows when both coordinates are empty or either one is "0" or "0.0"; the
        // loading text shows otherwise.
        if (StringUtils.isEmpty(model.getBlockImageAddress())) {
            if (StringUtils.isEmpty(model.getBlockImageLat()) && StringUtils.isEmpty(model.getBlockImageLng())
                    || "0.0".equals(model.getBlockImageLat()) || "0.0".equals(model.getBlockImageLng()) || "0".equals(model.getBlockImageLat()) || "0".equals(model.getBlockImageLng())) {
                SpannableStringBuilder span = new SpannableStringBuilder(mainGroup.getString(R.string.Indentation_2_character) + mainGroup.getString(R.string.not_know));
                // Characters 0 to 2 are drawn transparent, so the leading indentation takes up
                // space without being seen; all three branches apply the same span.
                span.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.pictureAddressTv.setText(span);
            } else {
                SpannableStringBuilder span = new SpannableStringBuilder(mainGroup.getString(R.string.Indentation_2_character) + mainGroup.getString(R.string.address_loading));
                span.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.pictureAddressTv.setText(span);
            }
        } else {
            SpannableStringBuilder span = new SpannableStringBuilder(mainGroup.getString(R.string.Indentation_2_character) + model.getBlockImageAddress());
            span.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.pictureAddressTv.setText(span);
        }

        // A lookup starts only when both coordinates are non-empty, no address is stored and
        // neither coordinate is "0" or "0.0". With only one coordinate present, the line stays at
        // the loading text.
        if (!StringUtils.isEmpty(model.getBlockImageLat()) && !StringUtils.isEmpty(model.getBlockImageLng())) {
            if (StringUtils.isEmpty(model.getBlockImageAddress()) && !"0.0".equals(model.getBlockImageLat()) && !"0.0".equals(model.getBlockImageLng()) && !"0".equals(model.getBlockImageLat()) && !"0".equals(model.getBlockImageLng())) {
                // The position tag on the text view lets the asynchronous callback find its row
                // later, since the view may have been rebound to another position by then.
                holder.pictureAddressTv.setTag(position);
                if(converter == null){
                    converter = new CoordinateConverter(mainGroup);
                }
                // Coordinates are parsed as doubles here. When the converter reports no map data
                // for the point, getAddressForGoogle is used; otherwise getAddress is used.
                if(!converter.isAMapDataAvailable(Double.parseDouble(model.getBlockImageLat()), Double.parseDouble(model.getBlockImageLng()))){
                    new GetAddressUtil().getAddressForGoogle(mainGroup, holder.pictureAddressTv, model.getBlockImageLat(), model.getBlockImageLng(), new OnGetAddressListener() {
                        @Override
                        public void onSuccess(View view, String currentLocationAddress, String lat, String lng) {
                            // The index comes from the view's tag at callback time. The result is
                            // kept only if that row still exists and still has the same lat and
                            // lng strings, so a late answer for a recycled view is dropped.
                            // Example: if row 3 has been rebound to a block at other coordinates,
                            // it fails the equals check and is left alone.
                            int index = (int) view.getTag();
                            StampBlockModel stampBlockModel = index < dataList.size() ? dataList.get(index) : null;
                            if (stampBlockModel == null || stampBlockModel.getBlockImageLat() == null) {
                                return;
                            }
                            if (stampBlockModel.getBlockImageLat().equals(lat) && stampBlockModel.getBlockImageLng().equals(lng) && !StringUtils.isEmpty(currentLocationAddress)) {
                                stampBlockModel.setBlockImageAddress(currentLocationAddress);
                                notifyItemChanged(index);
                            }
                        }
                    });
                }else{
                    new GetAddressUtil().getAddress(mainGroup, holder.pictureAddressTv, model.getBlockImageLat(), model.getBlockImageLng(), new OnGetAddressListener() {
                        @Override
                        public void onSuccess(View view, String currentLocationAddress, String lat, String lng) {
                            int index = (int) view.getTag();
                            StampBlockModel stampBlockModel = index < dataList.size() ? dataList.get(index) : null;
                            if (stampBlockModel == null || stampBlockModel.getBlockImageLat() == null) {
                                return;
                            }
                            if (stampBlockModel.getBlockImageLat().equals(lat) && stampBlockModel.getBlockImageLng().equals(lng) && !StringUtils.isEmpty(currentLocationAddress)) {
                                // Results from getAddress are stored with the near string
                                // appended, while the Google branch stores the address alone.
                                stampBlockModel.setBlockImageAddress(currentLocationAddress + mainGroup.getString(R.string.near));
                                notifyItemChanged(index);
                            }
                        }
                    });
                }
            }
        }
        // Rows are numbered from 1, so position 0 shows "1".
        holder.pictureAddressPositionTv.setText(position + 1 + "");

        if (!StringUtils.isEmpty(model.getBlockImageTime())) {
            holder.pictureTimeTv.setText(mainGroup.getString(R.string.take_pic_time) + model.getBlockImageTime());
        } else {
            holder.pictureTimeTv.setText(mainGroup.getString(R.string.take_pic_time) + mainGroup.getString(R.string.not_know));
        }

        holder.pictureAddRl.setTag(position);
        holder.pictureAddRl.setOnClickListener(this);
        holder.pictureDeleteRl.setTag(position);
        holder.pictureDeleteRl.setOnClickListener(this);
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(this);

        // A stored arrival time is converted from the seconds format to minutes precision. When
        // the conversion gives nothing, the stored text is shown unchanged.
        if(!StringUtils.isEmpty(model.getArrivalTime())){
            String timeStr = DateUtils.getStringDateToAnyString(model.getArrivalTime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
            if(!StringUtils.isEmpty(timeStr)){
                holder.addArrivedTimeTv.setText(timeStr);
            }else{
                holder.addArrivedTimeTv.setText(model.getArrivalTime());
            }
        }else{
            holder.addArrivedTimeTv.setText(mainGroup.getString(R.string.add_arrive_time));
        }

        // Each bind sets a new listener that captures this bind's position, which the cancel
        // handler uses to clear the arrival time.
        holder.addArrivedTimeTv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(TravelGuideEditAdapter.this,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                // Cancelling the date dialog empties the row's arrival time.
                dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        StampBlockModel model = dataList.get(position);
                        model.setArrivalTime("");
                    }
                });
                dpd.showYearPickerFirst(false);
                dpd.setVersion(DatePickerDialog.Version.VERSION_2);
                // The position is passed as the fragment tag, and onDateSet reads it back from the
                // dialog to know which row to update.
                dpd.show(mainGroup.getFragmentManager(), position + "");
            }
        });
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth){
        String month;
        // monthOfYear is zero-based, so it is raised by one, and both parts are zero-padded;
        // monthOfYear 0 and dayOfMonth 5 become "01" and "05".
        int monthOfInt = monthOfYear + 1;
        if(monthOfInt < 10){
            month = "0" + monthOfInt + "";
        }else{
            month = monthOfInt + "";
        }

        String day;
        if(dayOfMonth < 10){
            day = "0" + dayOfMonth;
        }else{
            day = dayOfMonth + "";
        }

        // The date part ends with a space so onTimeSet can append the hour and minute directly.
        String dateStr = year + "-" + month + "-" + day + " ";

        final int position = Integer.parseInt(view.getTag().toString());

        Calendar calendar = Calendar.getInstance();
        // The time dialog opens in 24-hour mode at the current time and is shown with the same
        // position tag.
        TimePickerDialog tpd = TimePickerDialog.newInstance(this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        tpd.setVersion(TimePickerDialog.Version.VERSION_2);
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                StampBlockModel model = dataList.get(position);
                model.setArrivalTime("");
            }
        });
        // The date-only string is stored now, before the time is chosen, and cancelling the time
        // dialog clears it again.
        StampBlockModel model = dataList.get(position);
        model.setArrivalTime(dateStr);

        tpd.show(mainGroup.getFragmentManager(), position + "");
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second){
        // The tag given when the time dialog was shown identifies the row.
        int position = Integer.parseInt(view.getTag());
        String hour;
        if(hourOfDay < 10){
            hour = "0" + hourOfDay;
        }else{
            hour = hourOfDay + "";
        }

        String minuteStr;
        if(minute < 10){
            minuteStr = "0" + minute;
        }else{
            minuteStr = minute + "";
        }

        StampBlockModel model = dataList.get(position);
        String modelTime = model.getArrivalTime();
        // Appends HH:mm to the stored date prefix; hour 9 and minute 7 add "09:07", completing the
        // yyyy-MM-dd HH:mm form. The row is rebound only at this point.
        String timeStr = modelTime + hour + ":" + minuteStr;
        model.setArrivalTime(timeStr);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        // dataList must not be null here.
        return dataList.size() ;
    }

    @Override
    public void onClick(View view) {
        // Every view using this listener carries its row position as an Integer tag.
        int position = (int) view.getTag();
        int id = view.getId();
        if (id == R.id.picture_add_rl) {
            // isMax shows a toast and returns false once the list holds more than 100 blocks;
            // otherwise the host opens image selection for the slot after this row.
            if (isMax()) {
                ((TravelGuideEditFm) fragment).isNeedClose = false;
                ((TravelGuideEditFm) fragment).goSelectImage(position + 1);
            }
        } else if (id == R.id.picture_delete_rl) {
            // At least one non-null block must remain. Otherwise the block is removed, the host
            // gets the updated list and the removed index, and all rows are rebound so the
            // numbering stays in order.
            if (isOnlyPicData()) {
                ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.least_one_pic));
                return;
            } else {
                dataList.remove(position);
                ((TravelGuideEditFm) fragment).removeMarker(dataList, position);
                notifyDataSetChanged();
            }
        } else if (id == R.id.item_container) {
            ((TravelGuideEditFm) fragment).moveCamera(dataList.get(position));
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContainer;
        private SimpleDraweeView pictureSdv;
        private RelativeLayout pictureDeleteRl;
        private RelativeLayout pictureAddRl;
        private TextView pictureAddressTv;
        private TextView pictureAddressPositionTv;
        private TextView pictureTimeTv;
        private TextView arrivedTimeTv;
        private TextView addArrivedTimeTv;

        public ViewHolder(View view) {
            super(view);
            itemContainer = (RelativeLayout) view.findViewById(R.id.item_container);
            pictureSdv = (SimpleDraweeView) view.findViewById(R.id.picture_sdv);
            pictureDeleteRl = (RelativeLayout) view.findViewById(R.id.picture_delete_rl);
            pictureAddRl = (RelativeLayout) view.findViewById(R.id.picture_add_rl);
            pictureAddressTv = (TextView) view.findViewById(R.id.picture_address_tv);
            pictureAddressPositionTv = (TextView) view.findViewById(R.id.picture_address_position_tv);
            pictureTimeTv = (TextView) view.findViewById(R.id.picture_time_tv);
            arrivedTimeTv = (TextView) view.findViewById(R.id.arrived_time_tv);
            addArrivedTimeTv = (TextView) view.findViewById(R.id.add_arrived_time_tv);
        }
    }

    public void setListData(List<StampBlockModel> stampPicModeldata) {
        // Replaces the list reference without notifying, so the caller must refresh the view.
        this.dataList = stampPicModeldata;
    }

    public void setListData(List<StampBlockModel> stampPicModeldata, int position){
        // Position -1, or a position at or beyond the end, appends and returns, so no scroll
        // follows. Otherwise the items are inserted one by one from position, keeping their order,
        // and every row from position on is rebound, so the shifted rows get their new numbers.
        if(dataList.size() <= position || position == -1){
            dataList.addAll(stampPicModeldata);
            // The inserted range starts at the old size; adding 2 blocks to 5 notifies positions 5
            // and 6.
            notifyItemRangeInserted(dataList.size() - stampPicModeldata.size(), stampPicModeldata.size());
            return;
        }
        if (stampPicModeldata != null && stampPicModeldata.size() > 0) {
            int index = position;
            for (int i = 0, size = stampPicModeldata.size(); i < size; i++) {
                dataList.add(index, stampPicModeldata.get(i));
                notifyItemInserted(index);
                index++;
            }
            notifyItemRangeChanged(position, dataList.size() - position);
        }
        if(position > -1){
            ((TravelGuideEditFm) fragment).scrollToposition(position);
        }
    }

    public List<StampBlockModel> getStampPicModelData() {
        // Returns the adapter's own list, so changes made through it affect the adapter directly.
        return dataList;
    }

    public boolean isOnlyPicData() {
        // Counts non-null blocks and stops at the second one; a null or empty list, or one with a
        // single non-null block, yields true.
        lastPicCount = 0;
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0, size = dataList.size(); i < size; i++) {
                if (dataList.get(i) != null) {
                    lastPicCount++;
                }
                if (lastPicCount > 1) {
                    return false;
                }
            }
            if (lastPicCount > 1) {
                return false;
            }
        }
        return true;
    }

    private boolean isMax() {
        if (dataList != null && dataList.size() > 100) {
            ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.max_30));
            return false;
        }
        return true;
    }
}
