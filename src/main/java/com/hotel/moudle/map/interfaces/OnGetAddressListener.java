/*
 * Callback receiving a looked-up address and its coordinates, tagged with a View.
 */
package com.hotel.moudle.map.interfaces;

import android.view.View;

public interface OnGetAddressListener {
    void onSuccess(View view, String address, String positionX, String positionY);
}
