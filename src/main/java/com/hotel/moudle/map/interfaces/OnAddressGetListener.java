/*
 * Callback receiving a looked-up address and its coordinates, tagged with an int position.
 */
package com.hotel.moudle.map.interfaces;

public interface OnAddressGetListener {
    void onSuccess(int position, String address, String positionX, String positionY);
}
