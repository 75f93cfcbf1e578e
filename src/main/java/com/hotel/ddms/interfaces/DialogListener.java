/*
 * Callback contract with one no-argument method, called to signal dismissal.
 */
package com.hotel.ddms.interfaces;

public interface DialogListener {
    void dismiss();
}
