/*
 * Lists saved shipping addresses with edit, delete and set-as-default actions. onBindViewHolder
 * formats each address and tags the edit, delete, default and address views with the row position.
 * The shared onClick reads that tag to open AddressEditFm, start a default change, or record the
 * row to delete. Deleting and changing the default both go through a confirmation dialog whose
 * positive button hands the chosen id to a ManageShippingAddressFm, which makes the request.
 * selectPosition and selectModel carry the pending deletion from the tap to the dialog callback.
 */
package com.hotel.ddms.adapters;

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
import com.hotel.ddms.R;
import com.hotel.ddms.fragments.AddressEditFm;
import com.hotel.ddms.fragments.ManageShippingAddressFm;
import com.hotel.ddms.models.ShippingAddressModel;
import com.huaerlala.cu.utils.StringUtils;
import com.infrastructure.activitys.BaseFragmentActivity;

import java.util.List;

public class ManageShippingAddressAdapter extends RecyclerView.Adapter<ManageShippingAddressAdapter.ViewHolder> implements View.OnClickListener {

    /**
     * Position of the row awaiting delete confirmation, -1 when none; set on a delete tap and
     * reset after the dialog's positive button.
     */
    public int selectPosition = -1;
    /**
     * Updated during binding to the position of a row whose isDefault is "1".
     */
    public int newSelectPosition = -1;
    public int oldSelectPosition = -1;
    /**
     * Model captured at the delete tap, so the dialog deletes that address even if rows are
     * rebound before confirmation.
     */
    private ShippingAddressModel selectModel;
    private BaseFragmentActivity mainGroup;

    private Fragment fragment;

    private List<ShippingAddressModel> dataList;

    private MaterialDialog.Builder dialog;

    public ManageShippingAddressAdapter(BaseFragmentActivity mainGroup, final Fragment fragment, List<ShippingAddressModel> dataList) {
        this.mainGroup = mainGroup;
        this.fragment = fragment;
        this.dataList = dataList;

        // The delete dialog is built once and reused; its callbacks read selectPosition and
        // selectModel when pressed, not when built, so they see the row of the most recent delete
        // tap.
        dialog = new MaterialDialog.Builder(mainGroup).title(R.string.title_tip).content(R.string.confirm_delete).negativeText(R.string.cancel).positiveText(R.string.submit).positiveColorRes(R.color.dark_gray).negativeColorRes(R.color.dark_gray)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        if (selectPosition > -1 && selectModel != null) {
                            // The delete request is made only when the hosting fragment is a
                            // ManageShippingAddressFm; otherwise the confirmation just closes.
                            if (fragment instanceof ManageShippingAddressFm) {
                                ((ManageShippingAddressFm) fragment).delShippingAddressById(selectModel.getCustomerConsigneeId());
                            }
                        }
                        selectPosition = -1;
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Page 1 replaces the list; later pages are appended to the current one, which must be
     * non-null by then.
     */
    public void addData(int pageIndex, List<ShippingAddressModel> dataList) {
        if (pageIndex == 1) {
            if (this.dataList != null) {
                this.dataList.clear();
            }
            this.dataList = dataList;
        } else {
            this.dataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.manage_address_item, parent, false);
        ViewHolder holder = (ViewHolder) rootView.getTag();
        if (holder == null) {
            holder = new ViewHolder(rootView);
            rootView.setTag(holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ShippingAddressModel model = dataList.get(position);
        holder.buyerNameAndPhoneTv.setText(model.getContactName() + "   " + model.getContactMobile());
        String provinceName = "";
        if (!StringUtils.isEmpty(model.getProvinceName())) {
            provinceName = model.getProvinceName();
        }
        String cityName = "";
        if (!StringUtils.isEmpty(model.getCityName())) {
            cityName = model.getCityName();
        }
        String address = "";
        if (!StringUtils.isEmpty(model.getAddress())) {
            address = model.getAddress();
        }
        // Province and city are both shown only when they differ; equal names, e.g. province "X"
        // and city "X", print once as "X" plus the street. When both are missing they compare
        // equal and empty, so only the street address is shown.
        if (!provinceName.equals(cityName)) {
            holder.buyerAddressTv.setText(provinceName + cityName + address);
        } else if (!StringUtils.isEmpty(provinceName)) {
            holder.buyerAddressTv.setText(provinceName + address);
        } else {
            holder.buyerAddressTv.setText(cityName + address);
        }
        // Only the string "1" marks the default address; null or any other value draws the
        // unchecked box.
        if ("1".equals(model.getIsDefault())) {
            newSelectPosition = position;
            holder.selectDefaultAddressTv.setCompoundDrawablesWithIntrinsicBounds(mainGroup.getResources().getDrawable(R.mipmap.check_box_checked), null, null, null);
        } else {
            holder.selectDefaultAddressTv.setCompoundDrawablesWithIntrinsicBounds(mainGroup.getResources().getDrawable(R.mipmap.check_box_un_check), null, null, null);
        }

        holder.editAddressIv.setTag(position);
        holder.editAddressIv.setOnClickListener(this);

        holder.deleteAddressIv.setTag(position);
        holder.deleteAddressIv.setOnClickListener(this);

        holder.selectDefaultAddressTv.setTag(position);
        holder.selectDefaultAddressTv.setOnClickListener(this);

        holder.addressLl.setTag(position);
        holder.addressLl.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Does nothing for an empty id; otherwise asks for confirmation and, on submit, passes the id
     * read again from the row at position to the fragment, which must be a
     * ManageShippingAddressFm.
     */
    public void changeDefault(final int position, String customerConsigneeId) {
        if (com.infrastructure.utils.StringUtils.isEmpty(customerConsigneeId)) {
            return;
        }
        new MaterialDialog.Builder(mainGroup).content(R.string.confirm_change_address_to_default).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).positiveText(R.string.submit).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                ((ManageShippingAddressFm) fragment).changeDefault(dataList.get(position).getCustomerConsigneeId());
            }
        }).show();
    }

