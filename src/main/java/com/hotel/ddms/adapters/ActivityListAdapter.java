/*
 * Shows one combined list of activities, the ones not yet over first and then the ones already
 * over, each as a cover image with a divider above it. An end marker appears on the first finished
 * entry. The item count sums both lists from the AllActivityModel, and binding rebuilds the same
 * combined list to pick the entry for a position. Taps on the image or the name carry the bound
 * ActivityModel in the view tag and are handed to the owning ActivityListFm. addData swaps the
 * model and redraws every row.
 */
package com.hotel.ddms.adapters;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.ActivityListFm;
import com.hotel.ddms.models.ActivityModel;
import com.hotel.ddms.models.AllActivityModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.utils.FrescoUtil;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.activitys.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * ActivityListFm页面Adapter
 */

public class ActivityListAdapter extends RecyclerView.Adapter<ActivityListAdapter.ViewHolder> implements View.OnClickListener{

private BaseFragmentActivity mainGroup;
private Fragment fragment;
/**
 * Can be null until addData is called, in which case the list shows no rows and binding does
 * nothing.
 */
private AllActivityModel dataModel;
private StampCategoryModel typeObj;

public ActivityListAdapter(BaseFragmentActivity mainGroup, Fragment fragment, AllActivityModel dataModel,StampCategoryModel typeObj) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataModel = dataModel;
        this.typeObj = typeObj;
        }

public class ViewHolder extends RecyclerView.ViewHolder {

    private SimpleDraweeView showSdv;
    private TextView activityNameTv;
    private View line;
    private LinearLayout endFlagLl;

    public ViewHolder(View itemView) {
        super(itemView);
        showSdv = (SimpleDraweeView)itemView.findViewById(R.id.show_image_sdv);
        activityNameTv = (TextView)itemView.findViewById(R.id.activity_name_tv);
        line = (View)itemView.findViewById(R.id.line_view);
        endFlagLl = (LinearLayout)itemView.findViewById(R.id.activity_end_flag_ll);
    }
}

@NonNull
@Override
public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_activity_list_item,parent, false);
        // The holder is kept as the view's tag, and when the tag is empty a new holder is built
        // and attached.
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        if (viewHolder == null) {
        viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        }
        return viewHolder;
        }

@Override
public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        if(dataModel != null){

        // The divider is hidden only on the first row, so no line sits above the list.
        if(position==0){
        viewHolder.line.setVisibility(View.GONE);
        }else{
        viewHolder.line.setVisibility(View.VISIBLE);
        }

        // With 3 ongoing activities, positions 0 to 2 are ongoing and position 3 is the first
        // finished one, so the marker shows only there.
        if(position == dataModel.getNotOverActivityList().size()){
        viewHolder.endFlagLl.setVisibility(View.VISIBLE);
        }else{
        viewHolder.endFlagLl.setVisibility(View.GONE);
        }

        // A position indexes into ongoing-then-finished order, the same order getItemCount counts
        // in.
        List<ActivityModel> activityModelList = new ArrayList<>();
        activityModelList.addAll(dataModel.getNotOverActivityList());
        activityModelList.addAll(dataModel.getAlreadyOverActivityList());
        ActivityModel activityModel = activityModelList.get(position);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.showSdv.getLayoutParams();

        /*
        fresco为异步加载图片，图片加载完成之前需要自己设置图片的宽高，以防止宽高比错误导致页面出现异常，这里将图片宽高比设置为2:1
         */
        params.height = (ScreenUtils.getScreenWidth(mainGroup)/2);
        // Half the screen width in whole pixels, so a 1080-pixel-wide screen gives a height of
        // 540.
        viewHolder.showSdv.setLayoutParams(params);

        FrescoUtil.displayImage(viewHolder.showSdv, Uri.parse(activityModel.getCoverimage()));

        viewHolder.showSdv.setOnClickListener(this);
        viewHolder.activityNameTv.setOnClickListener(this);

        // The model goes into the tag for onClick, and each rebind overwrites it on the recycled
        // views.
        viewHolder.showSdv.setTag(activityModel);
        viewHolder.activityNameTv.setTag(activityModel);

        }
}

@Override
public int getItemCount() {
        if(dataModel == null){
        return 0;
        }else{
        // A null list counts as zero, so 4 ongoing and a null finished list give 4 rows.
        return (dataModel.getNotOverActivityList() == null ? 0 : dataModel.getNotOverActivityList().size()) +(dataModel.getAlreadyOverActivityList() == null ? 0 : dataModel.getAlreadyOverActivityList().size());
        }
        }

/**
 * Replaces the whole model rather than appending to it, then redraws all rows.
 */
public void addData(AllActivityModel dataModel){
        this.dataModel = dataModel;

        notifyDataSetChanged();
        }

@Override
public void onClick(View v) {
        switch (v.getId()){
        case R.id.show_image_sdv:
        case R.id.activity_name_tv:
        // Both clickable views carry the same model tag. The owning fragment must be an
        // ActivityListFm or the cast below throws ClassCastException.
        ActivityModel activityModel = (ActivityModel)v.getTag();
        ((ActivityListFm)fragment).getActivityState(activityModel);
        break;
default:
        break;
        }
        }
}
