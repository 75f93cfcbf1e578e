/*
 * Shows a grid of coupon background colours and keeps one of them marked as selected. Each row's
 * button carries its adapter position as a tag, so the shared click handler knows which colour was
 * tapped. The shared model holds both the current and the previous selection. On a click the
 * adapter updates the model and rebinds only the old and new rows. When the owning fragment is a
 * CouponAddFm, it is then asked to refresh its preview.
 */
package com.hotel.ddms.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hotel.ddms.R;
import com.hotel.ddms.fragments.CouponAddFm;
import com.hotel.ddms.models.CouponBackgroundColorItemModel;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.fragments.BaseFragment;

public class CouponBackgroundColorAdapter extends RecyclerView.Adapter<CouponBackgroundColorAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Provides the Context for converting dp sizes. When it is a CouponAddFm, it is also told to
     * refresh its preview after a new colour is chosen.
     */
    private BaseFragment mainGroup;

    /**
     * Holds the colour resource array, the selected position and the previously selected position;
     * onClick changes the model in place.
     */
    private CouponBackgroundColorItemModel model;

    public CouponBackgroundColorAdapter(BaseFragment mainGroup, CouponBackgroundColorItemModel model) {
        this.mainGroup = mainGroup;
        this.model = model;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.coupon_background_color_item, parent, false);
        // A freshly inflated view normally carries no tag, so a new holder is created and stored
        // as the view's tag.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Entry i of the background array colours row i; getItemCount uses the same array's
        // length, so the two always match.
        viewHolder.buttonSdv.setBackgroundResource(model.getBackgroundColor()[position]);

        // Only the selected row makes its marker visible. Row 0 gets a 38.5dp white-line outline,
        // and every other row gets a 41.5dp shape and is hidden.
        if (model.getSelectedPosition() == position) {
            viewHolder.selected.setVisibility(View.VISIBLE);
        } else if(position == 0) {
            viewHolder.selected.setBackgroundResource(R.drawable.coupon_background_item_for_white_line);
            RelativeLayout.LayoutParams imagesetParam = (RelativeLayout.LayoutParams) viewHolder.selected.getLayoutParams();
            imagesetParam.width = ScreenUtils.dip2px(mainGroup.getContext(), 38.5f);
            imagesetParam.height = ScreenUtils.dip2px(mainGroup.getContext(), 38.5f);
            viewHolder.selected.setLayoutParams(imagesetParam);
        } else {
            viewHolder.selected.setBackgroundResource(R.drawable.blue_sky_shape_template_bg);
            RelativeLayout.LayoutParams imagesetParam = (RelativeLayout.LayoutParams) viewHolder.selected.getLayoutParams();
            imagesetParam.width = ScreenUtils.dip2px(mainGroup.getContext(), 41.5f);
            imagesetParam.height = ScreenUtils.dip2px(mainGroup.getContext(), 41.5f);
            viewHolder.selected.setLayoutParams(imagesetParam);
            viewHolder.selected.setVisibility(View.INVISIBLE);
        }
        // The position tag is read back in onClick, which is why it is set on every bind,
        // including for recycled holders.
        viewHolder.buttonSdv.setOnClickListener(this);
        viewHolder.buttonSdv.setTag(position);
    }

    @Override
    public int getItemCount() {
        return model.getBackgroundColor().length;
    }

    /**
     * Swaps in a new model and rebinds every row, so the marker follows the new model's selected
     * position.
     */
    public void notifyDataSetChanged(CouponBackgroundColorItemModel model) {
        this.model = model;
        this.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coupon_background_color_item:
                int newPosition = (int) v.getTag();

                // Tapping the colour that is already selected does nothing, so no rows are
                // rebound.
                if (newPosition == model.getOldSelectedPosition()) {
                    // 点击的重复的
                    return;
                }

                // 变成以前选择的位置
                // 重新记录新选择的位置
                model.setSelectedPosition(newPosition);
                // Runs while oldSelectedPosition still points at the previous row, so that row is
                // rebound and hides its marker; updating it first would rebind the new row twice.
                notifyItemChanged(model.getOldSelectedPosition());
                notifyItemChanged(newPosition);
                model.setOldSelectedPosition(newPosition);

                // 刷新预览
                if (mainGroup instanceof CouponAddFm) {
                    ((CouponAddFm) mainGroup).refreshPreview();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 取得背景色选择数据
     * @return 当前的背景色数据模型
     */
    public CouponBackgroundColorItemModel getModel() {
        return model;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView buttonSdv;

        private ImageView selected;

        public ViewHolder(View v) {
            super(v);

            buttonSdv = (ImageView) v.findViewById(R.id.coupon_background_color_item);

            selected = (ImageView) v.findViewById(R.id.coupon_background_color_selected_item);
        }
    }

}
