/*
 * A Parcelable with no state: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so a model sent through a Parcel arrives as a new empty instance.
 */
package com.hotel.moudle.user_moudle.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The phone / e-mail binding of a user (UserBaseInfo.userBindInfo). No field of it is read.
 */
public class UserBindInfoModel implements Parcelable {

    public UserBindInfoModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must stay in step with the Parcel constructor: whatever is written here has to be read there
     * in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected UserBindInfoModel(Parcel in) {
    }

    public static final Parcelable.Creator<UserBindInfoModel> CREATOR = new Parcelable.Creator<UserBindInfoModel>() {
        @Override
        public UserBindInfoModel createFromParcel(Parcel source) {
            return new UserBindInfoModel(source);
        }

        @Override
        public UserBindInfoModel[] newArray(int size) {
            return new UserBindInfoModel[size];
        }
    };
}
