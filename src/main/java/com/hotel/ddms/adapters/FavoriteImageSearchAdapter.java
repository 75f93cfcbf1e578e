/*
 * Shows a favorites search result as one list: position 0 is a header holding a nested vertical
 * list of matching categories, and every later position is one image from imageDataList, shifted
 * by one. The header's nested list is handed to FavouriteCategoryAdapter, while image rows show a
 * checkbox whose state lives in each StampBlockModel's selected flag. Taps on an image row go
 * through onClick, which checks the limit with isMax before selecting and then redraws only that
 * row. addData swaps both lists wholesale, and getSelectedDataList reads the selection back from
 * the flags.
 */
package com.hotel.ddms.adapters;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.FavoriteImageSearchFm;
import com.hotel.ddms.models.FavoriteTypeModel;
import com.hotel.ddms.models.FavouriteSearchAllModel;
import com.hotel.ddms.models.StampBlockModel;
import com.hotel.ddms.utils.FrescoUtil;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.ToastUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.LinkedList;

public class FavoriteImageSearchAdapter extends RecyclerView.Adapter<FavoriteImageSearchAdapter.ViewHolder> implements View.OnClickListener {
    private BaseFragmentActivity mainGroup;
    private Fragment fragment;
    /**
     * The constructor and addData store the given list objects themselves rather than copies, so
     * selected flags set here are visible to anyone holding those same objects.
     */
    private ArrayList<StampBlockModel> imageDataList = new ArrayList<>();
    private ArrayList<FavoriteTypeModel> categoryDataList = new ArrayList<>();
    /**
     * Updated on each toggle in onClick, but getSelectedDataList does not read it; it rebuilds its
     * result from the flags instead.
     */
    private LinkedList<StampBlockModel> selectedDataList = new LinkedList<>();

