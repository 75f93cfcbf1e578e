/*
 * Feeds a RecyclerView whose first row is a header (banner area plus a four-column grid of
 * category tags) and whose other rows each show one stamp from dataList, so adapter position p
 * maps to dataList index p - 1. The three lists are held by reference from the constructor, and
 * the add methods replace or refill them before notifying the view. Clicks from every row and from
 * the header controls come back to the single onClick, which tells them apart by view id.
 * showTipView runs a one-time help overlay on the tag grid and then hands off to
 * MainGroupActivity.showTipView.
 */
package com.hotel.ddms.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.MainGroupActivity;
import com.hotel.ddms.activitys.StampPreviewActivity;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.fragments.FindingsFm;
import com.hotel.ddms.fragments.SearchFm;
import com.hotel.ddms.fragments.ShowStampsFm;
import com.hotel.ddms.models.ActivityModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.utils.BaiduTongJiUtil;
import com.hotel.ddms.utils.FrescoUtil;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.AppFragmentManager;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.shape.RectLightShape;

/**
 * Both row kinds share one ViewHolder class, so any view missing from a row's layout is left null
 * in that holder.
 */
public class StampListFindingAdapter extends RecyclerView.Adapter<StampListFindingAdapter.ViewHolder> implements View.OnClickListener {

    private List<StampModel> dataList = new ArrayList<>();
    private List<StampCategoryModel> activityTypeDataList = new ArrayList<>();
    private List<ActivityModel> bannerActivity = new ArrayList<ActivityModel>();

    private Fragment fragment;
    private BaseFragmentActivity mainGroup;
    /**
     * View-type codes returned by getItemViewType; only position 0 is HEAD.
     */
    private static final int HEAD = 0x01;
    private static final int BODY = 0x02;

    /**
     * One-way flag set by hideBanner; nothing in this class sets it back to false.
     */
    private boolean hideBanner;

