/*
 * Adds one flag, isBd, to the user module's profile and keeps Parcel support working by appending
 * it after whatever the superclass writes. The Parcel constructor calls super(in) first, so the
 * superclass consumes its own fields before isBd is read.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.hotel.moudle.user_moudle.models.UserBaseInfo;

/**
 * The user's profile (oauth2/users/baseInfo/authority): the user module's UserBaseInfo plus isBd.
 */
public class UserModel extends UserBaseInfo {
    private String isBd; // whether the user is a BD

    public UserModel() {
    }

    public String getIsBd() {
        return isBd;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.isBd);
    }

    protected UserModel(Parcel in) {
        super(in);
        this.isBd = in.readString();
    }

    public static final Parcelable.Creator<UserModel> CREATOR = new Parcelable.Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };
}
