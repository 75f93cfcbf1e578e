/*
 * Shows template thumbnails in two columns and keeps at most one of them selected. Column width is
 * computed once from the screen width, and each row's tall image area is sized from it on bind. A
 * tap on the thumbnail or its check icon clears every other selection and marks the tapped
 * template. It then tells the StampSelectTemplateFm host which position is chosen and refreshes
 * the rows that changed. addData either replaces the list or appends more items to it.
 */
package com.hotel.ddms.adapters;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.StampSelectTemplateFm;
import com.hotel.ddms.models.TemplateModel;
import com.huaerlala.cu.utils.BigDecimalUtils;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.ViewHolder> implements View.OnClickListener {

    private BaseFragmentActivity mainGroup;
    private List<TemplateModel> dataList;
    private int itemWidth;

    private Fragment fragment;

    public TemplateAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<TemplateModel> dataList) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataList = dataList;
        // Half of the screen width after removing 31 dp of spacing. For example, on a 1080 px
        // screen where dip2px gives 93 px, this yields (1080 - 93) / 2 = 493 px by integer
        // division.
        itemWidth = (ScreenUtils.getScreenWidth(mainGroup) - ScreenUtils.dip2px(mainGroup, 10 + 10 + 10 + 1)) / 2;

    }

    public void addData(int action, List<TemplateModel> data) {
        // Action 1 replaces the list; the old list object is emptied before the reference moves,
        // so any other holder of it sees it empty. Any other action appends, which needs dataList
        // to be non-null.
        if (action == 1) {
            if (dataList != null) {
                dataList.clear();
            }
            dataList = data;
        } else {
            dataList.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_item, parent, false);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TemplateModel model = dataList.get(position);
        // An empty thumbnail URL leaves the image view as it was.
        if (!StringUtils.isEmpty(model.getTemplateThumbnail())) {
            holder.showGallery.setImageURI(Uri.parse(model.getTemplateThumbnail() + "?imageView2/2/w/1182"));
        }
        if (model.isSelected()) {
            holder.isSelect.setImageResource(R.mipmap.common_file_selected);
            holder.isSelectFrame.setVisibility(View.VISIBLE);
        } else {
            holder.isSelect.setImageResource(R.mipmap.common_file_un_selected);
            holder.isSelectFrame.setVisibility(View.GONE);
        }

        if (itemWidth > 0) {
            ViewGroup.LayoutParams layoutParams = holder.showClick.getLayoutParams();
            // Height is 1.77 times the column width, truncated to int; a 493 px width gives 872
            // px.
            layoutParams.height = (int) BigDecimalUtils.mul(1.77, itemWidth);
            holder.showClick.setLayoutParams(layoutParams);
        }
        // Both clickable views carry the row position as an Integer tag, which onClick reads back.
        holder.showGallery.setTag(position);
        holder.isSelect.setTag(position);
        holder.showGallery.setOnClickListener(this);
        holder.isSelect.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView isSelect;
        private ImageView isSelectFrame;
        private RelativeLayout showClick;
        private SimpleDraweeView showGallery;

        public ViewHolder(View view) {
            super(view);
            isSelect = (ImageView) view.findViewById(R.id.is_selected_iv);
            isSelectFrame = (ImageView) view.findViewById(R.id.is_selected_frame_iv);
            showClick = (RelativeLayout) view.findViewById(R.id.show_click_rl);
            showGallery = (SimpleDraweeView) view.findViewById(R.id.gallery_show_sdv);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.gallery_show_sdv || id == R.id.is_selected_iv) {
            // The tag is the Integer set in onBindViewHolder, unboxed to the clicked row.
            int position = (int) view.getTag();

            //先将之前选中的清空
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).isSelected()) {
                    dataList.get(i).setSelected(false);
                    // Each previously selected row is refreshed on its own rather than rebinding
                    // the whole list.
                    refreshItem(i);
                }
            }
            //将点击的这个状态改变为已选中状态
            dataList.get(position).setSelected(true);

            ((StampSelectTemplateFm) fragment).setSelected(position);
            // Only the newly selected row and the rows cleared above are rebound.
            refreshItem(position);
        }
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }
}
