/*
 * Feeds a RecyclerView whose row 0 is a header and whose later rows are stamp cards, one per
 * StampModel. The header holds a title and a nested four-column grid of locations driven by an
 * AddressScreenAdapter, and its height is computed from the location count. Body rows use position
 * minus one as the index into dataList; an empty list yields a single placeholder row instead.
 * addData, addAddressList and upDataTitle replace state and trigger a rebind, and tapping a cover
 * image caches the stamp as JSON and opens StampPreviewActivity.
 */
package com.hotel.ddms.adapters;

import android.content.Intent;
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
import com.google.gson.Gson;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.StampPreviewActivity;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.MyCityListModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.utils.FrescoUtil;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：显示足迹的Adapter
 */
public class StampListByAddressAdapter extends RecyclerView.Adapter<StampListByAddressAdapter.ViewHolder> implements View.OnClickListener {
     /**
      * View type codes returned by getItemViewType and checked in onCreateViewHolder; only
      * position 0 gets HEAD.
      */
     private static final int HEAD = 0X01;
     private static final int BODY = 0X02;

     /**
      * Location entries for the header grid; replaced wholesale by addAddressList.
      */
     private List<MyCityListModel> addressDataList = new ArrayList<>();
     /**
      * Stamp rows; the constructor keeps the caller's list reference, so addData's clear() on a
      * first page empties that same list object.
      */
     private List<StampModel> dataList = new ArrayList<>();
     /**
      * Created lazily on the first header bind and reused afterwards, so the grid keeps one
      * adapter instance across rebinds.
      */
     private AddressScreenAdapter addressAdapter;
     private BaseFragmentActivity mainGroup;
     private Fragment fragment;
     /**
      * Header title; while empty the header shows the localized "all stamps" string instead.
      */
     private String titleName;
     private StampCategoryModel typeObj;

