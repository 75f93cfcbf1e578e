/*
 * Shows a grid of favorite categories, each with a cover image, name and item count, and routes
 * taps to creating, opening or deleting a category. What a tile shows and does depends on fromPage
 * and on the fragment's normalOrSelecting flag, which onBindViewHolder and onClick both read
 * through a cast, so fragment must be a FavoriteImageTypeFm. With fromPage "0" the first entry
 * acts as a create tile. Deleting goes through preDelFavoriteImageType, which asks for
 * confirmation before calling back into the fragment. addData either replaces or extends the list,
 * depending on the page number.
 */
package com.hotel.ddms.adapters;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.AlertDialogWrapper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.FavoriteImageFm;
import com.hotel.ddms.fragments.FavoriteImageTypeFm;
import com.hotel.ddms.fragments.FavoriteTypeCreateFm;
import com.hotel.ddms.models.FavoriteTypeModel;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;

import java.util.List;

public class FavoriteImageTypeAdapter extends RecyclerView.Adapter<FavoriteImageTypeAdapter.ViewHolder> implements View.OnClickListener {
    private BaseFragmentActivity mainGroup;
    private Fragment             fragment;
    private List<FavoriteTypeModel> dataList;
    /**
     * Passed on unchanged to FavoriteImageFm whenever a category is opened.
     */
    private int                     maxNum;
    private String fromPage;//0,默认收藏夹1,选择数据页2,插入历史图标页面3发版选择页
    public FavoriteImageTypeAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<FavoriteTypeModel> dataList,int maxNum,String fromPage) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataList = dataList;
        this.maxNum = maxNum;
        this.fromPage = fromPage;
    }
    /**
     * Page 1 replaces the list: the old list object is cleared first, so anything else holding
     * that object sees it emptied, and then appData itself is kept. Any other page appends to the
     * current list, which must already be non-null.
     */
    public void addData(int page, List<FavoriteTypeModel> appData) {
        if (page == 1) {
            if(dataList != null) {
                dataList.clear();
            }
            dataList = appData;
        } else {
            dataList.addAll(appData);
        }
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.favorite_tpye_item, parent, false);
        // A freshly inflated view normally has no tag, so a new holder is made and stored as the
        // view's tag.
        ViewHolder viewHolder = (ViewHolder)itemView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(itemView);
            itemView.setTag(viewHolder) ;
        }
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        FavoriteTypeModel favoriteTypeModel = dataList.get(position);
        // With fromPage "0", position 0 is the create tile, with its name and count block and its
        // delete icon hidden. Every other position shows name and count over a translucent
        // background, and shows the delete icon only while the fragment's normalOrSelecting flag
        // is set.
        if ("0".equals(fromPage)) {
                if (position == 0) {
                    holder.favoriteTypeDefaultImageTv.setCompoundDrawablesWithIntrinsicBounds(null, mainGroup.getResources().getDrawable(R.mipmap.create_favorite), null, null);
                    holder.favoriteTypeNameAndTotalLl.setVisibility(View.GONE);
                    holder.favoriteTypeDefaultImageTv.setText(mainGroup.getString(R.string.create_favorite));
                    holder.deleteFavoriteTypeIv.setVisibility(View.GONE);
                    holder.deleteFavoriteTypeIv.setOnClickListener(null);
                } else {
                    holder.favoriteTypeDefaultImageTv.setCompoundDrawablesWithIntrinsicBounds(null, mainGroup.getResources().getDrawable(R.mipmap.create_favorite), null, null);
                    holder.favoriteTypeNameAndTotalLl.setVisibility(View.VISIBLE);
                    holder.favoriteTypeNameAndTotalLl.setBackgroundResource(R.color.transparent_55);
                    holder.favoriteTypeDefaultImageTv.setText(mainGroup.getString(R.string.none_favorite));
                    holder.deleteFavoriteTypeIv.setTag(position);
                    if (((FavoriteImageTypeFm) fragment).normalOrSelecting) {
                        holder.deleteFavoriteTypeIv.setVisibility(View.VISIBLE);
                    } else {
                        holder.deleteFavoriteTypeIv.setVisibility(View.GONE);
                    }
                }
        } else {
                // On any other page every tile gets a fixed 170dp height and the delete icon stays
                // hidden.
                holder.deleteFavoriteTypeIv.setOnClickListener(null);
                int radiusBgHeight = ScreenUtils.dip2px(mainGroup, 170f);
                holder.radiusBgRl.getLayoutParams().height = radiusBgHeight;
                holder.favoriteTypeNameAndTotalLl.setVisibility(View.VISIBLE);
                holder.favoriteTypeDefaultImageTv.setText(mainGroup.getString(R.string.none_favorite));
                holder.deleteFavoriteTypeIv.setVisibility(View.GONE);
        }
        // Each bind sets a new image Uri, an empty one when there is no cover, instead of leaving
        // the recycled view's previous image in place; a cover path gets a fixed processing query
        // appended.
        if(!StringUtils.isEmpty(favoriteTypeModel.getCoverImage())){
            holder.favoriteTypeImageSdv.setImageURI(Uri.parse(favoriteTypeModel.getCoverImage()+"?imageMogr2/auto-orient/thumbnail/360x/gravity/Center/crop/360x360/blur/1x0/quality/75|imageslim"));
        }else {
            holder.favoriteTypeImageSdv.setImageURI(Uri.parse(""));
        }
        // A missing total is shown as "0" followed by the same suffix string.
        if(!StringUtils.isEmpty(favoriteTypeModel.getTotal())) {
            holder.favoriteTypeTotalTv.setText(favoriteTypeModel.getTotal() + mainGroup.getString(R.string.favorite_num));
        }else {
            holder.favoriteTypeTotalTv.setText("0" + mainGroup.getString(R.string.favorite_num));
        }
        if(!StringUtils.isEmpty(favoriteTypeModel.getCategoryName())) {
            holder.favoriteTypeNameTv.setText(favoriteTypeModel.getCategoryName());
        }else {
            holder.favoriteTypeNameTv.setText("");
        }
        // The position tag is read by onClick to index dataList.
        holder.favoriteTypeImageRl.setTag(position);
        holder.favoriteTypeImageRl.setOnClickListener(this);
    }
    @Override
    public int getItemCount() {
        if (dataList == null) {
            return 0;
        }
        return dataList.size();
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer position tag set in onBindViewHolder.
        final int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.favorite_type_image_rl:
                // While normalOrSelecting is set, position 0 still opens the create page, and
                // every other entry asks to delete its category instead of opening it.
                if(((FavoriteImageTypeFm)fragment).normalOrSelecting){
                    if(position == 0){
                        mainGroup.addFragment(new FavoriteTypeCreateFm(), "FavoriteTypeCreateFm",new Object[]{ fromPage});
                    }else {
                        preDelFavoriteImageType(dataList.get(position).getCategoryId());
                    }
                }else {
                    FavoriteTypeModel favoriteTypeModel = dataList.get(position);
                    // Otherwise the route depends on fromPage: "0" keeps position 0 as the create
                    // tile, "1" to "3" open every entry in FavoriteImageFm, position 0 included,
                    // and any other value does nothing. A null fromPage throws here, because a
                    // switch on a String dereferences it.
                    switch (fromPage) {
                        case "0":
                            if (position == 0) {
                                mainGroup.addFragment(new FavoriteTypeCreateFm(), "FavoriteTypeCreateFm", new Object[]{fromPage});
                            } else {
                                mainGroup.addFragment(new FavoriteImageFm(), "FavoriteImageFm", new Object[]{maxNum, fromPage, favoriteTypeModel});
                            }
                            break;
                        case "1":
                        case "2":
                        case "3":
                            mainGroup.addFragment(new FavoriteImageFm(), "FavoriteImageFm", new Object[]{maxNum, fromPage, favoriteTypeModel});
                            break;
                        default:
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Shows a confirmation dialog: cancel only dismisses it, and confirm dismisses it and then
     * asks the fragment to delete categoryId, which is final so the listener can capture it.
     */
    private void preDelFavoriteImageType(final String categoryId){
        new AlertDialogWrapper.Builder(mainGroup)
                .setTitle(R.string.title_tip)
                .setMessage(R.string.confirm_delete)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        ((FavoriteImageTypeFm)fragment).deleteFavoriteImageType(categoryId);
                    }
                })
                .show();
    }

    /**
     * Holds one category tile's views, looked up once when the holder is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout favoriteTypeImageRl;
        private RelativeLayout radiusBgRl;
        private SimpleDraweeView favoriteTypeImageSdv;
        private TextView favoriteTypeDefaultImageTv;
        private TextView favoriteTypeNameTv;
        private TextView favoriteTypeTotalTv;
        private LinearLayout favoriteTypeNameAndTotalLl;
        private ImageView deleteFavoriteTypeIv;
        public ViewHolder(View itemView) {
            super(itemView);
            favoriteTypeImageRl = (RelativeLayout) itemView.findViewById(R.id.favorite_type_image_rl);
            radiusBgRl = (RelativeLayout) itemView.findViewById(R.id.radius_bg_rl);
            favoriteTypeDefaultImageTv = (TextView) itemView.findViewById(R.id.favorite_type_default_image_tv);
            favoriteTypeImageSdv = (SimpleDraweeView) itemView.findViewById(R.id.favorite_type_image_sdv);
            favoriteTypeNameAndTotalLl = (LinearLayout) itemView.findViewById(R.id.favorite_type_name_and_total_ll);
            favoriteTypeNameTv = (TextView) itemView.findViewById(R.id.favorite_type_name_tv);
            favoriteTypeTotalTv = (TextView) itemView.findViewById(R.id.favorite_type_total_tv);
            deleteFavoriteTypeIv = (ImageView) itemView.findViewById(R.id.delete_favorite_type_iv);

        }

    }
}
