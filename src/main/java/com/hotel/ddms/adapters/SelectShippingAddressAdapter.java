/*
 * Shows a list of shipping addresses as rows with the contact name and mobile, a merged address
 * line and a checkbox, and tracks one chosen row. addData replaces or extends the list, and
 * onBindViewHolder fills each row and tags its container with the row's position. onClick reads
 * that tag and moves the selection between rows by toggling the models' select flags.
 * getSelectData then returns the model at newSelectPosition, so it follows the last click as long
 * as the list has not been reordered.
 */
package com.hotel.ddms.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.models.ShippingAddressModel;
import com.huaerlala.cu.utils.StringUtils;
import com.infrastructure.activitys.BaseFragmentActivity;

import java.util.List;

public class SelectShippingAddressAdapter extends RecyclerView.Adapter<SelectShippingAddressAdapter.ViewHolder> implements View.OnClickListener{
    private List<ShippingAddressModel> dataList;
    private BaseFragmentActivity mainGroup;
    private Fragment fragment;
    /**
     * Both positions stay -1 until the first row click; after that newSelectPosition holds the
     * current choice and oldSelectPosition the one before it.
     */
    public int newSelectPosition = -1;//新选择的位置
    public int oldSelectPosition = -1;//原来选中的位置
    public SelectShippingAddressAdapter(BaseFragmentActivity mainGroup,Fragment fragment, List<ShippingAddressModel> dataList) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataList = dataList;
    }

    public void addData(int requestType, List<ShippingAddressModel> dataList) {
        // 1 means a fresh refresh: replace the list instead of appending
        if (requestType == 1) {
            if (this.dataList != null) {
                this.dataList.clear();
            }
            this.dataList = dataList;
        } else {
            // Appending needs dataList to be non-null, which a constructor list or an earlier
            // type-1 call provides; either branch ends by redrawing the whole list.
            this.dataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_shipping_address_item,parent,false);
        // Reuses a holder kept in the view's tag when there is one; otherwise it builds one and
        // stores it there.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if(viewHolder == null){
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShippingAddressModel model = dataList.get(position);
        holder.buyerNameAndPhoneTv.setText(model.getContactName()+"   "+model.getContactMobile());
        String province = "";
        if(!StringUtils.isEmpty(model.getProvinceName())){
            province = model.getProvinceName();
        }
        String city = "";
        if(!StringUtils.isEmpty(model.getCityName())){
            city = model.getCityName();
        }
        String address = "";
        if(!StringUtils.isEmpty(model.getAddress())){
            address = model.getAddress();
        }
        // Province and city are printed once when they are equal: province "A", city "A" and
        // address "B" give "AB". If both are empty, only the address is shown, and differing
        // values are joined as province, city, address.
        if(!province.equals(city)){
            holder.buyerAddressTv.setText(province + city + address);
        }else{
            if(!StringUtils.isEmpty(province)){
                holder.buyerAddressTv.setText(province + address);
            }else{
                holder.buyerAddressTv.setText(city + address);
            }
        }

        if(model.isSelect()){
            holder.selectAddressIv.setImageResource(R.mipmap.check_box_checked);
        }else{
            holder.selectAddressIv.setImageResource(R.mipmap.check_box_un_check);
        }
        // The position tag lets the single shared onClick find which model was tapped.
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter built with null shows no rows.
        return dataList == null ?0:dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout itemContainer;
        private ImageView selectAddressIv;
        private TextView buyerNameAndPhoneTv;
        private TextView buyerAddressTv;
        public ViewHolder(View itemView) {
            super(itemView);
            itemContainer = (RelativeLayout)itemView.findViewById(R.id.item_container);
            selectAddressIv = (ImageView)itemView.findViewById(R.id.select_address_iv);
            buyerNameAndPhoneTv = (TextView)itemView.findViewById(R.id.buyer_name_and_phone_tv);
            buyerAddressTv = (TextView)itemView.findViewById(R.id.buyer_address_tv);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.item_container:
                int position = (int)v.getTag();
                // After the first click both fields are set, so each later click shifts the
                // current choice into oldSelectPosition and takes the tapped row as new. Example:
                // choosing row 2 and then row 5 flips the flags of rows 2 and 5; tapping row 5
                // again changes nothing.
                if(newSelectPosition != -1&&oldSelectPosition != -1){
                    oldSelectPosition = newSelectPosition;
                    newSelectPosition = position;
                    if(oldSelectPosition != newSelectPosition){//不是本身
                        dataList.get(oldSelectPosition).setSelect(!dataList.get(oldSelectPosition).isSelect());
                        dataList.get(newSelectPosition).setSelect(!dataList.get(newSelectPosition).isSelect());
                        notifyDataSetChanged();
                    }

                }else{
                    // On the first click both positions become the tapped row and only its flag is
                    // flipped, so refreshing that one row is enough.
                    oldSelectPosition = newSelectPosition = position;
                    dataList.get(newSelectPosition).setSelect(!dataList.get(newSelectPosition).isSelect());
                    notifyItemChanged(newSelectPosition);
                }

                break;
        }
    }

    /**
     * Returns null until a row has been clicked.
     */
    public ShippingAddressModel getSelectData() {
        if(newSelectPosition != -1){
            return dataList.get(newSelectPosition);
        }
        return null;
    }
}
