/*
 * Parcelable record of one linked third-party account: an open-id string and an int source value.
 */
package com.hotel.moudle.user_moudle.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类目：返回用户第三方账户信息
 */

public class UserThirdAccounts implements Parcelable {

    //用户识别符
    private String userOpenId;
    //来源
    private int userSource;

    public String getUserOpenId() {
        return userOpenId;
    }

    public void setUserOpenId(String userOpenId) {
        this.userOpenId = userOpenId;
    }

    public int getUserSource() {
        return userSource;
    }

    public void setUserSource(int userSource) {
        this.userSource = userSource;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The string is written before the int, and the Parcel constructor must read them in the
        // same order.
        dest.writeString(this.userOpenId);
        dest.writeInt(this.userSource);
    }

    public UserThirdAccounts() {
    }

    /**
     * Reads userOpenId and then userSource, matching writeToParcel; reading them the other way
     * round would fail or return garbage.
     */
    protected UserThirdAccounts(Parcel in) {
        this.userOpenId = in.readString();
        this.userSource = in.readInt();
    }

    public static final Parcelable.Creator<UserThirdAccounts> CREATOR = new Parcelable.Creator<UserThirdAccounts>() {
        @Override
        public UserThirdAccounts createFromParcel(Parcel source) {
            return new UserThirdAccounts(source);
        }

        @Override
        public UserThirdAccounts[] newArray(int size) {
            return new UserThirdAccounts[size];
        }
    };
}
