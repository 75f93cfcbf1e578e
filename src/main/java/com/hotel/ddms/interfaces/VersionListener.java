/*
 * Callback that receives a force flag, a success flag and a VersionModel.
 */
package com.hotel.ddms.interfaces;

import com.hotel.ddms.models.VersionModel;

public interface VersionListener {
    void version(boolean isForce,boolean isSuccess, VersionModel model);
}