     public StampListByAddressAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<StampModel> dataList, List<MyCityListModel> addressDataList, StampCategoryModel typeObj) {
          this.fragment = fragment;
          this.dataList = dataList;
          this.addressDataList = addressDataList;
          this.mainGroup = mainGroup;
          this.typeObj = typeObj;
     }

     @Override
     public int getItemViewType(int position) {
          if (position == 0)
               return HEAD;
          return BODY;
     }

     @Override
     public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
          // Both view types share the one ViewHolder class; ids missing from a layout leave the
          // matching fields null.
          View view;
          if (viewType == HEAD) {
               view = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_stamp_head_of_address, parent, false);
               ViewHolder viewHolder = (ViewHolder) view.getTag();
               if (viewHolder == null) {
                    viewHolder = new ViewHolder(view);
                    view.setTag(viewHolder);
               }
               return viewHolder;
          } else if (viewType == BODY) {
               view = LayoutInflater.from(parent.getContext()).inflate(R.layout.stamp_list_finding_item, parent, false);
               ViewHolder viewHolder = (ViewHolder) view.getTag();
               if (viewHolder == null) {
                    viewHolder = new ViewHolder(view);
                    view.setTag(viewHolder);
               }
               return viewHolder;
          }
          return null;
     }

     @Override
     public void onBindViewHolder(ViewHolder holder, int position) {
          // Header branch: positions the location grid, sizes it to fit every row of locations and
          // sets the title.
          if (position == 0) {
               if (null == addressAdapter)
                    addressAdapter = new AddressScreenAdapter(mainGroup, fragment, addressDataList, typeObj);
               int size;
               double column = 4;//每排显示的个数
               // Reads the adapter's current selection and writes it back before the adapter is
               // attached.
               addressAdapter.setCurrSelectedPosition(addressAdapter.getCurrSelectedPosition());
               holder.addressRev.setAdapter(addressAdapter); //所在地排列条目适配器
               size = addressDataList.size() + 1;//加一为第一个选项“全部”
               // column is a double so the division is not truncated, e.g. 6 locations give size 7
               // and ceil(7 / 4.0) = 2 rows.
               size = (int) Math.ceil(size / column);//需要的行数
               int height = 44;//条目的高度（44*密度 = 需要的像素）
               int divideHeight = 9;//间隔的高度(9*密度 = 需要的像素)
               LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.addressRev.getLayoutParams();
               // With 2 rows this is 2 * 44 + 9 = 97 dp, which dip2px converts to pixels for the
               // grid's layout height.
               height = size * height + divideHeight;
               params.height = ScreenUtils.dip2px(mainGroup, height);//需要的总高度
               holder.addressRev.setLayoutParams(params);//需要的总高度（条目高度和间隔高度一起算）
               // Passes the current list each bind, so a list swapped in by addAddressList reaches
               // the existing grid adapter.
               addressAdapter.addDataList(addressDataList);//添加所在地排列数据
               if (StringUtils.isEmpty(titleName))
                    holder.showAddressTv.setText(mainGroup.getResources().getString(R.string.all_stamps));//全部足迹标题
               else
                    holder.showAddressTv.setText(titleName);//给标题赋值位已选中的地点名字
               // The header layout may lack this view, hence the null check.
               if (holder.dataNull != null)
                    holder.dataNull.setVisibility(View.GONE);
          } else {
               if (position == 1) {//身体部分(存在数据)，显示以前隐藏的布局
                    // When getBasicItemCount reports 2 for an empty list, row 1 shows only the "no
                    // data" view and returns before any stamp is read; a null list skips this and
                    // is handled below.
                    if (dataList != null && dataList.size() == 0) {//身体部分(不存在数据），显示暂无数据
                         if (holder.dataNull != null)
                              holder.dataNull.setVisibility(View.VISIBLE);
                         return;
                    }
               }
               if (holder.dataNull != null)
                    holder.dataNull.setVisibility(View.GONE);
               // Rows are recycled, so visibility hidden by an earlier bind must be restored here.
               holder.wholeLayoutRl.setVisibility(View.VISIBLE);
               // Converts the adapter position to a dataList index; row 1 maps to index 0.
               position -= 1;//位置减一（0是头部），列表从0算起
               if (dataList == null) {
                    holder.wholeLayoutRl.setVisibility(View.GONE);
                    return;
               }
               StampModel obj = dataList.get(position);
               if (obj != null) {
                    // Appends image-processing query parameters to the cover path so a square
                    // thumbnail is requested rather than the full image.
                    holder.stampConvertSdv.setImageURI(Uri.parse(obj.getPhotoGalleryCoverImagePath() + "?imageMogr2/auto-orient/thumbnail/1000x/gravity/Center/crop/1000x1000/blur/1x0/quality/75|imageslim"));
                    if (obj.getUserInfo() != null) {
                         if (!StringUtils.isEmpty(obj.getUserInfo().getUserProfilePhoto()))
                              FrescoUtil.displayImage(holder.headSdv, Uri.parse(obj.getUserInfo().getUserProfilePhoto() + "?imageMogr/thumbnail/129x/size-limit/50k!"));
                         if (!StringUtils.isEmpty(obj.getUserInfo().getUserNickname()))
                              holder.nickNameTv.setText(obj.getUserInfo().getUserNickname());
                         // Only an exact match with the localized "girl" string shows the girl
                         // icon; any other non-empty value shows the boy icon, and an empty value
                         // leaves the icon unchanged.
                         if (!StringUtils.isEmpty(obj.getUserInfo().getUserGender())) {
                              if (mainGroup.getString(R.string.girl).equals(obj.getUserInfo().getUserGender())) {
                                   holder.sexIv.setImageResource(R.mipmap.girl);
                              } else {
                                   holder.sexIv.setImageResource(R.mipmap.boy);
                              }
                         }
                    }
                    holder.stampTitleTv.setText(obj.getPhotoGalleryName());
                    holder.readNum.setText(obj.getPhotoGalleryReadCount());
                    holder.goodNum.setText(obj.getPhotoGalleryLikeCount());

                    // Stores the zero-based dataList index, not the adapter position, for onClick
                    // to read back.
                    holder.stampConvertSdv.setTag(position);
                    holder.stampConvertSdv.setOnClickListener(this);
               }
               if (obj.getPhotoGalleryCategoryList() != null && obj.getPhotoGalleryCategoryList().size() > 0) {
                    holder.categoryLl.setVisibility(View.VISIBLE);
                    if (obj.isParticipate()) {
                         holder.activityFlagIv.setVisibility(View.VISIBLE);
                    } else {
                         holder.activityFlagIv.setVisibility(View.GONE);
                    }
                    if (obj.isTop()) {
                         holder.topFlagIv.setVisibility(View.VISIBLE);
                    } else {
                         holder.topFlagIv.setVisibility(View.GONE);
                    }
                    // Up to three category labels are shown; with three or more, only the first
                    // three names are displayed.
                    if (obj.getPhotoGalleryCategoryList().size() == 1) {
                         holder.categoryNameTv1.setVisibility(View.VISIBLE);
                         holder.categoryNameTv2.setVisibility(View.GONE);
                         holder.categoryNameTv3.setVisibility(View.GONE);
                         holder.categoryNameTv1.setText(obj.getPhotoGalleryCategoryList().get(0).getCategoryName());

                    } else if (obj.getPhotoGalleryCategoryList().size() == 2) {
                         holder.categoryNameTv1.setVisibility(View.VISIBLE);
                         holder.categoryNameTv2.setVisibility(View.VISIBLE);
                         holder.categoryNameTv3.setVisibility(View.GONE);
                         holder.categoryNameTv1.setText(obj.getPhotoGalleryCategoryList().get(0).getCategoryName());
                         holder.categoryNameTv2.setText(obj.getPhotoGalleryCategoryList().get(1).getCategoryName());
                    } else {
                         holder.categoryNameTv1.setVisibility(View.VISIBLE);
                         holder.categoryNameTv2.setVisibility(View.VISIBLE);
                         holder.categoryNameTv3.setVisibility(View.VISIBLE);
                         holder.categoryNameTv1.setText(obj.getPhotoGalleryCategoryList().get(0).getCategoryName());
                         holder.categoryNameTv2.setText(obj.getPhotoGalleryCategoryList().get(1).getCategoryName());
                         holder.categoryNameTv3.setText(obj.getPhotoGalleryCategoryList().get(2).getCategoryName());
                    }
               } else {
                    // Without categories, the label row is kept only to show the activity or top
                    // flags.
                    if (obj.isParticipate()) {
                         holder.categoryLl.setVisibility(View.VISIBLE);
                         holder.activityFlagIv.setVisibility(View.VISIBLE);
                    } else {
                         holder.categoryLl.setVisibility(View.GONE);
                         holder.activityFlagIv.setVisibility(View.GONE);
                    }
                    // This check runs after the one above, so categoryLl ends up visible when
                    // the stamp is pinned to the top or participates in an activity.
                    if (obj.isTop()) {
                         holder.categoryLl.setVisibility(View.VISIBLE);
                         holder.topFlagIv.setVisibility(View.VISIBLE);
                    } else {
                         holder.categoryLl.setVisibility(obj.isParticipate() ? View.VISIBLE : View.GONE);
                         holder.topFlagIv.setVisibility(View.GONE);
                    }
               }
          }

     }

     /**总个数*/
     public int getBasicItemCount() {
          // Empty or null data still yields 2 rows (header plus placeholder), e.g. 0 stamps give 2
          // and 5 stamps give 6.
          if (dataList == null || dataList.size() == 0)//数据为空时，一个条目（头部）加布局数据为空
               return 2;
          return dataList.size() + 1;//个数要加上第0个是头部
     }

     @Override
     public int getItemCount() {
          return getBasicItemCount();
     }

     @Override
     public void onClick(View v) {
          // Only the cover image registers this listener, in onBindViewHolder.
          switch (v.getId()) {
               case R.id.stamp_convert_sdv://足迹转换图点击事件
                    int tag = (int) v.getTag();
                    // The tag is the dataList index from bind time; the bound check skips the
                    // click if the list has since shrunk.
                    if (tag < dataList.size()) {
                         StampModel obj = dataList.get(tag);
                         // The copy sent to the preview has its status set to "1" and its user id
                         // filled from the nested user info when present.
                         obj.setPhotoGalleryStatus("1");//足迹状态
                         if (obj.getUserInfo() != null)
                              obj.setUserId(obj.getUserInfo().getUserId());//用户Id
                         Intent intent = new Intent(mainGroup, StampPreviewActivity.class);
                         String jsonData = new Gson().toJson(obj);
                         // The stamp reaches the preview through StampCacheUtil rather than Intent
                         // extras, so it is saved before the activity starts.
                         StampCacheUtil.saveStampPreviewData(mainGroup, jsonData);
                         mainGroup.startActivity(intent);
                    }
                    break;
          }
     }

     /**地点列表*/
     public void addAddressList(List<MyCityListModel> list) {
          // A null or empty list is ignored and the previous locations stay on screen; otherwise
          // only the header row is rebound.
          if (list != null && list.size() != 0) {
               addressDataList = list;
               notifyItemChanged(0);//只刷新第0个也即是头部
          }
     }

     /**足迹列表*/
     public void addData(int type, List<StampModel> resultList) {
          // type 1 marks a first page: the old list is emptied in place and replaced; other types
          // append to the existing list, or adopt resultList when none exists.
          if (type == 1) {//返回第一页数据，先清理再刷新
               if (dataList != null)
                    dataList.clear();
               dataList = resultList;
          } else {
               if (dataList != null)
                    dataList.addAll(resultList);
               else
                    dataList = resultList;
          }
          // A full refresh, because the row count and the placeholder row can both change.
          notifyDataSetChanged();
     }

     /**标题更新*/
     public void upDataTitle(String titleName) {
          // An empty or null name makes the header fall back to the "all stamps" string on its
          // next bind.
          this.titleName = titleName;
          notifyItemChanged(0);//只刷新第0个也即是头部
     }

     /**
      * Inner, not static, so the constructor can reach mainGroup for the grid's layout manager.
      */
     public class ViewHolder extends RecyclerView.ViewHolder {
          private SimpleDraweeView stampConvertSdv;//显示足迹的图
          private TextView stampTitleTv;//标题文本
          private SimpleDraweeView headSdv;//头像
          private TextView nickNameTv;//昵称的文本
          private ImageView sexIv;//性别的图标
          private LinearLayout categoryLl;//足迹标签的布局
          private TextView categoryNameTv1;//第一个标签的名称
          private TextView categoryNameTv2;//第二个标签的名称
          private TextView categoryNameTv3;//第三个标签的名称
          private ImageView activityFlagIv;//活动标记
          private ImageView topFlagIv;//置顶图标
          private TextView readNum;//已读数量
          private TextView goodNum;//点赞数量
          private TextView showAddressTv;//所在地点的显示
          private SuperRecyclerView addressRev;//所在地点的排列
          private RelativeLayout dataNull;//暂无数据
          private RelativeLayout wholeLayoutRl;//整个布局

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
               // Present only in layouts that contain the "no data" view; onBindViewHolder checks
               // it for null before use.
               dataNull = (RelativeLayout) itemView.findViewById(R.id.data_is_null_iv);
               wholeLayoutRl = (RelativeLayout) itemView.findViewById(R.id.whole_layout_rl);
               categoryLl = (LinearLayout) itemView.findViewById(R.id.category_ll);
               showAddressTv = (TextView) itemView.findViewById(R.id.address_tv);
               addressRev = (SuperRecyclerView) itemView.findViewById(R.id.show_address_rv);
               if (addressRev != null) {
                    // Four columns, matching the column value used in onBindViewHolder to compute
                    // the grid height.
                    addressRev.setLayoutManager(new GridLayoutManager(mainGroup, 4));
               }
          }

     }
}
