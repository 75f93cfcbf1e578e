/*
 * Parcelable profile bundle for a user: an authority object, a bind-info object, five string
 * fields and a list of third-party accounts. The two nested objects are written with
 * writeParcelable, which records their class, and read with readParcelable using that class's
 * loader. The account list uses writeTypedList and createTypedArrayList with
 * UserThirdAccounts.CREATOR. The Parcel constructor reads by position, so its order must match
 * writeToParcel field for field.
 */
package com.hotel.moudle.user_moudle.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UserBaseInfo implements Parcelable {

    //返回用户权限
    private UserAuthorityModel userAuthority;
    //返回用户绑定手机/邮箱信息
    private UserBindInfoModel userBindInfo;
    //用户性别
    private String userGender;
    //用户ID
    private String userId;
    //用户昵称
    private String userNickname;
    //用户头像
    private String userProfilePhoto;
    //用户状态信息
    private String userStateMessage;
    //用户第三方账户信息
    private ArrayList<UserThirdAccounts> userThirdAccounts;

    public  UserAuthorityModel getUserAuthority() {
        return userAuthority;
    }

    public void setUserAuthority( UserAuthorityModel userAuthority) {
        this.userAuthority = userAuthority;
    }

    public UserBindInfoModel getUserBindInfo() {
        return userBindInfo;
    }

    public void setUserBindInfo(UserBindInfoModel userBindInfo) {
        this.userBindInfo = userBindInfo;
    }

    public String getUserGender() {
        return userGender;
    }

    public void setUserGender(String userGender) {
        this.userGender = userGender;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public String getUserProfilePhoto() {
        return userProfilePhoto;
    }

    public void setUserProfilePhoto(String userProfilePhoto) {
        this.userProfilePhoto = userProfilePhoto;
    }

    public  ArrayList<UserThirdAccounts> getUserThirdAccounts() {
        return userThirdAccounts;
    }

    public void setUserThirdAccounts( ArrayList<UserThirdAccounts> userThirdAccounts) {
        this.userThirdAccounts = userThirdAccounts;
    }

    public String getUserStateMessage() {
        return userStateMessage;
    }

    public void setUserStateMessage(String userStateMessage) {
        this.userStateMessage = userStateMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null nested object is written as a null marker and readParcelable returns null for it,
        // so missing authority or bind info survives a round trip.
        dest.writeParcelable(this.userAuthority, flags);
        dest.writeParcelable(this.userBindInfo, flags);
        // The five strings are written in the order gender, id, nickname, photo, state message.
        // The constructor must read them in the same order, because swapping two would quietly
        // exchange their values.
        dest.writeString(this.userGender);
        dest.writeString(this.userId);
        dest.writeString(this.userNickname);
        dest.writeString(this.userProfilePhoto);
        dest.writeString(this.userStateMessage);
        // A typed list writes only each element's fields, not its class name, so the reading side
        // must supply the matching CREATOR.
        dest.writeTypedList(this.userThirdAccounts);
    }

    public UserBaseInfo() {
    }

    protected UserBaseInfo(Parcel in) {
        // Each nested object is resolved with its own class's loader, since readParcelable needs a
        // loader that can find the class name stored by writeParcelable.
        this.userAuthority =in.readParcelable( UserAuthorityModel.class.getClassLoader());
        this.userBindInfo = in.readParcelable(UserBindInfoModel.class.getClassLoader());
        this.userGender = in.readString();
        this.userId = in.readString();
        this.userNickname = in.readString();
        this.userProfilePhoto = in.readString();
        this.userStateMessage = in.readString();
        // createTypedArrayList returns null when writeTypedList was given null, and otherwise an
        // ArrayList of the written length.
        this.userThirdAccounts = in.createTypedArrayList( UserThirdAccounts.CREATOR);
    }

    /**
     * Android finds this static CREATOR to rebuild UserBaseInfo instances, for example when they
     * are placed in a Bundle or Intent.
     */
    public static final Creator<UserBaseInfo> CREATOR = new Creator<UserBaseInfo>() {
        @Override
        public UserBaseInfo createFromParcel(Parcel source) {
            return new UserBaseInfo(source);
        }

        @Override
        public UserBaseInfo[] newArray(int size) {
            return new UserBaseInfo[size];
        }
    };
}
