/*
 * Lists provinces, each with a nested list of its cities and a checkbox that toggles whether the
 * province is added. onBindViewHolder builds a new CityListAdapter for every province row and
 * sizes the nested list from its city count. Tapping the province header reads the row position
 * from its tag, flips the model's add flag, and rebinds that row. addData replaces the whole list.
 */
package com.hotel.ddms.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.models.AddressModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;

public class EditAddressAdapter extends RecyclerView.Adapter<EditAddressAdapter.ViewHolder> implements View.OnClickListener {

    private BaseFragmentActivity mainGroup;

    private Fragment fragment;

    /**
     * Entries may be null. A null entry is counted in getItemCount, but its row is skipped during
     * binding.
     */
    private List<AddressModel> dataList;

    private StampCategoryModel typeObj;

    public EditAddressAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<AddressModel> dataList, StampCategoryModel typeObj) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataList = dataList;
        this.typeObj = typeObj;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the activity rather than the parent's context. Every holder is built from
        // address_item.
        View convertView = LayoutInflater.from(mainGroup).inflate(R.layout.address_item, parent, false);
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // 省名称TExtView
        if (dataList.get(position) != null) {
            // Every bind sets up a fresh layout manager and CityListAdapter, so a recycled holder
            // never shows another province's cities.
            viewHolder.provinceNameTv.setText(dataList.get(position).getProvinceName());

            viewHolder.citySrv.setLayoutManager(new LinearLayoutManager(mainGroup));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.citySrv.getLayoutParams();
            // Gives the nested list a fixed height of 50dp per city, so for 3 cities 3 × 50.0 =
            // 150dp. The nested list is sized to show all cities.
            layoutParams.height = ScreenUtils.dip2px(mainGroup, (int) Math.ceil(dataList.get(position).getCityDtoList().size() * 50.0));
            viewHolder.citySrv.setLayoutParams(layoutParams);
            viewHolder.citySrv.setAdapter(new CityListAdapter(mainGroup, fragment, dataList.get(position).getCityDtoList()));

            // The position tag lets onClick find which province was tapped.
            viewHolder.provinceLl.setOnClickListener(this);
            viewHolder.provinceLl.setTag(position);

            // 是否选中的图标
            if (dataList.get(position).isAdd()) {
                viewHolder.itemFlagIv.setImageResource(R.mipmap.check_box_checked);
            } else {
                viewHolder.itemFlagIv.setImageResource(R.mipmap.check_box_un_check);
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Replaces the list reference rather than appending, then rebinds all rows.
     */
    public void addData(List<AddressModel> list) {
        this.dataList = list;
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView provinceNameTv;

        private SuperRecyclerView citySrv;

        private ImageView itemFlagIv;

        private LinearLayout provinceLl;

        public ViewHolder(View v) {
            super(v);
            provinceNameTv = (TextView) v.findViewById(R.id.province_name_tv);
            provinceLl = (LinearLayout) v.findViewById(R.id.province_name_ll);
            citySrv = (SuperRecyclerView) v.findViewById(R.id.city_of_province_srv);
            itemFlagIv = (ImageView) v.findViewById(R.id.select_state_iv);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.province_name_ll:
                // The tag set during binding gives the row. Flipping isAdd and rebinding that row
                // switches the checkbox icon between checked and unchecked.
                int position = (int) v.getTag();
                AddressModel addressModel = dataList.get(position);
                addressModel.setAdd(!addressModel.isAdd());
                dataList.set(position, addressModel);
                notifyItemChanged(position);
                break;
            default:
                break;
        }
    }
}