    public StampListFindingAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<StampModel> dataList, List<StampCategoryModel> activityTypeDataList, List<ActivityModel> bannerActivity) {
        this.fragment = fragment;
        this.dataList = dataList;
        this.activityTypeDataList = activityTypeDataList;
        this.bannerActivity = bannerActivity;
        this.mainGroup = mainGroup;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {//第一行为标签分类
            return HEAD;
        } else {
            return BODY;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == HEAD) {//第一行为标签分类
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.find_head_and_tags, viewGroup, false);
            ViewHolder viewHolder = (ViewHolder) itemLayoutView.getTag();

            if (viewHolder == null) {
                viewHolder = new ViewHolder(itemLayoutView);
                itemLayoutView.setTag(viewHolder);
            }
            return viewHolder;
        } else if (viewType == BODY) {//活动邮票列表
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stamp_list_finding_item, viewGroup, false);
            ViewHolder viewHolder = (ViewHolder) itemLayoutView.getTag();

            if (viewHolder == null) {
                viewHolder = new ViewHolder(itemLayoutView);
                itemLayoutView.setTag(viewHolder);
            }
            return viewHolder;
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // The header is rebuilt on each bind, including a new GridLayoutManager and
        // ActivityTypeOfFindAdapter, so calling notifyItemChanged(0) is enough to refresh tags and
        // banners.
        if (position == 0) {//第一行为标签分类

            //标签分类
            if (fragment instanceof SearchFm) {
                viewHolder.findAdapterHeadLl.setVisibility(View.GONE);
            } else {

                if(hideBanner){
                    // hideBannerRl is null-checked here only; the else branch below relies on the
                    // header layout containing it with LinearLayout params.
                    if(viewHolder.hideBannerRl!=null){
                        viewHolder.hideBannerRl.setVisibility(View.GONE);
                    }
                }else{
                    LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) viewHolder.hideBannerRl.getLayoutParams();
                    // Banner height is half the screen width plus 10dp, e.g. a 1080px-wide screen
                    // at density 3 gives 540 + 30 = 570px.
                    layoutParams.height = ScreenUtils.getScreenWidth(mainGroup)/2+ ScreenUtils.dip2px(mainGroup,10);
                    viewHolder.hideBannerRl.setLayoutParams(layoutParams);
                    viewHolder.hideBannerRl.setVisibility(View.VISIBLE);
                }

                viewHolder.findAdapterHeadLl.setVisibility(View.VISIBLE);
                // Exactly one banner shows as a static clickable image; zero or several go to the
                // slider instead, and bindBannerData reads the list's size, so the list must be
                // non-null on that path.
                if (bannerActivity != null && bannerActivity.size() == 1) {
                    viewHolder.bannerOnlyOne.setImageURI(Uri.parse(bannerActivity.get(0).getCoverimage()));
                    viewHolder.bannerOnlyOne.setOnClickListener(this);
                    viewHolder.bannerOnlyOne.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.bannerOnlyOne.setVisibility(View.GONE);
                    //重新绑定Banner数据
                    bindBannerData(viewHolder.slider, bannerActivity);
                }

                //活动分类标签
                viewHolder.typeRel.setLayoutManager(new GridLayoutManager(mainGroup, 4));
                viewHolder.typeRel.setAdapter(new ActivityTypeOfFindAdapter(mainGroup, fragment, activityTypeDataList));

                viewHolder.allStamps.setOnClickListener(this);
                viewHolder.typeRel.setOnClickListener(this);
            }
        } else {
            // Row 0 is the header, so the stamp for position p is dataList[p - 1]; this index is
            // also stored as the cover's tag for onClick.
            int index = position - 1;
            //活动邮票列表
            final StampModel dataModel = dataList.get(index);
            if (dataModel != null) {
                //封面图
                FrescoUtil.displayImage(viewHolder.stampConvertSdv, Uri.parse(dataModel.getPhotoGalleryCoverImagePath() + "?imageMogr2/auto-orient/thumbnail/1000x/gravity/Center/crop/1000x1000/blur/1x0/quality/75|imageslim"));
                if (dataModel.getUserInfo() != null) {
                    //头像
                    if (!StringUtils.isEmpty(dataModel.getUserInfo().getUserProfilePhoto())) {
                        FrescoUtil.displayImage(viewHolder.headSdv, Uri.parse(dataModel.getUserInfo().getUserProfilePhoto() + "?imageMogr/thumbnail/129x/size-limit/50k!"));
                    } else {
                        // An empty Uri clears any avatar left from the recycled row.
                        viewHolder.headSdv.setImageURI(Uri.parse(""));
                    }
                    //昵称
                    if (!StringUtils.isEmpty(dataModel.getUserInfo().getUserNickname())) {
                        viewHolder.nickNameTv.setText(dataModel.getUserInfo().getUserNickname());
                    } else {
                        viewHolder.nickNameTv.setText("");
                    }
                    //性别
                    if (!StringUtils.isEmpty(dataModel.getUserInfo().getUserGender())) {
                        // The girl icon is chosen only when the gender equals the localized
                        // R.string.girl text; every other non-empty value shows the boy icon, and
                        // an empty value leaves the previous icon.
                        if (mainGroup.getString(R.string.girl).equals(dataModel.getUserInfo().getUserGender())) {
                            viewHolder.sexIv.setImageResource(R.mipmap.girl);
                        } else {
                            viewHolder.sexIv.setImageResource(R.mipmap.boy);
                        }
                    }
                }

                //邮票名称
                if (!StringUtils.isEmpty(dataModel.getPhotoGalleryName())) {
                    viewHolder.stampTitleTv.setText(dataModel.getPhotoGalleryName());
                } else {
                    viewHolder.stampTitleTv.setText("");
                }

                viewHolder.stampConvertSdv.setTag(index);
                viewHolder.stampConvertSdv.setOnClickListener(this);

                //浏览量 和 好评数
                viewHolder.readNum.setText(dataModel.getPhotoGalleryReadCount());
                viewHolder.goodNum.setText(dataModel.getPhotoGalleryLikeCount());
            }
            //组合分类标签和参与活动标签和置顶标签
            if (dataModel.getPhotoGalleryCategoryList() == null || dataModel.getPhotoGalleryCategoryList().size() <= 0) {
                if (dataModel.isParticipate()) {
                    viewHolder.categoryLl.setVisibility(View.VISIBLE);
                    viewHolder.activityFlagIv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.categoryLl.setVisibility(View.GONE);
                    viewHolder.activityFlagIv.setVisibility(View.GONE);
                }

                if (dataModel.isTop()) {
                    viewHolder.categoryLl.setVisibility(View.VISIBLE);
                    viewHolder.topFlagIv.setVisibility(View.VISIBLE);
                } else {
                    if (!dataModel.isParticipate()) {
                        viewHolder.categoryLl.setVisibility(View.GONE);
                    }
                    viewHolder.topFlagIv.setVisibility(View.GONE);
                }
            } else {
                viewHolder.categoryLl.setVisibility(View.VISIBLE);
                if (dataModel.isParticipate()) {
                    viewHolder.activityFlagIv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.activityFlagIv.setVisibility(View.GONE);
                }
                if (dataModel.isTop()) {
                    viewHolder.topFlagIv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.topFlagIv.setVisibility(View.GONE);
                }
                // Up to three category labels are shown; any entries after the third are not
                // displayed.
                if (dataModel.getPhotoGalleryCategoryList().size() == 1) {
                    viewHolder.categoryNameTv1.setVisibility(View.VISIBLE);
                    viewHolder.categoryNameTv2.setVisibility(View.GONE);
                    viewHolder.categoryNameTv3.setVisibility(View.GONE);
                    viewHolder.categoryNameTv1.setText(dataModel.getPhotoGalleryCategoryList().get(0).getCategoryName());
                } else if (dataModel.getPhotoGalleryCategoryList().size() == 2) {
                    viewHolder.categoryNameTv1.setVisibility(View.VISIBLE);
                    viewHolder.categoryNameTv2.setVisibility(View.VISIBLE);
                    viewHolder.categoryNameTv3.setVisibility(View.GONE);
                    viewHolder.categoryNameTv1.setText(dataModel.getPhotoGalleryCategoryList().get(0).getCategoryName());
                    viewHolder.categoryNameTv2.setText(dataModel.getPhotoGalleryCategoryList().get(1).getCategoryName());
                } else {
                    viewHolder.categoryNameTv1.setVisibility(View.VISIBLE);
                    viewHolder.categoryNameTv2.setVisibility(View.VISIBLE);
                    viewHolder.categoryNameTv3.setVisibility(View.VISIBLE);
                    viewHolder.categoryNameTv1.setText(dataModel.getPhotoGalleryCategoryList().get(0).getCategoryName());
                    viewHolder.categoryNameTv2.setText(dataModel.getPhotoGalleryCategoryList().get(1).getCategoryName());
                    viewHolder.categoryNameTv3.setText(dataModel.getPhotoGalleryCategoryList().get(2).getCategoryName());
                }
            }

        }
    }

    /**
     * 数据列表的数量（含头部）
     */
    public int getBasicItemCount() {
        // Counts the header row too: a null or empty dataList still gives 1, so the header is
        // always shown.
        return dataList != null ? dataList.size() + 1 : 1;
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    /**
     * Viewholder
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView stampConvertSdv, bannerOnlyOne, headSdv;
        private TextView stampTitleTv, categoryNameTv1, categoryNameTv2, categoryNameTv3;
        private TextView nickNameTv;
        private TextView readNum, goodNum;
        private ImageView sexIv, activityFlagIv, topFlagIv;
        private LinearLayout categoryLl, allStamps, findAdapterHeadLl;
        private RelativeLayout hideBannerRl;
        private SuperRecyclerView typeRel;
        private SliderLayout slider;

        public ViewHolder(View convertView) {
            super(convertView);
            stampConvertSdv = (SimpleDraweeView) convertView.findViewById(R.id.stamp_convert_sdv);
            stampTitleTv = (TextView) convertView.findViewById(R.id.stamp_title_tv);
            headSdv = (SimpleDraweeView) convertView.findViewById(R.id.head_sdv);
            nickNameTv = (TextView) convertView.findViewById(R.id.nick_name_tv);
            sexIv = (ImageView) convertView.findViewById(R.id.sex_iv);
            categoryNameTv1 = (TextView) convertView.findViewById(R.id.category_name_tv1);
            categoryNameTv2 = (TextView) convertView.findViewById(R.id.category_name_tv2);
            categoryNameTv3 = (TextView) convertView.findViewById(R.id.category_name_tv3);
            activityFlagIv = (ImageView) convertView.findViewById(R.id.activity_flag_iv);
            topFlagIv = (ImageView) convertView.findViewById(R.id.top_flag_iv);

            readNum = (TextView) convertView.findViewById(R.id.read_num_tv);
            goodNum = (TextView) convertView.findViewById(R.id.good_num_tv);
            categoryLl = (LinearLayout) convertView.findViewById(R.id.category_ll);
            hideBannerRl = (RelativeLayout) convertView.findViewById(R.id.hide_banner_rl);
            slider = (SliderLayout) convertView.findViewById(R.id.find_slider_sl);
            typeRel = (SuperRecyclerView) convertView.findViewById(R.id.tag_type_rv);

            bannerOnlyOne = (SimpleDraweeView) convertView.findViewById(R.id.banner_only_one_sdv);
            allStamps = (LinearLayout) convertView.findViewById(R.id.all_stamps_ll);
            findAdapterHeadLl = (LinearLayout) convertView.findViewById(R.id.find_adapter_head_ll);


        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stamp_convert_sdv:
                // The tag set in onBindViewHolder is the dataList index, not the adapter position.
                int index = (int) v.getTag();
                StampModel stampModel = dataList.get(index);
                // The model is changed in place before it is serialized, so these edits remain in
                // dataList after the preview opens.
                stampModel.setPhotoGalleryStatus("1");
                if (stampModel.getUserInfo() != null) {
                    stampModel.setUserId(stampModel.getUserInfo().getUserId());
                }
                Intent intent = new Intent(mainGroup, StampPreviewActivity.class);

                // The stamp goes to the preview through StampCacheUtil as JSON, not as an Intent
                // extra, so the save has to happen before openActivity.
                StampCacheUtil.saveStampPreviewData(mainGroup, new Gson().toJson(stampModel));
                mainGroup.openActivity(intent);
                break;
            //点击查看所有邮票
            case R.id.all_stamps_ll:
                BaiduTongJiUtil.baiduEventTJ(mainGroup, BaiduTongJiUtil.FIND_SCAN_ALL_STAMP, mainGroup.getString(R.string.baidu_event_tj_find_scan_all_stamp));
                mainGroup.addFragment(new ShowStampsFm());
                break;
            case R.id.banner_only_one_sdv:
                // The banner click acts only when the host fragment is a FindingsFm; the live
                // instance is fetched from AppFragmentManager's stack and receives the activity
                // model.
                if(fragment instanceof FindingsFm){
                    ActivityModel activityModel = bannerActivity.get(0);
                    ((FindingsFm) AppFragmentManager.getAppManager().getStrackFragment(FindingsFm.class)).getActivityState(activityModel);
                    BaiduTongJiUtil.baiduEventTJ(mainGroup, BaiduTongJiUtil.FIND_BANNER + activityModel.getActivityId(), activityModel.getTitle());
                }

                break;
        }
    }

    /**
     * 添加单纯数据，actionType 为 1 时替换原有数据
     */
    public void addData(int actionType, List<StampModel> data) {
        // With actionType 1 the old list is cleared before the reference is swapped, so any other
        // holder of that list object, such as the caller that passed it to the constructor, sees
        // it empty. Any other value appends, and a null data list there makes addAll throw.
        if (actionType == 1) {
            if (dataList != null) {
                dataList.clear();
            }
            dataList = data;
        } else {
            if (dataList != null) {
                dataList.addAll(data);
            } else {
                dataList = data;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 添加标签分类数据
     */
    public void addActivityType(List<StampCategoryModel> data) {
        if (activityTypeDataList != null) {
            activityTypeDataList.clear();
        }
        activityTypeDataList = data;
        // The tags are shown only in the header, so only position 0 is refreshed.
        notifyItemChanged(0);

    }

    /**
     * 添加banner数据
     */
    public void addBannerActivity(List<ActivityModel> data) {
        // Unlike addActivityType, this keeps the existing list object and copies the new entries
        // into it.
        if (bannerActivity != null) {
            bannerActivity.clear();
            bannerActivity.addAll(data);
        } else {
            bannerActivity = data;
        }
        notifyItemChanged(0);
    }

    /**
     * 重新绑定Banner数据
     */
    private void bindBannerData(final SliderLayout slider, List<ActivityModel> bannerBeans) {
        int count = bannerBeans.size();
        // Old slides are removed first so that rebinding the header does not stack duplicates.
        slider.removeAllSliders();

        for (int i = 0; i < count; i++) {
            final ActivityModel model = bannerBeans.get(i);
            TextSliderView textSliderView = new TextSliderView(mainGroup);
            textSliderView.image(model.getCoverimage())
                    .setScaleType(BaseSliderView.ScaleType.CenterCrop)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {

                            if (fragment instanceof FindingsFm) {
                                BaiduTongJiUtil.baiduEventTJ(mainGroup, BaiduTongJiUtil.FIND_BANNER + model.getActivityId(), model.getTitle());
                                ((FindingsFm) AppFragmentManager.getAppManager().getStrackFragment(FindingsFm.class)).getActivityState(model);
                            }

                        }
                    });

            //add your extra information
            textSliderView.bundle(new Bundle());
            // Activity ids must be decimal integer strings, because Integer.parseInt throws
            // NumberFormatException on anything else.
            textSliderView.getBundle().putInt("ID", Integer.parseInt(model.getActivityId()));
            textSliderView.getBundle().putInt("position", i);
            slider.addSlider(textSliderView);
        }

        slider.setPresetTransformer(SliderLayout.Transformer.Default);
        slider.setPresetIndicator(SliderLayout.PresetIndicators.Right_Bottom);
        // Auto-cycle delay of 5000 ms between slides.
        slider.setDuration(5000);
        slider.setEnabled(true);
    }


    /**
     * Collapses the banner area on the next header bind; the tags and the all-stamps entry remain.
     */
    public void hideBanner() {
        hideBanner = true;
        notifyItemChanged(0);
    }



    public void showTipView(){
        // The "finding_help" preference makes the tour run once: it is set to true only when the
        // overlay is removed.
        if(!PreferencesUtils.getBoolean(mainGroup, "finding_help", false)){

            HighLight highLight = new HighLight(mainGroup)
                    .autoRemove(true)
                    .intercept(true)
                    .intercept(true)
                    .addHighLight(R.id.tag_type_rv, R.layout.help_tour_tag_type_rv_layout, new HighLight.OnPosCallback() {
                        @Override
                        public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                            // Centres a 350dp-wide tip on the target's right edge, e.g. right =
                            // 1000px and 350dp = 1050px gives a left margin of -25px; the bottom
                            // margin lifts the tip above the target plus 5dp.
                            marginInfo.leftMargin = (rectF.right - ScreenUtils.dip2px(mainGroup, 350)) / 2.0F;
                            marginInfo.bottomMargin = bottomMargin + rectF.height()+ ScreenUtils.dip2px(mainGroup, 5);

                        }
                    }, new RectLightShape(){
                        @Override
                        protected void resetRectF4Shape(RectF rectF, float padding, float cornerRadius) {
                            // RectF.inset takes horizontal then vertical amounts, so padding
                            // shrinks the width and cornerRadius shrinks the height, both
                            // converted from dp to px.
                            rectF.inset(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, mainGroup.getResources().getDisplayMetrics()),
                                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, cornerRadius, mainGroup.getResources().getDisplayMetrics()));
                        }

                        @Override
                        protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
                            Canvas canvas = new Canvas(bitmap);
                            //新建画笔
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setDither(true);//防抖动
                            paint.setAntiAlias(true);//抗锯齿
                            // A SOLID blur of radius 15 draws the rectangle filled with a soft
                            // glow outside its edge.
                            paint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.SOLID));
                            canvas.drawRect(viewPosInfo.rectF, paint);

                        }
                    });
            highLight.setOnRemoveCallback(new HighLightInterface.OnRemoveCallback() {
                @Override
                public void onRemove() {
                    // The cast requires mainGroup to be a MainGroupActivity; that activity's own
                    // tip is shown after this one is dismissed.
                    PreferencesUtils.putBoolean(mainGroup, "finding_help", true);
                    ((MainGroupActivity)mainGroup).showTipView();
                }
            });

            highLight.show();


        }
    }

}
