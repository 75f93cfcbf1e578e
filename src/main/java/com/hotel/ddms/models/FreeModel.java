/*
 * Holds the same four fields and uses the same Parcel layout as DdmsModel: user object, user id,
 * address, then a status-bar flag byte. It is a separate type with its own CREATOR, so each class
 * reads back only parcels written by itself.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

public class FreeModel implements Parcelable {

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
        // A null userInfo is allowed, and the reader gets null back. UserModel's own writeToParcel
        // encodes the nested data.
        dest.writeParcelable(this.userInfo, flags);
        dest.writeString(this.userId);
        dest.writeString(this.url);
        // true becomes byte 1 and false becomes byte 0. For example, a hidden status bar writes 1
        // after the two strings.
        dest.writeByte(this.isHiddenStatusBar ? (byte) 1 : (byte) 0);
    }

    public FreeModel() {
    }

    protected FreeModel(Parcel in) {
        // The class loader lets readParcelable resolve the UserModel class name that was written
        // with the object.
        this.userInfo = in.readParcelable(UserModel.class.getClassLoader());
        this.userId = in.readString();
        this.url = in.readString();
        // Nonzero means true, so this pairs with the 1/0 encoding above.
        this.isHiddenStatusBar = in.readByte() != 0;
    }

    public static final Creator<FreeModel> CREATOR = new Creator<FreeModel>() {
        @Override
        public FreeModel createFromParcel(Parcel source) {
            return new FreeModel(source);
        }

        @Override
        public FreeModel[] newArray(int size) {
            return new FreeModel[size];
        }
    };
}
