/*
 * Binds a list of product orders into RecyclerView rows showing hotel name, product name, amount,
 * a Fresco-loaded image, status and up to four action buttons whose codes come from each order's
 * view-control model. Every clickable view in a row routes to the adapter's single onClick, which
 * recovers the row from a string tag of the form position or position,code and dispatches on the
 * view id and the action code. Details and repurchase open activities through the hosting
 * activity. Cancel, contact, pay, confirm-receipt and confirmed deletion are passed to the
 * fragment only when it is a ProductOrderListFm. addData swaps in the first page and appends later
 * ones, then rebinds every row so the tags match the list again.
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
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.hotel.ddms.R;
import com.hotel.ddms.activitys.ProductBuyActivity;
import com.hotel.ddms.activitys.ProductOrderDetailsActivity;
import com.hotel.ddms.fragments.ProductOrderListFm;
import com.hotel.ddms.models.ProductOrderListModel;
import com.hotel.ddms.models.ViewControlModel;
import com.huaerlala.cu.utils.ScreenUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the listener on every clickable row view, so the row and action a click
 * belongs to travel in each view's tag rather than in separate listener objects.
 */
public class ProductOrderListAdapter extends RecyclerView.Adapter<ProductOrderListAdapter.ViewHolder> implements View.OnClickListener {
    private Fragment fragment;
    /**
     * Replaced by the constructor argument and again by addData, so the adapter works on the
     * caller's list instance itself; getBasicItemCount tolerates it being null.
     */
    private List<ProductOrderListModel> dataList = new ArrayList<>();
    private BaseFragmentActivity mainGroup;
    /**
     * Holds the most recent delete confirmation so onClick can skip opening a second one while it
     * is still showing.
     */
    private MaterialDialog deleteDialogBuilder;

    public ProductOrderListAdapter(BaseFragmentActivity mainGroup, Fragment fragment, List<ProductOrderListModel> dataList) {
        this.fragment = fragment;
        this.dataList = dataList;
        this.mainGroup = mainGroup;
    }

