/*
 * Holds one activity as read from a server reply and carries it between screens as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order, four strings followed
 * by four flag bytes. A field added to one but not the other shifts every later read and corrupts
 * the object. isSelected goes into the parcel too, so a highlighted item is still highlighted on
 * the receiving screen.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An activity (banner, joinable campaign) as the activity and stamp replies carry it.
 */
public class ActivityModel implements Parcelable {
    private String activityId;
    private String title;
    private String coverimage;  // cover image url
    private String pageUrl;     // H5 page of the activity
    private boolean isOpen;     // open for joining
    private boolean isEnd;      // already ended
    private boolean isAward;    // prizes already given
    private boolean isSelected; // UI state only

    public ActivityModel() {
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * No setter exists for coverimage, isOpen, isEnd or isAward; within this class only the Parcel
     * constructor assigns them.
     */
    public String getCoverimage() {
        return coverimage;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isEnd() {
        return isEnd;
    }

    public boolean isAward() {
        return isAward;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.activityId);
        dest.writeString(this.title);
        dest.writeString(this.coverimage);
        dest.writeString(this.pageUrl);
        // Each boolean is stored as one byte, 1 for true and 0 for false, because these writes use
        // writeByte rather than a boolean write.
        dest.writeByte(this.isOpen ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isEnd ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isAward ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one method
     * needs the same change to the other.
     */
    protected ActivityModel(Parcel in) {
        this.activityId = in.readString();
        this.title = in.readString();
        this.coverimage = in.readString();
        this.pageUrl = in.readString();
        // Any non-zero byte reads back as true, so the 1 written for true restores true.
        this.isOpen = in.readByte() != 0;
        this.isEnd = in.readByte() != 0;
        this.isAward = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild the object from a parcel; newArray
     * gives typed arrays of a requested size.
     */
    public static final Parcelable.Creator<ActivityModel> CREATOR = new Parcelable.Creator<ActivityModel>() {
        @Override
        public ActivityModel createFromParcel(Parcel source) {
            return new ActivityModel(source);
        }

        @Override
        public ActivityModel[] newArray(int size) {
            return new ActivityModel[size];
        }
    };
}
