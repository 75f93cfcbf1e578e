/*
 * ShareApi calls onSharing when a share starts, then at most one result method.
 */
package com.hotel.ddms.platform.share;

public interface OnShareListener {
    public void onSharing();

    public void onComplete();

    public void onError();

    public void onCancel();
}