    @Override
    public void onClick(View v) {
        // Passed as the first element of the AddressEditFm arguments, false on this path, with the
        // tapped row's model as the second.
        Boolean isEdit = false;
        switch (v.getId()) {
            case R.id.edit_address_iv:
            // Tapping the edit icon or the address body both open the editor for that row.
            case R.id.address_ll:
                mainGroup.addFragment(new AddressEditFm(), "AddressEditFm", new Object[]{isEdit, dataList.get((int) v.getTag())});
                break;
            case R.id.select_default_address_tv:
                int position = (int) v.getTag();
                // Tapping the box of the row that is already default does nothing, so no dialog
                // appears.
                if ("1".equals(dataList.get(position).getIsDefault())) {
                    return;
                }
                changeDefault(position, dataList.get(position).getCustomerConsigneeId());
                break;
            case R.id.delete_address_iv:
                // Both fields are stored before showing the dialog because its positive callback
                // reads them later.
                selectPosition = (int) v.getTag();
                selectModel = dataList.get(selectPosition);
                dialog.show();
                break;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemContainer;
        private LinearLayout addressLl;
        private ImageView editAddressIv;
        private ImageView deleteAddressIv;

        private TextView buyerNameAndPhoneTv;
        private TextView buyerAddressTv;
        private TextView selectDefaultAddressTv;

        public ViewHolder(View rootView) {
            super(rootView);
            this.itemContainer = (LinearLayout) rootView.findViewById(R.id.item_container);
            this.addressLl = (LinearLayout) rootView.findViewById(R.id.address_ll);
            this.editAddressIv = (ImageView) rootView.findViewById(R.id.edit_address_iv);
            this.deleteAddressIv = (ImageView) rootView.findViewById(R.id.delete_address_iv);

            this.buyerNameAndPhoneTv = (TextView) rootView.findViewById(R.id.buyer_name_and_phone_tv);
            this.buyerAddressTv = (TextView) rootView.findViewById(R.id.buyer_address_tv);
            this.selectDefaultAddressTv = (TextView) rootView.findViewById(R.id.select_default_address_tv);

        }
    }

    public List<ShippingAddressModel> getDataList() {
        return dataList;
    }
}
