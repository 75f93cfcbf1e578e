/*
 * Lists favorite categories as folder tiles, reusing the image search row layout, and opens a
 * category's images when its tile is tapped. FavoriteImageSearchAdapter creates it for its header
 * row and supplies fromPage and the category list. A tap passes maxNum, fromPage and the tapped
 * category on to FavoriteImageFm.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.FavoriteImageFm;
import com.hotel.ddms.models.FavoriteTypeModel;
import com.hotel.ddms.utils.FrescoUtil;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;

public class FavouriteCategoryAdapter extends RecyclerView.Adapter<FavouriteCategoryAdapter.ViewHolder> implements View.OnClickListener {
    private BaseFragmentActivity mainGroup;
    private Fragment fragment;
    private ArrayList<FavoriteTypeModel> dataList;
    private String  fromPage;
    /**
     * Never assigned after construction, so every opened category receives 100 as its limit.
     */
    private int     maxNum = 100;//最大选中数（默认为100）
    public FavouriteCategoryAdapter(BaseFragmentActivity mainGroup,String fromPage, Fragment fragment, ArrayList<FavoriteTypeModel> dataList) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataList = dataList;
        this.fromPage = fromPage;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.seach_favorite_image_item, parent, false);
        ViewHolder viewHolder = (ViewHolder)itemView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder) ;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The shared row layout's checkbox is hidden but keeps its space, since category tiles
        // have no selection.
        holder.favoriteImageSelectedIv.setVisibility(View.INVISIBLE);
            FavoriteTypeModel favoriteTypeModel = dataList.get(position);
        if (null != favoriteTypeModel) {
            holder.favoriteImageAddressTv.setText(favoriteTypeModel.getCategoryName());
            // Every category gets the same folder icon from resources rather than a cover image.
            FrescoUtil.displayImage(mainGroup, holder.simpleDraweeView,R.mipmap.collection_folder);
            // Only non-null entries get the click listener and the position tag that onClick
            // reads.
            holder.favoriteImageSelectRl.setOnClickListener(this);
            holder.favoriteImageSelectRl.setTag(position);
            }

    }
    @Override
    public int getItemCount() {
        if (dataList != null) {
            return dataList.size();
        }
        return 0;
    }
    @Override
    public void onClick(View v) {
        // The tag is the position set in onBindViewHolder, used to pick the category to open.
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.favorite_image_select_rl:
                mainGroup.addFragment(new FavoriteImageFm(), "FavoriteImageFm",new Object[]{maxNum,fromPage,dataList.get(position)});
                break;
        }
    }



    /**
     * Matches the holder of FavoriteImageSearchAdapter's image rows; categorySrv is looked up but
     * never used in this adapter's binding.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView          favoriteImageSelectedIv;
        private TextView           favoriteImageAddressTv;
        private RelativeLayout     favoriteImageSelectRl;
        private SimpleDraweeView   simpleDraweeView;
        private SuperRecyclerView  categorySrv;
        public ViewHolder(View itemView) {
            super(itemView);
            favoriteImageSelectedIv = (ImageView)       itemView.findViewById(R.id.favorite_image_select_iv);
            favoriteImageAddressTv = (TextView)         itemView.findViewById(R.id.favorite_image_address_tv);
            favoriteImageSelectRl = (RelativeLayout)    itemView.findViewById(R.id.favorite_image_select_rl);
            simpleDraweeView = (SimpleDraweeView)       itemView.findViewById(R.id.simple_drawee_view);
            categorySrv      = (SuperRecyclerView)      itemView.findViewById(R.id.show_stamp_list_srv);
        }

    }
}
