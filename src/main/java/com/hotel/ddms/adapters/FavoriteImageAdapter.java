/*
 * Shows saved images in a grid, grouped under date headers, and lets the user select up to
 * imageNum of them. Incoming pages go through sortDataList, which mixes synthetic header models
 * (type TRAVEL_GUIDE_HEADER) into the same dataList as the content models. That single list drives
 * getItemViewType, binding and span sizes, and headers span the full grid width. Click handlers
 * read the row position from view tags to open an image or toggle its selection. isMax gates new
 * selections against imageNum, and getSelectedDataList collects the selected content entries.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.FavoriteCheckBigImageFm;
import com.hotel.ddms.models.StampBlockModel;
import com.huaerlala.cu.utils.DateUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;

import java.util.LinkedList;
import java.util.List;

public class FavoriteImageAdapter extends RecyclerView.Adapter<FavoriteImageAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * These serve both as RecyclerView view types and as values of StampBlockModel.getType, so
     * content models must keep type 0.
     */
    public static final int TRAVEL_GUIDE_CONTENT = 0;
    public static final int TRAVEL_GUIDE_HEADER = 1;
    private BaseFragmentActivity mainGroup;
    private Fragment fragment;
    private List<StampBlockModel> dataList;
    /**
     * The most images that may be selected at once. It is shown in the limit toast and checked by
     * isMax.
     */
    private int imageNum;

    public FavoriteImageAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<StampBlockModel> dataList, int imageNum) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataList = dataList;
        this.imageNum = imageNum;
    }

    /**
     * When type is 1, the list is replaced by the first page; any other type appends a following
     * page.
     */
    public void addData(int type, List<StampBlockModel> list) {

        // 如果是第一页
        if (type == 1) {
            // Clearing also removes the old headers, so sortDataList can start a fresh first
            // header.
            if (dataList != null) {
                dataList.clear();
            }
            sortDataList(list, type);
        }

        // 如果是加载动作
        else {
            // Appended items are compared against the current last entry, so a page that continues
            // the same date adds no new header.
            sortDataList(list, type);
        }
        notifyDataSetChanged();
    }


    /**
     * 处理需要显示的数据
     * @param list
     */
    private void sortDataList(List<StampBlockModel> list,int type) {
        // Empty or null input leaves the list unchanged. Example first page with dates A, A, B:
        // [header A, A1, A2, header B, B1].
        if(list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                /**
                 * 下拉刷新时，先添头，而且只添加一次，
                 * 因为每次下拉刷新时，都要清除之前的所有数据（包括头），然后再添加新的数据
                 */
                if (type == 1 && i == 0) {
                    // The first item of a first page always starts a header carrying its formatted
                    // date.
                    StampBlockModel headerModel = new StampBlockModel();
                    headerModel.setType(TRAVEL_GUIDE_HEADER);
                    headerModel.setCreateTime(DateUtils.dateFormat(list.get(i).getCreateTime()));
                    dataList.add(headerModel);
                    dataList.add(list.get(i));
                } else {
                    // Compares formatted dates with the last entry already in the list, which may
                    // be a content item or a header, to decide whether a new date group begins.
                    if (DateUtils.dateFormat(list.get(i).getCreateTime())
                            .equals(DateUtils.dateFormat(dataList.get(dataList.size() - 1).getCreateTime()))) {
                        dataList.add(list.get(i));
                    } else {
                        StampBlockModel headerModel = new StampBlockModel();
                        headerModel.setType(TRAVEL_GUIDE_HEADER);
                        headerModel.setCreateTime(DateUtils.dateFormat(list.get(i).getCreateTime()));
                        dataList.add(headerModel);
                        dataList.add(list.get(i));
                    }
                }

            }
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type comes from getItemViewType, so a header model gets the time-header layout
        // and a content model gets the image layout.
        switch (viewType) {
            case TRAVEL_GUIDE_CONTENT:
                View convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.favorite_image_item, parent, false);
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                if (viewHolder == null) {
                    viewHolder = new ContentViewHolder(convertView);
                    convertView.setTag(viewHolder);
                }
                return viewHolder;

            case TRAVEL_GUIDE_HEADER:
                View headView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.favorite_image_item_time_header, parent, false);
                ViewHolder headViewHolder = (ViewHolder) headView.getTag();
                if (headViewHolder == null) {
                    headViewHolder = new HeaderViewHolder(headView);
                    headView.setTag(headViewHolder);
                }
                return headViewHolder;
            default:
                // Any type other than the two constants is rejected.
                throw new RuntimeException("There is no type that matches the type "
                        + viewType + " + make sure your using types correctly");
        }

    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Headers only show their formatted date; every other type is bound as an image cell.
        StampBlockModel model = dataList.get(position);
        if(model.getType() == TRAVEL_GUIDE_HEADER) {
            ((HeaderViewHolder)viewHolder).textView.setText(model.getCreateTime());
        } else {
            ((ContentViewHolder)viewHolder).simpleDraweeView.setImageURI(
                    Uri.parse(model.getBlockImagePathFull() + "?imageMogr2/auto-orient/thumbnail/360x/gravity/Center/crop/360x360/blur/1x0/quality/75|imageslim"));
            // The checkbox icon mirrors the model's selected flag, which onClick flips.
            if (model.isSelected()) {
                ((ContentViewHolder)viewHolder).favoriteImageSelectIv.setImageResource(R.mipmap.check_box_checked);
            } else {
                ((ContentViewHolder)viewHolder).favoriteImageSelectIv.setImageResource(R.mipmap.select_favorite_image);
            }
            // The address marker is hidden when both coordinates are empty, or when either
            // coordinate equals "0.0" or "0". Otherwise the have_address icon is shown.
            if ((StringUtils.isEmpty(dataList.get(position).getBlockImageLng()) && StringUtils.isEmpty(dataList.get(position).getBlockImageLat()))
                    || "0.0".equals(dataList.get(position).getBlockImageLng()) || "0.0".equals(dataList.get(position).getBlockImageLat())
                    || "0".equals(dataList.get(position).getBlockImageLng()) || "0".equals(dataList.get(position).getBlockImageLat())) {
                ((ContentViewHolder)viewHolder).favoriteImageAddressIv.setImageResource(R.color.transparent);
            } else {
                ((ContentViewHolder)viewHolder).favoriteImageAddressIv.setImageResource(R.mipmap.have_address);
            }
            ((ContentViewHolder)viewHolder).itemContainer.setTag(position);
            ((ContentViewHolder)viewHolder).itemContainer.setOnClickListener(this);
            ((ContentViewHolder)viewHolder).favoriteImageSelectIv.setTag(position);
            ((ContentViewHolder)viewHolder).favoriteImageSelectIv.setOnClickListener(this);
            ((ContentViewHolder)viewHolder).favoriteImageSelectRl.setTag(position);
            ((ContentViewHolder)viewHolder).favoriteImageSelectRl.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Reads the type stored on the model, so headers built in sortDataList map to
        // TRAVEL_GUIDE_HEADER.
        if (dataList.get(position).getType() == TRAVEL_GUIDE_HEADER) {
            return TRAVEL_GUIDE_HEADER;
        }
        return TRAVEL_GUIDE_CONTENT;
    }

    /**
     * Common base type so one adapter can return both header and content holders; it adds no views
     * of its own.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        public ViewHolder(View v) {
            super(v);
        }
    }

    class ContentViewHolder extends ViewHolder{

        private RelativeLayout itemContainer;

        private RelativeLayout favoriteImageSelectRl;

        private ImageView favoriteImageSelectIv;

        private ImageView favoriteImageAddressIv;

        private SimpleDraweeView simpleDraweeView;

        public ContentViewHolder(View v) {
            super(v);
            itemContainer = (RelativeLayout) v.findViewById(R.id.item_container);
            favoriteImageSelectRl = (RelativeLayout) v.findViewById(R.id.favorite_image_select_rl);
            favoriteImageSelectIv = (ImageView) v.findViewById(R.id.favorite_image_select_iv);
            favoriteImageAddressIv = (ImageView) v.findViewById(R.id.favorite_image_address_iv);
            simpleDraweeView = (SimpleDraweeView) v.findViewById(R.id.simple_drawee_view);
        }
    }

    class HeaderViewHolder extends ViewHolder{

        private TextView textView;

        public HeaderViewHolder(View v) {
            super(v);
            // The header layout's root view is itself the TextView.
            textView = (TextView) v;
        }
    }


    @Override
    public void onClick(View v) {
        // Every clickable view bound here has its position tag set, so the tag is read before
        // choosing by id.
        int position = (int) v.getTag();
        switch (v.getId()) {
            case R.id.item_container:
                // Opens the big-image fragment for this image through the hosting activity.
                mainGroup.addFragment(new FavoriteCheckBigImageFm(), dataList.get(position));
                break;

            case R.id.favorite_image_select_iv:
                // Selecting a new image when isMax is false shows the limit toast and changes
                // nothing. Deselecting is always allowed.
                if (!dataList.get(position).isSelected() && !isMax()) {
                    ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.most_can_select) + imageNum + mainGroup.getString(R.string.picture));
                    return;
                }
                // The select icon and its surrounding layout share the same toggle logic.
                dataList.get(position).setSelected(!dataList.get(position).isSelected());
                notifyItemChanged(position);
                break;

            case R.id.favorite_image_select_rl:
                if (!dataList.get(position).isSelected() && !isMax()) {
                    ToastUtils.showToast(mainGroup, mainGroup.getString(R.string.most_can_select) + imageNum + mainGroup.getString(R.string.picture));
                    return;
                }
                dataList.get(position).setSelected(!dataList.get(position).isSelected());
                notifyItemChanged(position);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true while fewer than imageNum entries are selected. It stops at the first point
     * where the count reaches imageNum and returns false.
     */
    public boolean isMax() {
        if(dataList != null && dataList.size() > 0) {
            int flag = 0;
            for(StampBlockModel model : dataList) {
                if(model.isSelected()) {
                    flag++;
                }
                // With imageNum 3 and three selected entries, the count reaches 3, so this returns
                // false and no further selection is allowed. With two selected, it returns true.
                if(flag >= imageNum) {
                    return false;
                }
            }
        }
        // An empty or null list returns true.
        return true;
    }

    public List<StampBlockModel> getDataList() {
        return dataList;
    }

    /**
     * Builds a new list each call, keeping list order and skipping headers by requiring type 0
     * (TRAVEL_GUIDE_CONTENT).
     */
    public LinkedList<StampBlockModel> getSelectedDataList() {
        LinkedList<StampBlockModel> selectedList = new LinkedList<>();
        for(int i=0; i<dataList.size(); i++) {
            StampBlockModel model = dataList.get(i);
            if(model.isSelected() && model.getType() == 0) {
                selectedList.add(model);
            }
        }
        return selectedList;
    }



    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a grid layout gets the span rule; other layout managers keep their own sizing.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Content cells take one span, while headers take the full span count, so each
                    // date header sits on its own row.
                    return getItemViewType(position) == TRAVEL_GUIDE_CONTENT ?
                            1 : gridManager.getSpanCount();
                }
            });
        }
    }

}
