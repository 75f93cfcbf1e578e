/*
 * Shows district filter chips followed by an extra "edit address" row, and drives the
 * address-filtered stamp screen from them. The row count is the district count plus one, so the
 * last position maps to the edit entry. Selection is tracked both in currSelectedPosition and in
 * each MyCityListModel's selected flag. Tapping a district selects it and deselects the previous
 * one, while tapping the selected one again clears the choice. Each change resets the screen to
 * page one and reloads either activities or stamps, depending on whether typeObj is an activity
 * category.
 */
package com.hotel.ddms.adapters;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.fragments.EditAddressFm;
import com.hotel.ddms.fragments.ShowStampByTypeWithAddressFm;
import com.hotel.ddms.models.MyCityListModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.utils.RequestCodeUtil;
import com.hotel.moudle.user_moudle.activitys.LoginActivity;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;

import java.util.List;

public class AddressScreenAdapter extends RecyclerView.Adapter<AddressScreenAdapter.ViewHolder> implements View.OnClickListener{

    private BaseFragmentActivity mainGroup;
    private List<MyCityListModel> dataList;
    private Fragment fragment;
    /**
     * -1 means no district is chosen. Any other value is an index into dataList.
     */
    private int currSelectedPosition = -1;
    private StampCategoryModel typeObj;

    public AddressScreenAdapter(BaseFragmentActivity mainGroup, Fragment fragment,List<MyCityListModel> dataList,StampCategoryModel typeObj) {
        this.mainGroup = mainGroup;
        this.dataList = dataList;
        this.fragment = fragment;
        this.typeObj = typeObj;
    }

    /**
     * Only stores the index. The row's model is marked selected when that row is next bound.
     */
    public void setCurrSelectedPosition(int currSelectedPosition){
        this.currSelectedPosition = currSelectedPosition;
    }

    public int getCurrSelectedPosition(){
        return currSelectedPosition;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView addressTv;

        public ViewHolder(View itemView) {
            super(itemView);
            addressTv = (TextView)itemView.findViewById(R.id.address_tv);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_screen_item,parent, false);
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        // A position equal to the list size is the extra row that getItemCount adds.
        if(position == dataList.size()){  //编辑地址
            viewHolder.addressTv.setText(mainGroup.getResources().getString(R.string.edit_address));
            viewHolder.addressTv.setOnClickListener(this);
            viewHolder.addressTv.setTag(position);
        }else{
            MyCityListModel addressModel = dataList.get(position);
            viewHolder.addressTv.setText(addressModel.getDistrictName());
            // Binding only ever sets the flag and never clears it. Clearing happens in updateItem,
            // so a model stays highlighted until it is deselected there.
            if(position == currSelectedPosition){
                addressModel.setSelected(true);
            }
            if(addressModel.isSelected()){
                viewHolder.addressTv.setBackgroundResource(R.drawable.corner_selected_view);
                viewHolder.addressTv.setTextColor(mainGroup.getResources().getColor(R.color.blue_sky));
            }else{
                viewHolder.addressTv.setBackgroundResource(R.drawable.corner_def_view);
                viewHolder.addressTv.setTextColor(mainGroup.getResources().getColor(R.color.gray_3));
            }


            viewHolder.addressTv.setOnClickListener(this);
            viewHolder.addressTv.setTag(position);
        }
    }

