/*
 * Loads the resource ids from R.array.coupon_background_item_id once, when it is constructed, and
 * tracks a current and a previous selected index. Both indices start at 0 and are plain ints with
 * no bounds check against the array length.
 */
package com.hotel.ddms.models;

import android.content.res.TypedArray;

import com.hotel.ddms.R;
import com.infrastructure.fragments.BaseFragment;

/**
 * @Title: CouponBackgroundColorItemModel
 * @Package com.hotel.ddms.models
 * @Description: 红包添加
 */
public class CouponBackgroundColorItemModel {

    private int[] backgroundColorId;

    public CouponBackgroundColorItemModel(BaseFragment fragment) {

        // A TypedArray must be recycled after use; here that happens once the ids have been copied
        // into a plain int array.
        TypedArray typedArray = fragment.getResources().obtainTypedArray(R.array.coupon_background_item_id);
        backgroundColorId = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            // An entry that is not a resource reference yields 0, the default passed here.
            int id = typedArray.getResourceId(i, 0);
            backgroundColorId[i] = id;
        }
        typedArray.recycle();
    }

    /**
     * Returns the internal array itself, so changes made by a caller are also seen by this object.
     */
    public int[] getBackgroundColor() {
        return backgroundColorId;
    }

    private int selectedPosition;

    private int oldSelectedPosition;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getOldSelectedPosition() {
        return oldSelectedPosition;
    }

    public void setOldSelectedPosition(int oldSelectedPosition) {
        this.oldSelectedPosition = oldSelectedPosition;
    }
}
