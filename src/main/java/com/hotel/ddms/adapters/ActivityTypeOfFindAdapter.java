/*
 * Shows the category tiles of the find page and sends a tap to the matching screen. Binding fills
 * each tile with its icon and name and stores the row position as the tile's tag. onClick reads
 * that position back, checks it against the current list and branches on the category. Activity
 * categories are handled only when the owning fragment is a FindingsFm, which either handles the
 * tap itself or opens ActivityListFm. Other categories log an analytics event and open either the
 * full stamp list or the stamp-by-type screen for that category.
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.ActivityListFm;
import com.hotel.ddms.fragments.FindingsFm;
import com.hotel.ddms.fragments.ShowStampByTypeWithAddressFm;
import com.hotel.ddms.fragments.ShowStampsFm;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.utils.BaiduTongJiUtil;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;

import java.util.List;

public class ActivityTypeOfFindAdapter extends RecyclerView.Adapter<ActivityTypeOfFindAdapter.ViewHolder> implements View.OnClickListener{

    private BaseFragmentActivity mainGroup;
    private Fragment fragment;
    private List<StampCategoryModel> dataList;

    public ActivityTypeOfFindAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<StampCategoryModel> dataList) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataList = dataList;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView typeIconIv;
        private TextView typeNameTv;
        private LinearLayout typeItemLl;

        public ViewHolder(View itemView) {
            super(itemView);
            typeIconIv = (SimpleDraweeView)itemView.findViewById(R.id.activity_type_icon_sdv);
            typeNameTv = (TextView)itemView.findViewById(R.id.activity_type_name_tv);
            typeItemLl = (LinearLayout)itemView.findViewById(R.id.activity_type_item_ll);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_type_item,parent, false);
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // A null entry leaves the recycled row as it was.
        StampCategoryModel typeObj = dataList.get(position);
        if(typeObj != null){
            // A fixed image-processing query is appended to the icon URL. A null or empty icon
            // skips the load.
            if(typeObj.getCategoryIcon() != null && !StringUtils.isEmpty(typeObj.getCategoryIcon())){
                viewHolder.typeIconIv.setImageURI(Uri.parse(typeObj.getCategoryIcon()+"?imageMogr2/auto-orient/thumbnail/1000x/gravity/Center/crop/1000x1000/blur/1x0/quality/75|imageslim"));
            }


            viewHolder.typeNameTv.setText(typeObj.getCategoryName());
            // The position is tagged rather than the model, so onClick looks up the category in
            // whatever list the adapter holds when the tap happens.
            viewHolder.typeItemLl.setTag(position);
            viewHolder.typeItemLl.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_type_item_ll:
                int position = (int)v.getTag();
                // Skips a position that was bound before the list shrank.
                if(position < dataList.size()){
                    if(dataList.get(position).isActivity()){
                        if(fragment instanceof FindingsFm){
                            // The FindingsFm is taken from the app's fragment stack, not from the
                            // field. A null result would throw on the next call.
                            FindingsFm findingsFm = (FindingsFm) AppFragmentManager.getAppManager().getStrackFragment(FindingsFm.class);
                            if(findingsFm.isOnlyActivity()){      //如果FindingsFm页面只包含活动，直接由FindingsFm处理
                                findingsFm.getActivityState(null);
                            }else{
                                // The tapped category is passed along to the new ActivityListFm.
                                mainGroup.addFragment(new ActivityListFm(),dataList.get(position));
                            }

                            // Logged in both branches, but only when the owning fragment is a
                            // FindingsFm.
                            BaiduTongJiUtil.baiduEventTJ(mainGroup,BaiduTongJiUtil.FIND_COME_TO_ACTIVITY,mainGroup.getString(R.string.baidu_event_tj_come_to_activity));
                        }

                    }else{

                        // The event id is the tag-stamp prefix plus the category id, so each
                        // category is counted separately, with its name as the label.
                        BaiduTongJiUtil.baiduEventTJ(mainGroup, BaiduTongJiUtil.FIND_COME_TO_TAG_STAMP+dataList.get(position).getCategoryId(), dataList.get(position).getCategoryName());

                        // Type "2" opens the full collection with no category attached. Any other
                        // type passes the category to the address-filtered screen.
                        if("2".equals(dataList.get(position).getType())){ //2.全集邮票
                            BaiduTongJiUtil.baiduEventTJ(mainGroup, BaiduTongJiUtil.FIND_SCAN_ALL_STAMP,mainGroup.getString(R.string.baidu_event_tj_find_scan_all_stamp));
                            mainGroup.addFragment(new ShowStampsFm());
                        }else{
                            mainGroup.addFragment(new ShowStampByTypeWithAddressFm(),dataList.get(position));
                        }

                    }
                }
        }
    }
}