    private static final int HEAD  = 1;
    private static final int IMAGE = 2;
    private int imageNum;//最多可收藏的图片数
    public FavoriteImageSearchAdapter(BaseFragmentActivity mainGroup,Fragment fragment, ArrayList<StampBlockModel> imageDataList,ArrayList<FavoriteTypeModel> categoryDataList,int imageNum) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.imageDataList = imageDataList;
        this.categoryDataList = categoryDataList;
        this.imageNum = imageNum;
    }
    /**
     * Replaces both lists with those of the new search result and redraws everything;
     * selectedDataList is not cleared, so entries from the earlier result stay in it.
     */
    public void addData(FavouriteSearchAllModel favouriteSearchOfferModel) {
        imageDataList = favouriteSearchOfferModel.getFavouriteImageList();
        categoryDataList = favouriteSearchOfferModel.getFavouriteCategoryList();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A freshly inflated view normally carries no tag, so a new holder is built and stored on
        // the view as its tag.
        if(viewType == HEAD){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.only_super_recycler, parent, false);
            ViewHolder viewHolder = (ViewHolder)itemView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(itemView);
                itemView.setTag(viewHolder) ;
            }
            return viewHolder;
        }else if(viewType == IMAGE){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.seach_favorite_image_item, parent, false);
            ViewHolder viewHolder = (ViewHolder)itemView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(itemView);
                itemView.setTag(viewHolder) ;
            }
            return viewHolder;
        }else {
            // getItemViewType only returns HEAD or IMAGE, so any other type reaches this throw.
            throw new RuntimeException("There is no type that matches the type "
                    + viewType
                    + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if(position == 0){
            // The nested list is sized to hold every category row at once, 90.5dp per row: three
            // categories give three times the pixel value of 90.5dp, and a null or empty list
            // gives zero height, which hides the header.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.categorySrv.getLayoutParams();

            if(categoryDataList != null && categoryDataList.size() != 0) {
            params.height = categoryDataList.size() * ScreenUtils.dip2px(mainGroup,90.5f);
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            }else {
            params.height = 0;
            params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
            holder.categorySrv.setLayoutParams(params);
            // The nested adapter is rebuilt on every bind of the header; fragment must be a
            // FavoriteImageSearchFm, because its fromPage is read through a cast.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mainGroup, 1);
            holder.categorySrv.setLayoutManager(gridLayoutManager);
            FavouriteCategoryAdapter favouriteCategoryAdapter = new FavouriteCategoryAdapter(mainGroup,((FavoriteImageSearchFm)fragment).fromPage,fragment,categoryDataList);
            holder.categorySrv.setAdapter(favouriteCategoryAdapter);
        }else {
            // Shifts past the header: adapter position 3 shows imageDataList index 2.
            int imagePosition = position-1;
            if(imagePosition < 0){
                return;//不可能发生(运行到这儿说明出错了)
            }
        StampBlockModel imageBlockModel =  imageDataList.get(imagePosition);
        if (null != imageBlockModel) {
            // The tag holds the image index, not the adapter position, so onClick can index
            // imageDataList directly.
            holder.favoriteImageSelectRl.setOnClickListener(this);
            holder.favoriteImageSelectRl.setTag(imagePosition);
            if (imageBlockModel.isSelected()) {
                holder.favoriteImageSelectedIv.setImageResource(R.mipmap.check_box_checked);
            } else {
                holder.favoriteImageSelectedIv.setImageResource(R.mipmap.check_box_un_check);
            }
            // A fixed processing query is appended to the full image path before the image is
            // loaded.
            FrescoUtil.displayImage(holder.simpleDraweeView, Uri.parse(imageBlockModel.getBlockImagePathFull()+"?imageMogr2/auto-orient/thumbnail/360x/gravity/Center/crop/360x360/blur/1x0/quality/75|imageslim"));
            holder.favoriteImageAddressTv.setText(imageBlockModel.getBlockImageAddress());

        }
        }

    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, which is still counted when the list is null: five images
        // give six items.
        if (imageDataList != null) {
            return imageDataList.size()+1;
        }
        return 1;
    }
    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.favorite_image_select_rl:
                // Only selecting is limited; an image that is already selected can always be
                // unselected in the else branch.
                if(!imageDataList.get(position).isSelected()){
                // isMax returns true while fewer than imageNum images are selected; only then is
                // the unselected image flipped to selected and added to selectedDataList.
                if(isMax()){
                    imageDataList.get(position).setSelected(!imageDataList.get(position).isSelected());
                    if (imageDataList.get(position).isSelected()) {
                        selectedDataList.add(imageDataList.get(position));
                    } else {
                        selectedDataList.remove(imageDataList.get(position));
                    }
                    // The adapter position is the image index plus one because of the header.
                    notifyItemChanged(position+1);
                }else {
                    // At the limit nothing changes and a toast built from two strings around
                    // imageNum is shown.
                    ToastUtils.showToast(mainGroup,mainGroup.getString(R.string.most_can_select)+imageNum+mainGroup.getString(R.string.picture));
                }
                }else {
                    imageDataList.get(position).setSelected(!imageDataList.get(position).isSelected());
                    if (imageDataList.get(position).isSelected()) {
                        selectedDataList.add(imageDataList.get(position));
                    } else {
                        selectedDataList.remove(imageDataList.get(position));
                    }
                    notifyItemChanged(position+1);
                }

                break;
        }
    }
    /**
     * Counts selected images and stops as soon as the count reaches imageNum, returning false then
     * and true otherwise. With imageNum 3, two selected gives true and three gives false; a null
     * or empty list gives true, while imageNum 0 with any image present gives false at the first
     * element.
     */
    public boolean isMax(){
        int selectedCount = 0;
        if(imageDataList!=null && imageDataList.size()>0) {
            for (StampBlockModel pl : imageDataList) {
                if (pl.isSelected()) {
                    selectedCount++;
                }
                if(selectedCount>=imageNum){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Serves both layouts; an id missing from the inflated layout leaves its field null, and
     * binding uses only categorySrv for the header and the other four fields for image rows.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView          favoriteImageSelectedIv;
        private TextView           favoriteImageAddressTv;
        private RelativeLayout     favoriteImageSelectRl;
        private SimpleDraweeView   simpleDraweeView;
        private SuperRecyclerView  categorySrv;


        public ViewHolder(View itemView) {
            super(itemView);
            favoriteImageSelectedIv = (ImageView) itemView.findViewById(R.id.favorite_image_select_iv);
            favoriteImageAddressTv = (TextView) itemView.findViewById(R.id.favorite_image_address_tv);
            favoriteImageSelectRl = (RelativeLayout) itemView.findViewById(R.id.favorite_image_select_rl);
            simpleDraweeView = (SimpleDraweeView) itemView.findViewById(R.id.simple_drawee_view);
            categorySrv = (SuperRecyclerView) itemView.findViewById(R.id.show_stamp_list_srv);
        }

    }
    public ArrayList<StampBlockModel> getImageDataList() {
        return imageDataList;
    }
    /**
     * Builds a new list from the selected flags on each call, in imageDataList order, rather than
     * returning the field of the same name; imageDataList must not be null here.
     */
    public LinkedList<StampBlockModel> getSelectedDataList() {
        LinkedList<StampBlockModel> selectedDataList = new LinkedList<>();
        for (int i = 0; i < imageDataList.size(); i++) {
            StampBlockModel imageModel = imageDataList.get(i);
            if (imageModel.isSelected()) {
                selectedDataList.add(imageModel);
            }
        }
        return selectedDataList;
    }
    @Override
    public int getItemViewType(int   position) {
        if(position == 0){
            return HEAD;
        }else {
            return IMAGE;
        }
    }

}
