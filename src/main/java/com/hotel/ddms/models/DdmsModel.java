/*
 * Carries a user record, a user id, a page address and a flag for hiding the status bar between
 * Android components via a Parcel. Callers set the fields through setters. writeToParcel and the
 * Parcel constructor form a matched pair whose order defines the encoding: the user object, then
 * the two strings, then the flag byte.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

public class DdmsModel implements Parcelable {

    private UserModel userInfo; //用户信息
    private String userId; //用户id
    private String url; //地址
    private boolean isHiddenStatusBar; //是否隐藏状态栏

    public UserModel getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserModel userInfo) {
        this.userInfo = userInfo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isHiddenStatusBar() {
        return isHiddenStatusBar;
    }

    public void setHiddenStatusBar(boolean hiddenStatusBar) {
        isHiddenStatusBar = hiddenStatusBar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the class name of userInfo before its data and also accepts null,
        // so the reader needs a class loader that can find UserModel.
        dest.writeParcelable(this.userInfo, flags);
        dest.writeString(this.userId);
        dest.writeString(this.url);
        // The flag is stored as one byte: 1 for true and 0 for false.
        dest.writeByte(this.isHiddenStatusBar ? (byte) 1 : (byte) 0);
    }

    public DdmsModel() {
    }

    protected DdmsModel(Parcel in) {
        // UserModel's class loader resolves the class name written by writeParcelable. Without it,
        // unparcelling in another context could fail to find the class.
        this.userInfo = in.readParcelable(UserModel.class.getClassLoader());
        this.userId = in.readString();
        this.url = in.readString();
        // Any nonzero byte reads as true, which matches the 1 or 0 written above.
        this.isHiddenStatusBar = in.readByte() != 0;
    }

    public static final Creator<DdmsModel> CREATOR = new Creator<DdmsModel>() {
        @Override
        public DdmsModel createFromParcel(Parcel source) {
            return new DdmsModel(source);
        }

        @Override
        public DdmsModel[] newArray(int size) {
            return new DdmsModel[size];
        }
    };
}