    @Override
    public ProductOrderListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_order_list_item, parent, false);
        // A newly inflated view gets a holder created and stored as its tag; an existing
        // ViewHolder tag would be reused instead.
        ViewHolder vh = (ViewHolder) v.getTag();
        if (vh == null) {
            vh = new ProductOrderListAdapter.ViewHolder(v);
            v.setTag(vh);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Row and delete views are tagged with the position alone, so onClick finds one tag part
        // and leaves the action code empty; the tag is rewritten on every bind, so it stays valid
        // only while the list is not changed without a rebind.
        holder.wholeLayoutRl.setOnClickListener(this);
        holder.wholeLayoutRl.setTag("" + position);
        holder.deleteProductOrderIv.setOnClickListener(this);
        holder.deleteProductOrderIv.setTag(""+position);
        ProductOrderListModel productOrderListModel = dataList.get(position);
        holder.hotelNameTv.setText(productOrderListModel.getHotelName());
        holder.productNameTv.setText(productOrderListModel.getProductName());
        holder.orderAmountTv.setText(productOrderListModel.getOrderAmountDes());

        // Decoding is capped at 81 by 72 dp converted to pixels, so large product images are
        // downscaled before display, and EXIF orientation is applied.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(productOrderListModel.getProductImage()))
                .setResizeOptions(new ResizeOptions(ScreenUtils.dip2px(mainGroup, 81.0f), ScreenUtils.dip2px(mainGroup, 72.0f)))
                .setAutoRotateEnabled(true)
                .build();
        // Passing the recycled holder's current controller lets Fresco reuse it rather than
        // building a fresh one on each bind.
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setOldController(holder.goodsImage.getController());
        AbstractDraweeController controller = builder.setImageRequest(imageRequest).build();
        holder.goodsImage.setController(controller);

        holder.orderStatusTv.setText(productOrderListModel.getStatusName());
        // The number of button codes picks how many of the four action slots are filled, in list
        // order; for example two codes label slots 0 and 1 and show the container with those two
        // slots while slots 2 and 3 are gone. A missing model, a missing list, an empty list or
        // more than four codes all fall to the branches that hide the whole action area.
        ViewControlModel viewControlModel = dataList.get(position).getView();
        if (viewControlModel != null && viewControlModel.getButtons() != null) {
            List<String> buttonList = dataList.get(position).getView().getButtons();
            int size = buttonList.size();

            if (1 == size) {
                showViewText(holder.showFunction0Ll, position, holder.showFunction0Tv, buttonList.get(0));
                showView(holder, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);

            } else if (2 == size) {
                showViewText(holder.showFunction0Ll, position, holder.showFunction0Tv, buttonList.get(0));
                showViewText(holder.showFunction1Ll, position, holder.showFunction1Tv, buttonList.get(1));
                showView(holder, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);

            } else if (3 == size) {
                showViewText(holder.showFunction0Ll, position, holder.showFunction0Tv, buttonList.get(0));
                showViewText(holder.showFunction1Ll, position, holder.showFunction1Tv, buttonList.get(1));
                showViewText(holder.showFunction2Ll, position, holder.showFunction2Tv, buttonList.get(2));
                showView(holder, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);

            } else if (4 == size) {
                showViewText(holder.showFunction0Ll, position, holder.showFunction0Tv, buttonList.get(0));
                showViewText(holder.showFunction1Ll, position, holder.showFunction1Tv, buttonList.get(1));
                showViewText(holder.showFunction2Ll, position, holder.showFunction2Tv, buttonList.get(2));
                showViewText(holder.showFunction3Ll, position, holder.showFunction3Tv, buttonList.get(3));
                showView(holder, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);

            } else {
                // An empty code writes a tag like "5," and clears the label; split discards the
                // trailing empty field, so onClick would see only the position.
                showViewText(holder.showFunction0Ll, position, holder.showFunction0Tv, "");
                showViewText(holder.showFunction1Ll, position, holder.showFunction1Tv, "");
                showViewText(holder.showFunction2Ll, position, holder.showFunction2Tv, "");
                showViewText(holder.showFunction3Ll, position, holder.showFunction3Tv, "");
                showView(holder, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
            }
        } else {
            showViewText(holder.showFunction0Ll, position, holder.showFunction0Tv, "");
            showViewText(holder.showFunction1Ll, position, holder.showFunction1Tv, "");
            showViewText(holder.showFunction2Ll, position, holder.showFunction2Tv, "");
            showViewText(holder.showFunction3Ll, position, holder.showFunction3Tv, "");
            showView(holder, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE);
        }
    }

    /**
     * The first flag drives the whole action container and the other four drive slots 0 to 3, with
     * each slot's label given the same visibility as its layout. Listeners are set again on every
     * bind, which is harmless because this adapter is always the listener.
     */
    private void showView(ViewHolder holder, int showFunctionLlVisiable, int showFunction0LlVisiable, int showFunction1LlVisiable,
                          int showFunction2LlVisiable, int showFunction3LlVisiable) {
        holder.showFunctionLl.setVisibility(showFunctionLlVisiable);
        holder.showFunction0Ll.setVisibility(showFunction0LlVisiable);
        holder.showFunction1Ll.setVisibility(showFunction1LlVisiable);
        holder.showFunction2Ll.setVisibility(showFunction2LlVisiable);
        holder.showFunction3Ll.setVisibility(showFunction3LlVisiable);
        holder.showFunction0Ll.setOnClickListener(this);
        holder.showFunction1Ll.setOnClickListener(this);
        holder.showFunction2Ll.setOnClickListener(this);
        holder.showFunction3Ll.setOnClickListener(this);
        holder.showFunction0Tv.setVisibility(showFunction0LlVisiable);
        holder.showFunction1Tv.setVisibility(showFunction1LlVisiable);
        holder.showFunction2Tv.setVisibility(showFunction2LlVisiable);
        holder.showFunction3Tv.setVisibility(showFunction3LlVisiable);
    }

    /**
     * Turns a server action code into its on-screen label by comparing it with the function_*
     * string resources; an unrecognised code gets an empty label. The tag keeps the raw code
     * rather than the label because onClick compares codes, so labels can change without affecting
     * dispatch.
     */
    private void showViewText(LinearLayout ll, int position, TextView textView, String text) {
        String textStr = "";
        if (mainGroup.getString(R.string.function_cancel).equals(text)) {
            textStr = mainGroup.getString(R.string.cancel_order);
        } else if (mainGroup.getString(R.string.function_contact).equals(text)) {
            textStr = mainGroup.getString(R.string.contact_hotel);
        } else if (mainGroup.getString(R.string.function_repurchase).equals(text)) {
            textStr = mainGroup.getString(R.string.buy_again);
        } else if (mainGroup.getString(R.string.function_pay).equals(text)) {
            textStr = mainGroup.getString(R.string.to_pay);
        } else if (mainGroup.getString(R.string.function_taken).equals(text)) {
            textStr = mainGroup.getString(R.string.confirm_receipt);
        }
        ll.setTag(position + "," + text);
        textView.setText(textStr);
    }

    /**
     * Returns 0 when the list is null instead of throwing.
     */
    public int getBasicItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemCount() {
        return getBasicItemCount();
    }

    @Override
    public void onClick(View v) {
        // Row views carry a tag like "5", giving position 5 and no code, while action slots carry
        // "5,code", giving the code; only a tag that splits into exactly two parts sets the code,
        // so a code containing a comma would be ignored.
        String[] tag = ((String) v.getTag()).split(",");
        int position = Integer.parseInt(tag[0]);
        String text = "";
        if (tag.length == 2) {
            text = tag[1];
        }
        
        // The position comes from the tag written at bind time, so it indexes the list as it was
        // then.
        ProductOrderListModel productOrderListModel = dataList.get(position);
        switch (v.getId()) {
            case R.id.delete_product_order_iv:
                // A tap while the previous delete dialog is still open does nothing, avoiding
                // stacked dialogs.
                if (deleteDialogBuilder == null || !deleteDialogBuilder.isShowing()) {
                    deleteDialog(productOrderListModel.getOrderId());
                }
                break;

            case R.id.whole_layout_rl:
                // The details screen receives only the order id, under the key orderId.
                Intent intent = new Intent(mainGroup, ProductOrderDetailsActivity.class);
                intent.putExtra("orderId", productOrderListModel.getOrderId());
                mainGroup.startActivity(intent);
                break;

            // All four slots share this branch: the action is chosen by the code in the tag, not
            // by which slot was tapped, so any code can sit in any slot.
            case R.id.show_function_0_ll:
            case R.id.show_function_1_ll:
            case R.id.show_function_2_ll:
            case R.id.show_function_3_ll:
                if (mainGroup.getString(R.string.function_cancel).equals(text)) {
                    // Fragment-backed actions do nothing when the adapter was built with another
                    // fragment type or with null.
                    if (fragment!=null&&fragment instanceof ProductOrderListFm) {
                        ((ProductOrderListFm) fragment).cancelOrderDialog(productOrderListModel.getOrderId());
                    }

                } else if (mainGroup.getString(R.string.function_contact).equals(text)) {
                    if (fragment!=null&&fragment instanceof  ProductOrderListFm) {
                        ((ProductOrderListFm) fragment).callDialog(productOrderListModel.getHotelMobileArr());
                    }

                } else if (mainGroup.getString(R.string.function_repurchase).equals(text)) {
                    // Repurchase needs a non-empty product id and opens the buy screen through the
                    // activity's openActivity rather than startActivity.
                    if (!StringUtils.isEmpty(productOrderListModel.getProductId())) {
                        Intent intent2 = new Intent(mainGroup, ProductBuyActivity.class);
                        intent2.putExtra("productId", productOrderListModel.getProductId());
                        mainGroup.openActivity(intent2);
                    }

                } else if (mainGroup.getString(R.string.function_pay).equals(text)) {
                    if (productOrderListModel != null) {
                        if (fragment!=null&&fragment instanceof ProductOrderListFm) {
                            ((ProductOrderListFm) fragment).weichatPay(productOrderListModel.getOrderNumber(), productOrderListModel.getOrderId());
                        }
                    }
                } else if (mainGroup.getString(R.string.function_taken).equals(text)) {
                    if (productOrderListModel != null) {
                        if (fragment!=null&&fragment instanceof ProductOrderListFm) {
                            ((ProductOrderListFm) fragment).confirmDeliveryDialog(productOrderListModel.getOrderId());
                        }
                    }
                }
                break;
        }
    }


    /**
     * Page 1 empties the current list and then adopts the given list instance; any other page
     * appends into the current list, or adopts the given one when there is none. The full refresh
     * afterwards rebinds every row, which rewrites the position tags that onClick depends on.
     */
    public void addData(int currentPage, List<ProductOrderListModel> dataList) {
        if (currentPage == 1) {
            if (this.dataList != null) {
                this.dataList.clear();
            }
            this.dataList = dataList;
        } else {
            if (this.dataList != null) {
                this.dataList.addAll(dataList);
            } else {
                this.dataList = dataList;
            }
        }
        notifyDataSetChanged();
    }

    private void deleteDialog(final String id) {
        // Shows a centred two-line warning with yes and no buttons and keeps the dialog for the
        // open-dialog check in onClick. Yes dismisses and then asks a ProductOrderListFm host to
        // delete the order by id; no only dismisses.
        deleteDialogBuilder = new MaterialDialog.Builder(mainGroup)
                .content(mainGroup.getString(R.string.delete_order_is_not_equal_cancel)+"\n"+mainGroup.getString(R.string.deleted_order_is_can_not_check_show))
                .contentColor(mainGroup.getResources().getColor(R.color.gray_6))
                .contentGravity(GravityEnum.CENTER)
                .contentLineSpacing(1.2f)
                .positiveText(R.string.yes)
                .negativeText(R.string.no)
                .positiveColorRes(R.color.gray_3)
                .negativeColorRes(R.color.blue_sky)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        if (fragment instanceof ProductOrderListFm) {
                            ((ProductOrderListFm) fragment).deleteStamp(id);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * Looks up every row view once when the holder is created, so binding does not search the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView hotelNameTv;
        private ImageView deleteProductOrderIv;
        private SimpleDraweeView goodsImage;
        private TextView productNameTv;
        private TextView orderAmountTv;
        private TextView orderStatusTv;
        private LinearLayout wholeLayoutRl;
        private LinearLayout showFunctionLl;
        private LinearLayout showFunction0Ll;
        private LinearLayout showFunction1Ll;
        private LinearLayout showFunction2Ll;
        private LinearLayout showFunction3Ll;
        private TextView showFunction0Tv;
        private TextView showFunction1Tv;
        private TextView showFunction2Tv;
        private TextView showFunction3Tv;

        public ViewHolder(View view) {
            super(view);
            hotelNameTv = view.findViewById(R.id.hotel_name_tv);
            deleteProductOrderIv = view.findViewById(R.id.delete_product_order_iv);
            goodsImage = view.findViewById(R.id.goods_image);
            productNameTv = view.findViewById(R.id.product_name_tv);
            orderAmountTv = view.findViewById(R.id.order_amount_tv);
            orderStatusTv = view.findViewById(R.id.order_status_tv);
            wholeLayoutRl = view.findViewById(R.id.whole_layout_rl);
            showFunctionLl = view.findViewById(R.id.show_function_ll);
            showFunction0Ll = view.findViewById(R.id.show_function_0_ll);
            showFunction1Ll = view.findViewById(R.id.show_function_1_ll);
            showFunction2Ll = view.findViewById(R.id.show_function_2_ll);
            showFunction3Ll = view.findViewById(R.id.show_function_3_ll);
            showFunction0Tv = view.findViewById(R.id.show_function_0_tv);
            showFunction1Tv = view.findViewById(R.id.show_function_1_tv);
            showFunction2Tv = view.findViewById(R.id.show_function_2_tv);
            showFunction3Tv = view.findViewById(R.id.show_function_3_tv);
        }
    }
}
