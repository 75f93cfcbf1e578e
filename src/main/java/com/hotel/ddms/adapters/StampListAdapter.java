/*
 * Binds a list of stamp models to RecyclerView rows, each with a cover image, a title, up to three
 * category tags, flags and a private marker. A model with a non-null group list is drawn from
 * local data: a cover file on the SD card and tags kept in its groups. A model without one is
 * drawn from server fields such as gallery name, counts and a remote cover path. Each row's cover
 * stores its adapter position as a tag, which the click and long-click handlers read back to find
 * the model. A tap serializes the model to JSON, caches it and opens the edit or preview screen,
 * while a long press records the selection and shows a confirm dialog whose positive button asks
 * the owning fragment to delete it.
 */
package com.hotel.ddms.adapters;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.StampEditActivity;
import com.hotel.ddms.activitys.StampPreviewActivity;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.fragments.MyDraftStampsFm;
import com.hotel.ddms.fragments.MySendStampsFm;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.models.StampCoverModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.utils.FrescoUtil;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StampListAdapter extends RecyclerView.Adapter<StampListAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Backing rows, read by position during binding and click handling; constructors and addData
     * store the caller's list reference, so the adapter works on whatever list it was last given
     * rather than a private copy.
     */
    private List<StampModel> dataList = new ArrayList<>();
    /**
     * Receives delete requests: only MySendStampsFm and MyDraftStampsFm are acted on, and for any
     * other fragment the confirm button only dismisses and clears the selection.
     */
    private Fragment fragment;
    /**
     * Hosting activity, used for string lookups, the dialog, cache and preference calls, and for
     * opening the next screen.
     */
    private BaseFragmentActivity mainGroup;
    private boolean isEdit;
    private int type;
    /**
     * Position chosen by the last long press, or -1 when none is pending; the confirm button
     * resets it to -1 after acting.
     */
    private int selectPosition = -1;
    /**
     * Model captured at the moment of the long press, so the delete targets the row the user
     * pressed.
     */
    private StampModel selectModel;
    /**
     * Builder kept so each long press can call show() to build and display a dialog; only the
     * four-argument constructor creates it.
     */
    private MaterialDialog.Builder dialog;

    public StampListAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<StampModel> data) {
        this.fragment = fragment;
        this.dataList = data;
        this.mainGroup = mainGroup;
    }

    /**
     * Builds the delete-confirmation dialog once; its callbacks read selectPosition and
     * selectModel at click time, so they always act on the most recent long press.
     */
    public StampListAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<StampModel> data, int type) {
        this.fragment = fragment;
        this.dataList = data;
        this.mainGroup = mainGroup;
        this.type = type;

        dialog = new MaterialDialog.Builder(mainGroup)
                .title(R.string.title_tip)
                .content(R.string.delete_select_stamp)
                .negativeText(R.string.cancel)
                .positiveText(R.string.submit)
                .positiveColorRes(R.color.dark_gray)
                .negativeColorRes(R.color.dark_gray)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // Both checks guard a confirm with no recorded selection; the sent-stamps
                        // fragment deletes by gallery id while the drafts fragment receives the
                        // whole model.
                        if (selectPosition > -1 && selectModel != null) {
                            if (fragment instanceof MySendStampsFm) {
                                ((MySendStampsFm) fragment).deleteStamp(selectModel.getPhotoGalleryId());
                            } else if (fragment instanceof MyDraftStampsFm) {
                                ((MyDraftStampsFm) fragment).deleteStamp(selectModel);
                            }
                        }

                        // Cleared after every confirm, even when no fragment matched, so a later
                        // confirm fails the check above until a new long press; cancel leaves the
                        // selection as it was.
                        selectPosition = -1;
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Caches the row's child views once so binding only sets text, images and visibility.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView stampConvertSdv;
        public TextView stampTitleTv;
        public TextView stampEditTv;
        public View selectedContainer;
        public TextView categoryNameTv1;
        public TextView categoryNameTv2;
        public TextView categoryNameTv3;
        private LinearLayout categoryLl;
        private LinearLayout personalStampLl;
        private ImageView activityFlagIv;
        private ImageView topFlagIv;
        public TextView readNum;
        public TextView goodNum;
        public TextView readNumTextTv;
        public TextView goodNumTextTv;

        public ViewHolder(View itemView) {
            super(itemView);
            stampConvertSdv = (SimpleDraweeView) itemView.findViewById(R.id.stamp_convert_sdv);
            stampTitleTv = (TextView) itemView.findViewById(R.id.stamp_title_tv);
            stampEditTv = (TextView) itemView.findViewById(R.id.stamp_state_tv);
            selectedContainer = itemView.findViewById(R.id.selected_container_rl);
            categoryNameTv1 = (TextView) itemView.findViewById(R.id.category_name_tv1);
            categoryNameTv2 = (TextView) itemView.findViewById(R.id.category_name_tv2);
            categoryNameTv3 = (TextView) itemView.findViewById(R.id.category_name_tv3);
            categoryLl = (LinearLayout) itemView.findViewById(R.id.category_ll);
            personalStampLl = (LinearLayout) itemView.findViewById(R.id.personal_stamp_ll);
            activityFlagIv = (ImageView) itemView.findViewById(R.id.activity_flag_iv);
            topFlagIv = (ImageView) itemView.findViewById(R.id.top_flag_iv);
            readNum = (TextView) itemView.findViewById(R.id.read_num_tv);
            goodNum = (TextView) itemView.findViewById(R.id.good_num_tv);
            readNumTextTv = (TextView) itemView.findViewById(R.id.read_num_text_tv);
            goodNumTextTv = (TextView) itemView.findViewById(R.id.good_num_text_tv);
        }
    }

    /**
     * Inflates stamp_list_item with attachToRoot false, since RecyclerView attaches the row
     * itself, and keeps the holder in the view's tag.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stamp_list_item, parent, false);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            return holder;
        } else {
            return holder;
        }
    }

    /**
     * A model carrying a group list is a locally built stamp, and one without is described by
     * server fields. Binding ends by storing the position on the cover and registering this
     * adapter as its click and long-click listener.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        StampModel model = dataList.get(position);
        if (model != null) {

            if (model.getStampGroupModelList() != null) {

                // Clears the previous image first because holders are recycled; if the first group
                // has no cover file path, the cover stays empty instead of showing another row's
                // picture.
                viewHolder.stampConvertSdv.setImageURI((Uri) null);
                if (model.getStampGroupModelList().size() > 0) {
                    // Title and cover come only from the first group; an empty list, a missing
                    // cover model or a blank title all fall back to the no_title string.
                    StampCoverModel  coverModel = model.getStampGroupModelList().get(0).getStampCoverModel();
                    if (coverModel != null) {
                        if (!StringUtils.isEmpty(coverModel.getSdCardPath()))
                            FrescoUtil.displayImage(viewHolder.stampConvertSdv, Uri.fromFile(new File(coverModel.getSdCardPath())), new ResizeOptions(1080, 511));

                        if (StringUtils.isEmpty(coverModel.getTitle())) {
                            viewHolder.stampTitleTv.setText(mainGroup.getString(R.string.no_title));
                        } else {
                            viewHolder.stampTitleTv.setText(coverModel.getTitle());
                        }
                    } else {
                        viewHolder.stampTitleTv.setText(mainGroup.getString(R.string.no_title));
                    }
                } else {
                    viewHolder.stampTitleTv.setText(mainGroup.getString(R.string.no_title));
                }


                // Every optional view is hidden up front so a recycled row does not keep flags or
                // tags from the item it showed before; the blocks below only turn views back on.
                viewHolder.readNumTextTv.setVisibility(View.GONE);
                viewHolder.goodNumTextTv.setVisibility(View.GONE);
                viewHolder.categoryLl.setVisibility(View.GONE);
                viewHolder.personalStampLl.setVisibility(View.GONE);
                viewHolder.activityFlagIv.setVisibility(View.GONE);
                viewHolder.topFlagIv.setVisibility(View.GONE);

                // 显示标签
                if (model.getStampGroupModelList().size() > 1 && model.getStampGroupModelList().get(1).getType() == 4) {
                    // Tags are read only when a second group exists and its type is 4. With tags
                    // present the container shows and each flag follows its own boolean.
                    List<StampCategoryModel> list = model.getStampGroupModelList().get(1).getStampCategoryModelList();
                    if (list != null && list.size() > 0) {
                        viewHolder.categoryLl.setVisibility(View.VISIBLE);

                        if (model.isParticipate()) {
                            viewHolder.activityFlagIv.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.activityFlagIv.setVisibility(View.GONE);
                        }

                        if (model.isTop()) {
                            viewHolder.topFlagIv.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.topFlagIv.setVisibility(View.GONE);
                        }

                        // One or two tags show that many labels; any larger count shows the first
                        // three and ignores the rest, so five tags fill the three labels with
                        // indexes 0 to 2.
                        if (list.size() == 1) {
                            viewHolder.categoryNameTv1.setVisibility(View.VISIBLE);
                            viewHolder.categoryNameTv2.setVisibility(View.GONE);
                            viewHolder.categoryNameTv3.setVisibility(View.GONE);

                            viewHolder.categoryNameTv1.setText(list.get(0).getCategoryName());
                        } else if (list.size() == 2) {
                            viewHolder.categoryNameTv1.setVisibility(View.VISIBLE);
                            viewHolder.categoryNameTv2.setVisibility(View.VISIBLE);
                            viewHolder.categoryNameTv3.setVisibility(View.GONE);

                            viewHolder.categoryNameTv1.setText(list.get(0).getCategoryName());
                            viewHolder.categoryNameTv2.setText(list.get(1).getCategoryName());
                        } else {
                            viewHolder.categoryNameTv1.setVisibility(View.VISIBLE);
                            viewHolder.categoryNameTv2.setVisibility(View.VISIBLE);
                            viewHolder.categoryNameTv3.setVisibility(View.VISIBLE);

                            viewHolder.categoryNameTv1.setText(list.get(0).getCategoryName());
                            viewHolder.categoryNameTv2.setText(list.get(1).getCategoryName());
                            viewHolder.categoryNameTv3.setText(list.get(2).getCategoryName());
                        }

                    } else {
                        // Without tags the container is needed only for the flags: it stays
                        // visible if either participate or top is set, and hides only when both
                        // are false.
                        if (model.isParticipate()) {
                            viewHolder.categoryLl.setVisibility(View.VISIBLE);
                            viewHolder.activityFlagIv.setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.categoryLl.setVisibility(View.GONE);
                            viewHolder.activityFlagIv.setVisibility(View.GONE);
                        }

                        if (model.isTop()) {
                            viewHolder.categoryLl.setVisibility(View.VISIBLE);
                            viewHolder.topFlagIv.setVisibility(View.VISIBLE);
                        } else {
                            // keep the container visible when the activity flag is shown
                            if (!model.isParticipate()) {
                                viewHolder.categoryLl.setVisibility(View.GONE);
                            }
                            viewHolder.topFlagIv.setVisibility(View.GONE);
                        }
                    }
                }

                // 个人邮票显示
                if (model.getStampGroupModelList().size() > 0 &&
                        model.getStampGroupModelList().get(model.getStampGroupModelList().size() - 1).getType() == 6) {
                    // The marker depends on the last group, not a fixed index: it shows when that
                    // group has type 6 and its public value is 0, otherwise it stays hidden.
                    if (model.getStampGroupModelList().get(model.getStampGroupModelList().size() - 1).getIsPublic() == 0) {
                        viewHolder.personalStampLl.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.personalStampLl.setVisibility(View.GONE);
                    }
                }
            } else {
                // The full cover path gets an image-processing query string appended and is loaded
                // from the network; no local file is involved in this branch.
                FrescoUtil.displayImage(viewHolder.stampConvertSdv, Uri.parse(model.getPhotoGalleryCoverImagePathFull() + "?imageMogr2/auto-orient/thumbnail/1000x" + "/gravity/Center/crop/1000x1000/blur/1x0/quality/75|imageslim"));
                viewHolder.stampTitleTv.setText(model.getPhotoGalleryName());
                viewHolder.readNum.setText(model.getPhotoGalleryReadCount());
                viewHolder.goodNum.setText(model.getPhotoGalleryLikeCount());

                // 个人邮票显示
                switch (model.getPhotoGalleryIsPublic()) {
                    // Public values other than "0" and "1" leave the marker's visibility
                    // unchanged, and a null value makes the string switch throw a
                    // NullPointerException.
                    case "0":
                        viewHolder.personalStampLl.setVisibility(View.VISIBLE);
                        break;
                    case "1":
                        viewHolder.personalStampLl.setVisibility(View.GONE);
                        break;
                }

                // 显示标签
                if (model.getPhotoGalleryCategoryList() != null && model.getPhotoGalleryCategoryList().size() > 0) {
                    viewHolder.categoryLl.setVisibility(View.VISIBLE);
                    if (model.isParticipate()) {
                        viewHolder.activityFlagIv.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.activityFlagIv.setVisibility(View.GONE);
                    }

                    if (model.isTop()) {
                        viewHolder.topFlagIv.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.topFlagIv.setVisibility(View.GONE);
                    }

                    if (model.getPhotoGalleryCategoryList().size() == 1) {
                        viewHolder.categoryNameTv1.setVisibility(View.VISIBLE);
                        viewHolder.categoryNameTv2.setVisibility(View.GONE);
                        viewHolder.categoryNameTv3.setVisibility(View.GONE);

                        viewHolder.categoryNameTv1.setText(model.getPhotoGalleryCategoryList().get(0).getCategoryName());
                    } else if (model.getPhotoGalleryCategoryList().size() == 2) {
                        viewHolder.categoryNameTv1.setVisibility(View.VISIBLE);
                        viewHolder.categoryNameTv2.setVisibility(View.VISIBLE);
                        viewHolder.categoryNameTv3.setVisibility(View.GONE);

                        viewHolder.categoryNameTv1.setText(model.getPhotoGalleryCategoryList().get(0).getCategoryName());
                        viewHolder.categoryNameTv2.setText(model.getPhotoGalleryCategoryList().get(1).getCategoryName());
                    } else {
                        viewHolder.categoryNameTv1.setVisibility(View.VISIBLE);
                        viewHolder.categoryNameTv2.setVisibility(View.VISIBLE);
                        viewHolder.categoryNameTv3.setVisibility(View.VISIBLE);

                        viewHolder.categoryNameTv1.setText(model.getPhotoGalleryCategoryList().get(0).getCategoryName());
                        viewHolder.categoryNameTv2.setText(model.getPhotoGalleryCategoryList().get(1).getCategoryName());
                        viewHolder.categoryNameTv3.setText(model.getPhotoGalleryCategoryList().get(2).getCategoryName());
                    }
                } else {
                    // With no categories the container shows only for the participate flag; the
                    // top flag is not consulted in this case.
                    if (model.isParticipate()) {
                        viewHolder.categoryLl.setVisibility(View.VISIBLE);
                        viewHolder.activityFlagIv.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.categoryLl.setVisibility(View.GONE);
                        viewHolder.activityFlagIv.setVisibility(View.GONE);
                    }
                }
            }

            // The position is boxed into the tag and unboxed by onClick and onLongClick;
            // notifyDataSetChanged in addData rebinds rows, which refreshes these tags after the
            // list changes.
            viewHolder.stampConvertSdv.setTag(position);
            viewHolder.stampConvertSdv.setOnClickListener(this);
            viewHolder.stampConvertSdv.setOnLongClickListener(this);
        }
    }

    /**
     * Delegates to getBasicItemCount, which reports 0 when the list is null.
     */
    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    public int getBasicItemCount() {
        return null == dataList ? 0 : dataList.size();
    }

    /**
     * Only taps on the cover are handled. Drafts reach the edit screen through StampCacheUtil
     * rather than intent extras: the model is serialized with Gson, saved, and the screen opens
     * with editOrCreate false and defaultActivityId "-1".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stamp_convert_sdv:
                int position = (int) v.getTag();
                StampModel model = dataList.get(position);
                if (model.getStampGroupModelList() != null) {
                    Intent intent = new Intent(mainGroup, StampEditActivity.class);
                    intent.putExtra("editOrCreate", false);

                    Gson gson = new Gson();
                    StampCacheUtil.saveStampReEditData(mainGroup, gson.toJson(model));

                    intent.putExtra("defaultActivityId", "-1");
                    mainGroup.openActivity(intent);
                } else {
                    // For server stamps each row except position 0 gets its user id replaced with
                    // the stored access token, and every one gets status "1" before being
                    // serialized to the preview cache; these changes modify the model object held
                    // in dataList.
                    if (position != 0) {
                        model.setUserId(PreferencesUtils.getString(mainGroup, "access_token"));
                    }
                    model.setPhotoGalleryStatus("1");
                    Intent intent = new Intent(mainGroup, StampPreviewActivity.class);
                    Gson gson = new Gson();
                    StampCacheUtil.saveStampPreviewData(mainGroup, gson.toJson(model));
                    mainGroup.openActivity(intent);
                }
                break;
        }
    }

    /**
     * Records the pressed row and shows the delete confirmation; returning true consumes the long
     * press so the tap handler does not also fire.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.stamp_convert_sdv:
                selectPosition = (int) v.getTag();

                selectModel = dataList.get(selectPosition);

                dialog.show();
                break;

        }
        return true;
    }

    /**
     * 添加数据
     *
     * @param isFirst
     * @param list
     */
    public void addData(int isFirst, List<StampModel> list) {
        // A value of 1 replaces the list: the old list is cleared first, then the given list
        // becomes the backing list. Any other value appends the given items to the current list,
        // and notifyDataSetChanged then redraws every row.
        if (isFirst == 1) {
            if (null != dataList) {
                dataList.clear();
            }
            this.dataList = list;
        } else {
            this.dataList.addAll(list);
        }


        notifyDataSetChanged();
    }
}