    /**
     * A null or empty list is ignored and the previous districts stay on screen. Otherwise the
     * list is replaced, not merged.
     */
    public void addDataList(List<MyCityListModel> cityModelList){
        if(cityModelList == null || cityModelList.size() == 0){
            return;
        }
        this.dataList = cityModelList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list still yields one row, the edit entry.
        return dataList == null ? 1 : dataList.size()+1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.address_tv:
                int position = (int)v.getTag();
                if(position == dataList.size()){  //编辑地址
                    // Editing needs a login. An empty stored access_token starts the login screen,
                    // otherwise EditAddressFm opens with the current category.
                    if(StringUtils.isEmpty(PreferencesUtils.getString(mainGroup,"access_token"))){
                        login();
                    }else{
                        mainGroup.addFragment(new EditAddressFm(),typeObj);
                    }

                }else{  //点击地址搜索条件
                    // District taps do nothing unless the address-filtered screen is on the
                    // fragment stack.
                    ShowStampByTypeWithAddressFm showStampByTypeWithAddressFm = (ShowStampByTypeWithAddressFm) AppFragmentManager.getAppManager().getStrackFragment(ShowStampByTypeWithAddressFm.class);
                    if(showStampByTypeWithAddressFm != null) {
                        updateItem(position);
                    }
                }
                break;
                default:
                    break;
        }
    }

    public void login(){
        // The fragment tag and the FROM_PAGE extra both name the address screen. The request code
        // marks the returned result as coming from this login.
        mainGroup.currFragmentTag = "ShowStampByTypeWithAddressFm";
        Intent intent=new Intent(mainGroup, LoginActivity.class);
        intent.putExtra("FROM_PAGE","ShowStampByTypeWithAddressFm");
        mainGroup.startActivityForResult(intent,RequestCodeUtil.ADDRESS_SCREEN_ADAPTER_LOGIN_RC);
    }

    private void updateItem(int position) {
        // With district 2 selected, tapping 2 again takes this branch and clears the choice.
        // Tapping 5 instead takes the else branch, unmarks 2 and marks 5.
        if(currSelectedPosition == position){
            dataList.get(position).setSelected(false);
            notifyItemChanged(position);
            // Reset before reloading, so the next tap on any row counts as a fresh selection.
            currSelectedPosition = -1;

            //获取全部
            if(fragment instanceof ShowStampByTypeWithAddressFm) {
                ShowStampByTypeWithAddressFm showStampByTypeWithAddressFm = (ShowStampByTypeWithAddressFm) AppFragmentManager.getAppManager().getStrackFragment(ShowStampByTypeWithAddressFm.class);
                if(showStampByTypeWithAddressFm != null) {
                    // The title switches to the all-stamps label, and an empty district code asks
                    // for every item.
                    showStampByTypeWithAddressFm.upDataTitle(mainGroup.getString(R.string.all_stamps));
                    showStampByTypeWithAddressFm.setAllStamps(true);
                    showStampByTypeWithAddressFm.setPageNum(1);

                    if(typeObj.isActivity()){ //如果是活动获取活动集
                        showStampByTypeWithAddressFm.loadActivityData("");
                    }else{
                        showStampByTypeWithAddressFm.loadDataByAddress("");
                    }
                }
            }
        }else{
            // Clearing is skipped when the old index no longer fits the list.
            if(currSelectedPosition != -1 && currSelectedPosition < dataList.size()) {
                dataList.get(currSelectedPosition).setSelected(false);
                notifyItemChanged(currSelectedPosition);
            }
            currSelectedPosition = position;
            dataList.get(position).setSelected(true);
            notifyItemChanged(position);

            //按所选地址获取
            if(fragment instanceof ShowStampByTypeWithAddressFm){
                ShowStampByTypeWithAddressFm showStampByTypeWithAddressFm = (ShowStampByTypeWithAddressFm) AppFragmentManager.getAppManager().getStrackFragment(ShowStampByTypeWithAddressFm.class);
                if(showStampByTypeWithAddressFm != null){
                    // The title, level and district code all come from the chosen model, and the
                    // page number restarts at 1 before loading.
                    showStampByTypeWithAddressFm.upDataTitle(dataList.get(position).getDistrictName());
                    showStampByTypeWithAddressFm.setAllStamps(false);
                    showStampByTypeWithAddressFm.setPageNum(1);
                    showStampByTypeWithAddressFm.setLevel(dataList.get(position).getLevel());

                    if(typeObj.isActivity()){ //如果是活动获取活动集
                        showStampByTypeWithAddressFm.loadActivityData(dataList.get(position).getDistrictCode());
                    }else{
                        showStampByTypeWithAddressFm.loadDataByAddress(dataList.get(position).getDistrictCode());
                    }

                }
            }
        }
    }
}
