/*
 * Shows a list of stamp entries in a RecyclerView, each row with a cover image, author avatar,
 * nickname, gender icon, read and like counts, up to three category labels and two flag icons.
 * onBindViewHolder fills a row from the StampModel at that position and tags the cover image with
 * the position, so onClick can find the same model again. A cover tap changes the model, caches it
 * as JSON through StampCacheUtil and opens StampPreviewActivity through the hosting activity.
 * addData either replaces the list for page 1 or appends later pages, then refreshes every row.
 */
package com.hotel.ddms.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.StampPreviewActivity;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.utils.FrescoUtil;
import com.infrastructure.activitys.BaseFragmentActivity;

import java.util.List;

public class AllStampAdapter extends RecyclerView.Adapter<AllStampAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Backing list, which may be null, in which case getItemCount reports no rows. The constructor
     * keeps the caller's list by reference, so addData's clear and addAll act on that same object.
     */
    private List<StampModel> dataList;
    /**
     * Hosting activity, used for string resources, the preview Intent, the cache call and
     * openActivity.
     */
    private BaseFragmentActivity mainGroup;

    public AllStampAdapter(BaseFragmentActivity mainGroup, List<StampModel> dataList) {
        this.mainGroup = mainGroup;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is kept as the view's tag; when the inflated view carries no tag, a new
        // holder is built and stored there.
        View item_list_market = LayoutInflater.from(parent.getContext()).inflate(R.layout.stamp_list_finding_item, parent, false);
        ViewHolder viewHolder = (ViewHolder) item_list_market.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(item_list_market);
            item_list_market.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry skips every setter below, so the recycled row keeps showing whatever it was
        // last bound to.
        StampModel model = dataList.get(position);
        if (model != null) {
            if (model != null) {
                // Both image URLs are built by appending a fixed query suffix to the model's path
                // before parsing; getUserInfo must return non-null here and in the lines that
                // follow.
                FrescoUtil.displayImage(holder.stampConvertSdv, Uri.parse(model.getPhotoGalleryCoverImagePath() + "?imageMogr2/auto-orient/thumbnail/1000x/gravity/Center/crop/1000x1000/blur/1x0/quality/75|imageslim"));
                FrescoUtil.displayImage(holder.headSdv, Uri.parse(model.getUserInfo().getUserProfilePhoto() + "?imageMogr/thumbnail/129x/size-limit/50k!"));
                holder.stampTitleTv.setText(model.getPhotoGalleryName());
                holder.nickNameTv.setText(model.getUserInfo().getUserNickname());

                // The adapter position at bind time is stored as the tag, and onClick reads it
                // back as the index into dataList; the adapter itself is the single listener for
                // every row.
                holder.stampConvertSdv.setTag(position);
                holder.stampConvertSdv.setOnClickListener(this);

                holder.readNum.setText(model.getPhotoGalleryReadCount());
                holder.goodNum.setText(model.getPhotoGalleryLikeCount());

                // Gender is matched against the localized R.string.girl text; any other value,
                // including null, gets the boy icon.
                if (mainGroup.getString(R.string.girl).equals(model.getUserInfo().getUserGender())) {
                    holder.sexIv.setImageResource(R.mipmap.girl);
                } else {
                    holder.sexIv.setImageResource(R.mipmap.boy);
                }

            }

            // With at least one category the row container is always shown, and each flag only
            // toggles its own icon.
            if (model.getPhotoGalleryCategoryList() != null && model.getPhotoGalleryCategoryList().size() > 0) {
                holder.categoryLl.setVisibility(View.VISIBLE);
                if (model.isParticipate()) {
                    holder.activityFlagIv.setVisibility(View.VISIBLE);
                } else {
                    holder.activityFlagIv.setVisibility(View.GONE);
                }

                if (model.isTop()) {
                    holder.topFlagIv.setVisibility(View.VISIBLE);
                } else {
                    holder.topFlagIv.setVisibility(View.GONE);
                }

                // One or two categories hide the unused labels; the else branch covers three or
                // more and shows only the first three, so a fourth category is never displayed.
                if (model.getPhotoGalleryCategoryList().size() == 1) {
                    holder.categoryNameTv1.setVisibility(View.VISIBLE);
                    holder.categoryNameTv2.setVisibility(View.GONE);
                    holder.categoryNameTv3.setVisibility(View.GONE);

                    holder.categoryNameTv1.setText(model.getPhotoGalleryCategoryList().get(0).getCategoryName());

                } else if (model.getPhotoGalleryCategoryList().size() == 2) {
                    holder.categoryNameTv1.setVisibility(View.VISIBLE);
                    holder.categoryNameTv2.setVisibility(View.VISIBLE);
                    holder.categoryNameTv3.setVisibility(View.GONE);

                    holder.categoryNameTv1.setText(model.getPhotoGalleryCategoryList().get(0).getCategoryName());
                    holder.categoryNameTv2.setText(model.getPhotoGalleryCategoryList().get(1).getCategoryName());

                } else {
                    holder.categoryNameTv1.setVisibility(View.VISIBLE);
                    holder.categoryNameTv2.setVisibility(View.VISIBLE);
                    holder.categoryNameTv3.setVisibility(View.VISIBLE);

                    holder.categoryNameTv1.setText(model.getPhotoGalleryCategoryList().get(0).getCategoryName());
                    holder.categoryNameTv2.setText(model.getPhotoGalleryCategoryList().get(1).getCategoryName());
                    holder.categoryNameTv3.setText(model.getPhotoGalleryCategoryList().get(2).getCategoryName());
                }
            } else {
                // With no categories, both flag blocks set categoryLl. The row is visible when
                // either flag is set.
                if (model.isParticipate()) {
                    holder.categoryLl.setVisibility(View.VISIBLE);
                    holder.activityFlagIv.setVisibility(View.VISIBLE);
                } else {
                    holder.categoryLl.setVisibility(View.GONE);
                    holder.activityFlagIv.setVisibility(View.GONE);
                }

                if (model.isTop()) {
                    holder.categoryLl.setVisibility(View.VISIBLE);
                    holder.topFlagIv.setVisibility(View.VISIBLE);
                } else {
                    // Re-reading isParticipate keeps this line from undoing the first block: with
                    // participate true and top false, the container stays VISIBLE.
                    holder.categoryLl.setVisibility(model.isParticipate() ? View.VISIBLE : View.GONE);
                    holder.topFlagIv.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public void onClick(View v) {
        // The id check restricts handling to the cover image, the only view this adapter registers
        // itself on.
        if (v.getId() == R.id.stamp_convert_sdv) {
            int tag = (int) v.getTag();
            StampModel recommModel = dataList.get(tag);
            // The status "1" and the userId copied from userInfo are written into the list's own
            // model object, so the change stays in the adapter's data after the preview opens.
            recommModel.setPhotoGalleryStatus("1");
            recommModel.setUserId(recommModel.getUserInfo().getUserId());
            Intent intentStampPreview = new Intent(mainGroup, StampPreviewActivity.class);
            // The model is serialized and cached before openActivity is called; the Intent itself
            // is given no extras.
            StampCacheUtil.saveStampPreviewData(mainGroup, new Gson().toJson(recommModel));
            mainGroup.openActivity(intentStampPreview);
        }
    }

    public void addData(int pageIndex, List<StampModel> data) {
        // Page 1 clears the previous list in place and then replaces it with data, so any other
        // holder of the old list sees it emptied. Later pages append to the current list, or adopt
        // data when there is none; appending a null data list throws.
        if (pageIndex == 1) {
            if (dataList != null) {
                dataList.clear();
            }
            this.dataList = data;
        } else {
            if (dataList != null) {
                this.dataList.addAll(data);
            } else {
                this.dataList = data;
            }
        }

        // Every visible row is rebound, even when a page was only appended.
        notifyDataSetChanged();
    }


    /**
     * Looks up each child view once by id when the row is created, so binding does no searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView stampConvertSdv;
        private TextView stampTitleTv;
        private SimpleDraweeView headSdv;
        private TextView nickNameTv;
        private ImageView sexIv;
        private TextView categoryNameTv1;
        private TextView categoryNameTv2;
        private TextView categoryNameTv3;
        private ImageView activityFlagIv;
        private ImageView topFlagIv;
        private TextView readNum;
        private TextView goodNum;
        private LinearLayout categoryLl;

        public ViewHolder(View itemView) {
            super(itemView);

            stampConvertSdv = (SimpleDraweeView) itemView.findViewById(R.id.stamp_convert_sdv);
            stampTitleTv = (TextView) itemView.findViewById(R.id.stamp_title_tv);
            headSdv = (SimpleDraweeView) itemView.findViewById(R.id.head_sdv);
            nickNameTv = (TextView) itemView.findViewById(R.id.nick_name_tv);
            sexIv = (ImageView) itemView.findViewById(R.id.sex_iv);
            categoryNameTv1 = (TextView) itemView.findViewById(R.id.category_name_tv1);
            categoryNameTv2 = (TextView) itemView.findViewById(R.id.category_name_tv2);
            categoryNameTv3 = (TextView) itemView.findViewById(R.id.category_name_tv3);
            activityFlagIv = (ImageView) itemView.findViewById(R.id.activity_flag_iv);
            topFlagIv = (ImageView) itemView.findViewById(R.id.top_flag_iv);
            readNum = (TextView) itemView.findViewById(R.id.read_num_tv);
            goodNum = (TextView) itemView.findViewById(R.id.good_num_tv);
            categoryLl = (LinearLayout) itemView.findViewById(R.id.category_ll);

        }
    }

}
