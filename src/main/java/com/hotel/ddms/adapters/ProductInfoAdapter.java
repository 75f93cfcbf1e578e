/*
 * Lists sell-info entries grouped by hotel name, each row holding a nested list of its goods.
 * onBindViewHolder compares a row's hotel name with the previous row's to decide whether to show
 * the name header. It records the result as a tag on the item view and sets the name as its
 * content description. It then builds a fresh ShapeInfoAdapter for the row's goods and sizes the
 * nested list to fit them all. addData loads pages, replacing on page 1 and appending after.
 */
package com.hotel.ddms.adapters;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hotel.ddms.R;
import com.hotel.ddms.models.SellInfoModel;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import java.util.List;

public class ProductInfoAdapter extends RecyclerView.Adapter<ProductInfoAdapter.ViewHolder> implements View.OnClickListener {
    /**
     * Tags put on item views: 1 for the first row, 2 for a row that starts a new hotel group, 3
     * for a row that continues the group above.
     */
    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = FIRST_STICKY_VIEW + 1;
    public static final int NONE_STICKY_VIEW = HAS_STICKY_VIEW + 1;

    private BaseFragmentActivity mainGroup;

    private Fragment fragment;

    private List<SellInfoModel> sellInfoModelList;

    private ShapeInfoAdapter adapter;

    public ProductInfoAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<SellInfoModel> sellInfoModelList) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.sellInfoModelList = sellInfoModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sell_info_item, parent, false);
        ViewHolder holder = (ViewHolder) rootView.getTag();
        if (holder == null) {
            holder = new ViewHolder(rootView);
            rootView.setTag(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        SellInfoModel model = sellInfoModelList.get(position);
        holder.roomStringTv.setText(model.getHotelName());
        if (position == 0) {
            holder.roomStringTv.setVisibility(View.VISIBLE);
            holder.roomStringTv.setText(model.getHotelName());
            holder.itemView.setTag(FIRST_STICKY_VIEW);
        } else if (!TextUtils.equals(sellInfoModelList.get(position - 1).getHotelName(), model.getHotelName())) {
            holder.roomStringTv.setVisibility(View.VISIBLE);
            holder.roomStringTv.setText(model.getHotelName());
            holder.itemView.setTag(HAS_STICKY_VIEW);
        } else {
            holder.roomStringTv.setVisibility(View.GONE);
            holder.itemView.setTag(NONE_STICKY_VIEW);
        }
        holder.itemView.setContentDescription(model.getHotelName());
        // The field only holds the adapter of the most recently bound row; each row's nested list
        // keeps its own.
        adapter = new ShapeInfoAdapter(mainGroup, fragment, model.getGoodsList(), position);
        // The nested list gets a fixed height of 64dp per goods item, so its height grows with the
        // goods count, e.g. 3 goods give 192dp converted to pixels.
        int height = model.getGoodsList().size() * ScreenUtils.dip2px(mainGroup, 64.0F);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.shapeInfoSrv.getLayoutParams();
        params.height = height;
        holder.shapeInfoSrv.setLayoutParams(params);
        holder.shapeInfoSrv.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return sellInfoModelList == null ? 0 : sellInfoModelList.size();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_container:
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView roomStringTv;
        private SuperRecyclerView shapeInfoSrv;

        public ViewHolder(View rootView) {
            super(rootView);
            this.roomStringTv = (TextView) rootView.findViewById(R.id.room_string_tv);
            this.shapeInfoSrv = ((SuperRecyclerView) rootView.findViewById(R.id.shape_info_srv));
            // The nested list's layout manager is set once per holder, at creation.
            this.shapeInfoSrv.setLayoutManager(new LinearLayoutManager(mainGroup));
        }
    }

    public void addData(int pageIndex, List<SellInfoModel> sellInfoModelList) {
        if (pageIndex == 1) {
            if (this.sellInfoModelList != null) {
                this.sellInfoModelList.clear();
            }
            this.sellInfoModelList = sellInfoModelList;
        } else {
            this.sellInfoModelList.addAll(sellInfoModelList);
        }
        notifyDataSetChanged();
    }

    public void setSelectedData(int whichOne) {
    }

    public List<SellInfoModel> getDataList() {
        return sellInfoModelList;
    }
}
