/*
 * Binds a list of room orders into RecyclerView rows, each showing hotel, room type, description,
 * date range, price, a resized thumbnail loaded through Fresco, a status and up to four action
 * buttons taken from the order's button list. The adapter itself is the one click listener for
 * every clickable view in a row. At bind time each view gets a string tag of either "position" or
 * "position,type", and onClick parses that tag back to find the order and the action. Cancel and
 * delete go through confirmation dialogs, and cancel, contact, pay and delete reach the owning
 * fragment only when it is a RoomOrderListFm. addData replaces or appends the backing list and
 * redraws every row.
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
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.RoomOrderDetailsActivity;
import com.hotel.ddms.fragments.RoomOrderListFm;
import com.hotel.ddms.models.OrderListModel;
import com.hotel.ddms.models.ViewControlModel;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomOrderAdapter extends RecyclerView.Adapter<RoomOrderAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * The constructor replaces this empty list with the caller's list, which may be null;
     * getBasicItemCount and addData both allow for that.
     */
    private List<OrderListModel> dataList = new ArrayList<>();
    private BaseFragmentActivity mainGroup;
    private Fragment fragment;
    /**
     * Keeps the most recent delete dialog so that onClick can skip opening a second one while it
     * is still showing.
     */
    private MaterialDialog deleteDialogBuilder;

    public RoomOrderAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<OrderListModel> dataList) {
        this.fragment = fragment;
        this.dataList = dataList;
        this.mainGroup = mainGroup;
    }

    @Override
    public RoomOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.room_order_item,
                viewGroup, false);
        // A holder is reused only if the view already carries one as its tag; otherwise a new
        // holder is built and stored as the tag.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RoomOrderAdapter.ViewHolder holder, final int position) {
        // Row and delete-icon tags hold only the position, for example "3", so onClick's split
        // yields one part and the type stays empty.
        holder.wholeLayoutRl.setOnClickListener(this);
        holder.wholeLayoutRl.setTag(position + "");
        holder.deleteRoomOrderIv.setOnClickListener(this);
        holder.deleteRoomOrderIv.setTag(position + "");
        OrderListModel model = dataList.get(position);
        //酒店名称
        holder.hotelNameTv.setText(model.getHotelName());
        //间型名称
        holder.shapeNameTv.setText(model.getShapeName());
        //商品描述
        holder.orderDescriptionTv.setText(model.getCheckInDetails());
        //订单开始结束时间
        holder.orderDescriptionTimeTv.setText(model.getStartTime() + mainGroup.getString(R.string.day_of_to) + model.getEndTime());
        //订单价格
        holder.orderPriceTv.setText(mainGroup.getString(R.string.RMB) + model.getTotalPrice());

        // Decodes the room-type image at 81 x 72 dp, converted to pixels for this screen, instead
        // of at full size.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(model.getShapeImg()))
                .setResizeOptions(new ResizeOptions(ScreenUtils.dip2px(mainGroup, 81f), ScreenUtils.dip2px(mainGroup, 72f)))
                .setAutoRotateEnabled(true)
                .build();

        // Passing the recycled view's old controller lets Fresco reuse it rather than build a
        // fresh one.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(holder.goodsImageSdv.getController())
                .setImageRequest(request)
                .build();
        holder.goodsImageSdv.setController(controller);
        //订单状态
        holder.orderStatusTv.setText(model.getOrderStatusStr());
        //控制层
        ViewControlModel view = dataList.get(position).getView();
        // With no button list, every slot gets an empty type and label so that a tag left over
        // from a recycled row cannot fire an action, and the whole button bar is hidden.
        if (view == null || view.getButtons() == null) {
            showViewText(holder.showFunction0Ll, position, holder.showFunction0Tv, "");
            showViewText(holder.showFunction1Ll, position, holder.showFunction1Tv, "");
            showViewText(holder.showFunction2Ll, position, holder.showFunction2Tv, "");
            showViewText(holder.showFunction3Ll, position, holder.showFunction3Tv, "");
            showView(holder, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        } else {
            // A size from 1 to 4 shows the bar and the first size slots. For example, size 2 makes
            // slots 0 and 1 visible and slots 2 and 3 GONE. Hidden slots keep their old tags, but
            // GONE views receive no touches.
            List<String> buttons = dataList.get(position).getView().getButtons();
            int size = buttons.size();
            if (1 == size) {
                showView(holder, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                showViewText(holder.showFunction0Ll, position, holder.showFunction0Tv, buttons.get(0));
            } else if (2 == size) {
                showView(holder, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                showViewText(holder.showFunction0Ll, position, holder.showFunction0Tv, buttons.get(0));
                showViewText(holder.showFunction1Ll, position, holder.showFunction1Tv, buttons.get(1));
            } else if (3 == size) {
                showView(holder, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
                showViewText(holder.showFunction0Ll, position, holder.showFunction0Tv, buttons.get(0));
                showViewText(holder.showFunction1Ll, position, holder.showFunction1Tv, buttons.get(1));
                showViewText(holder.showFunction2Ll, position, holder.showFunction2Tv, buttons.get(2));
            } else if (4 == size) {
                showView(holder, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
                showViewText(holder.showFunction0Ll, position, holder.showFunction0Tv, buttons.get(0));
                showViewText(holder.showFunction1Ll, position, holder.showFunction1Tv, buttons.get(1));
                showViewText(holder.showFunction2Ll, position, holder.showFunction2Tv, buttons.get(2));
                showViewText(holder.showFunction3Ll, position, holder.showFunction3Tv, buttons.get(3));
            } else {
                showView(holder, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
                showViewText(holder.showFunction0Ll, position, holder.showFunction0Tv, "");
                showViewText(holder.showFunction1Ll, position, holder.showFunction1Tv, "");
                showViewText(holder.showFunction2Ll, position, holder.showFunction2Tv, "");
                showViewText(holder.showFunction3Ll, position, holder.showFunction3Tv, "");
            }
        }
    }

    /**
     * The first flag controls the bar container, and the next four control each slot layout
     * together with its text. The click listener is registered again on every slot at each bind.
     */
    private void showView(ViewHolder holder, int show, int visible0, int visible1, int visible2, int visible3) {
        holder.showFunctionLl.setVisibility(show);
        holder.showFunction0Ll.setVisibility(visible0);
        holder.showFunction1Ll.setVisibility(visible1);
        holder.showFunction2Ll.setVisibility(visible2);
        holder.showFunction3Ll.setVisibility(visible3);

        holder.showFunction0Ll.setOnClickListener(this);
        holder.showFunction1Ll.setOnClickListener(this);
        holder.showFunction2Ll.setOnClickListener(this);
        holder.showFunction3Ll.setOnClickListener(this);
        holder.showFunction0Tv.setVisibility(visible0);
        holder.showFunction1Tv.setVisibility(visible1);
        holder.showFunction2Tv.setVisibility(visible2);
        holder.showFunction3Tv.setVisibility(visible3);
    }

    /**
     * Maps a button type to its display label by comparing it against the function_* strings, and
     * any unknown type gets an empty label. The tag stores the position and the type; an empty
     * type gives a tag such as "2,", which split(",") reduces to one part.
     */
    private void showViewText(LinearLayout ll, int position, TextView tv, String type) {
        String str = "";
        if (mainGroup.getString(R.string.function_cancel).equals(type)) {
            str = mainGroup.getString(R.string.cancel_order);
        } else if (mainGroup.getString(R.string.function_contact).equals(type)) {
            str = mainGroup.getString(R.string.contact_hotel);
        } else if (mainGroup.getString(R.string.function_repurchase).equals(type)) {
            str = mainGroup.getString(R.string.buy_again);
        } else if (mainGroup.getString(R.string.function_pay).equals(type)) {
            str = mainGroup.getString(R.string.to_pay);
        }
        ll.setTag(position + "," + type);
        tv.setText(str);
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    /**
     * Returns 0 when the list is null.
     */
    public int getBasicItemCount() {
        return this.dataList == null ? 0 : this.dataList.size();
    }

    @Override
    public void onClick(View v) {
        // Every clickable view set up by this adapter carries a String tag, and its first
        // comma-separated part is always the position.
        String tag = (String) v.getTag();
        String[] split = tag.split(",");
        int position = Integer.parseInt(split[0]);
        String type = "";
        if (split.length == 2) {
            type = split[1];
        }
        // The position is the one stored at bind time, so it indexes the list as it was when the
        // row was last bound.
        OrderListModel model = dataList.get(position);
        switch (v.getId()) {
            case R.id.show_function_0_ll:
            case R.id.show_function_1_ll:
            case R.id.show_function_2_ll:
            case R.id.show_function_3_ll:
                // Uses the same resource strings as showViewText, so a slot's stored type selects
                // the matching action.
                if (mainGroup.getString(R.string.function_cancel).equals(type)) {
                    cancelDialog(model);
                } else if (mainGroup.getString(R.string.function_contact).equals(type)) {
                    // Contact hands the hotel's phone number to the fragment's callDialog.
                    if (fragment != null && fragment instanceof RoomOrderListFm) {
                        ((RoomOrderListFm) fragment).callDialog(model.getHotelMobile());
                    }
                } else if (mainGroup.getString(R.string.function_repurchase).equals(type)) {

                } else if (mainGroup.getString(R.string.function_pay).equals(type)) {
                    // Pay hands both the order number and the order id to the fragment.
                    if (model != null) {
                        if (fragment != null && fragment instanceof RoomOrderListFm) {
                            ((RoomOrderListFm) fragment).weichatPay(model.getOrderNumber(), model.getOrderId());
                        }
                    }
                }
                break;
            case R.id.whole_layout_rl:
                //跳转到订单详情页面
                Intent intent = new Intent(mainGroup, RoomOrderDetailsActivity.class);
                // The extra keyed "orderId" carries getOrderNumber().
                intent.putExtra("orderId", model.getOrderNumber());
                mainGroup.startActivity(intent);
                break;
            case R.id.delete_room_order_iv:
                // A delete dialog opens only if none exists yet or the last one has been closed.
                if (deleteDialogBuilder == null || !deleteDialogBuilder.isShowing())
                    deleteDialog(model.getOrderId());
                break;
        }
    }

    /**
     * loadType 1 clears the current list and then adopts the new one. Any other value appends to
     * the current list, or adopts the new one if the current list is null. Every row is redrawn
     * afterwards.
     */
    public void addData(int loadType, List<OrderListModel> list) {
        if (loadType == 1) {
            if (this.dataList != null) {
                this.dataList.clear();
            }
            this.dataList = list;
        } else {
            if (this.dataList != null) {
                this.dataList.addAll(list);
            } else {
                this.dataList = list;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Caches each row's views so the findViewById lookups happen only once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * 酒店名称 删除图标
         */
        private TextView hotelNameTv;
        private ImageView deleteRoomOrderIv;

        /**
         * 图片
         */
        private SimpleDraweeView goodsImageSdv;
        /**
         * 商品描述 描述时间
         */
        private TextView shapeNameTv;
        private TextView orderDescriptionTimeTv;
        private TextView orderDescriptionTv;

        /**
         * 商品价格(合计)   状态
         */
        private TextView orderPriceTv;
        private TextView orderStatusTv;

        /**
         * 整个布局
         */
        private LinearLayout wholeLayoutRl;
        /**
         * 控制层
         */
        private LinearLayout showFunctionLl;
        private LinearLayout showFunction0Ll;
        private TextView showFunction0Tv;
        private LinearLayout showFunction1Ll;
        private TextView showFunction1Tv;
        private LinearLayout showFunction2Ll;
        private TextView showFunction2Tv;
        private LinearLayout showFunction3Ll;
        private TextView showFunction3Tv;

        public ViewHolder(View view) {
            super(view);
            this.hotelNameTv = (TextView) view.findViewById(R.id.hotel_name_tv);
            this.deleteRoomOrderIv = (ImageView) view.findViewById(R.id.delete_room_order_iv);
            this.goodsImageSdv = (SimpleDraweeView) view.findViewById(R.id.goods_image);
            this.shapeNameTv = (TextView) view.findViewById(R.id.shape_name_tv);
            this.orderDescriptionTimeTv = (TextView) view.findViewById(R.id.order_description_time_tv);
            this.orderDescriptionTv = (TextView) view.findViewById(R.id.order_description_tv);
            this.orderPriceTv = (TextView) view.findViewById(R.id.order_price_tv);
            this.orderStatusTv = (TextView) view.findViewById(R.id.order_status_tv);
            this.wholeLayoutRl = (LinearLayout) view.findViewById(R.id.whole_layout_rl);
            this.showFunctionLl = (LinearLayout) view.findViewById(R.id.show_function_ll);
            this.showFunction0Ll = (LinearLayout) view.findViewById(R.id.show_function_0_ll);
            this.showFunction1Ll = (LinearLayout) view.findViewById(R.id.show_function_1_ll);
            this.showFunction2Ll = (LinearLayout) view.findViewById(R.id.show_function_2_ll);
            this.showFunction3Ll = (LinearLayout) view.findViewById(R.id.show_function_3_ll);
            this.showFunction0Tv = (TextView) view.findViewById(R.id.show_function_0_tv);
            this.showFunction1Tv = (TextView) view.findViewById(R.id.show_function_1_tv);
            this.showFunction2Tv = (TextView) view.findViewById(R.id.show_function_2_tv);
            this.showFunction3Tv = (TextView) view.findViewById(R.id.show_function_3_tv);

        }
    }

    /**
     * 取消确认
     */
    private void cancelDialog(final OrderListModel orderModel) {
        // Uses the order's own cancel prompt when it is non-empty, and falls back to the default
        // confirmation string for a null order or an empty prompt.
        String prompt = "";
        if (orderModel == null || StringUtils.isEmpty(orderModel.getCancelPrompt()))
            prompt = mainGroup.getString(R.string.cancel_order_comfirm);
        else
            prompt = orderModel.getCancelPrompt();
        // The negative button only closes the dialog. The positive button asks the fragment to
        // cancel using the order number.
        new MaterialDialog.Builder(mainGroup)
                .content(prompt)
                .contentColorRes(R.color.gray_6)
                .contentGravity(GravityEnum.CENTER)
                .contentLineSpacing(1.2f)
                .negativeText(R.string.do_not_want_to_cancel)
                .negativeColorRes(R.color.blue_sky)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .positiveText(R.string.want_to_cancel)
                .positiveColorRes(R.color.gray_3)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        if (fragment != null && fragment instanceof RoomOrderListFm) {
                            ((RoomOrderListFm) fragment).cancelOrder(orderModel.getOrderNumber());
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void deleteDialog(final String id) {
        // Stored in the field so onClick can check isShowing. The message is two strings joined by
        // a newline.
        deleteDialogBuilder = new MaterialDialog.Builder(mainGroup)
                .content(mainGroup.getString(R.string.delete_order_is_not_equal_cancel) + "\n" + mainGroup.getString(R.string.deleted_order_is_can_not_check_show))
                .contentColor(mainGroup.getResources().getColor(R.color.gray_6))
                .contentGravity(GravityEnum.CENTER)
                .contentLineSpacing(1.2f)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .positiveColorRes(R.color.gray_3)
                .negativeColorRes(R.color.blue_sky)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        dialog.dismiss();
                        // instanceof is false for a null fragment, so no separate null check is
                        // needed before deleting by order id.
                        if (fragment instanceof RoomOrderListFm) {
                            ((RoomOrderListFm) fragment).deleteStamp(id);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog,
                                        @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
