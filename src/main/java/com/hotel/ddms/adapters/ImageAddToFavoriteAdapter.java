/*
 * Turns taps on a list of favorite types into a single selection. onBindViewHolder draws a checked
 * or unchecked box from each model's selected flag and tags the row container with its position,
 * which onClick reads back. lastSelectPosition remembers the previous choice so its flag can be
 * flipped back as the new one is flipped on. addData replaces or appends pages and forgets that
 * memory on a fresh first page. getDataList hands out the live list so callers can read the flags.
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
import com.hotel.ddms.models.FavoriteTypeModel;
import com.infrastructure.activitys.BaseFragmentActivity;

import java.util.List;

/**
 * <p>
 * 用户新增收藏时可选的类别适配器
 * </p>
 */
public class ImageAddToFavoriteAdapter extends RecyclerView.Adapter<ImageAddToFavoriteAdapter.ViewHolder> implements View.OnClickListener {

    private BaseFragmentActivity mainGroup;

    private Fragment fragment;

    private List<FavoriteTypeModel> dataList;
    private int lastSelectPosition = -1;

    public ImageAddToFavoriteAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<FavoriteTypeModel> dataList) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataList = dataList;
    }

    /**
     * Page 1 replaces the list and forgets the last selection, because the old index would point
     * into different data; any other page is appended to the current list, which must then be
     * non-null.
     */
    public void addData(int pageIndex, List<FavoriteTypeModel> dataList) {
        if (pageIndex == 1) {
            if (this.dataList != null) {
                this.dataList.clear();
            }
            this.dataList = dataList;
            lastSelectPosition = -1;
        } else {
            this.dataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_add_to_favorite_favorite_tpye_item, parent, false);
        ViewHolder holder = (ViewHolder) rootView.getTag();
        if (holder == null) {
            holder = new ViewHolder(rootView);
            rootView.setTag(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FavoriteTypeModel model = dataList.get(position);
        holder.favoriteTypeNameTv.setText(model.getCategoryName());
        if (model.isSelected()) {
            holder.favoriteTypeSelectIv.setImageResource(R.mipmap.check_box_checked);
        } else {
            holder.favoriteTypeSelectIv.setImageResource(R.mipmap.check_box_un_check);
        }

        // The tag carries the adapter position to onClick, since one listener instance serves
        // every row.
        holder.itemContainer.setTag(position);
        holder.itemContainer.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.item_container:
                if (lastSelectPosition == -1) {// 记录第一次单选事件
                    dataList.get(position).setSelected(!dataList.get(position).isSelected());
                } else {// 处理之后单选事件
                    // Unflips the previous row and flips the tapped one, e.g. with row 2 selected,
                    // tapping row 5 clears 2 and selects 5. Tapping row 2 again flips it twice, so
                    // it stays selected.
                    dataList.get(lastSelectPosition).setSelected(!dataList.get(lastSelectPosition).isSelected());
                    dataList.get(position).setSelected(!dataList.get(position).isSelected());
                    // Both changed rows must be rebound; the old one is refreshed here and the
                    // tapped one below.
                    notifyItemChanged(lastSelectPosition);
                }
                lastSelectPosition = position;
                notifyItemChanged(position);
                break;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContainer;
        private ImageView favoriteTypeSelectIv;
        private TextView favoriteTypeNameTv;

        public ViewHolder(View rootView) {
            super(rootView);
            this.itemContainer = (RelativeLayout) rootView.findViewById(R.id.item_container);
            this.favoriteTypeSelectIv = (ImageView) rootView.findViewById(R.id.favorite_type_select_iv);
            this.favoriteTypeNameTv = (TextView) rootView.findViewById(R.id.favorite_type_name_tv);

        }
    }

    public List<FavoriteTypeModel> getDataList(){
        return dataList;
    }
}
