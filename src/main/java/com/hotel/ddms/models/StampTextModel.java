/*
 * Carries a block's plain text and its HTML content as two strings. It parcels them by writing
 * blockText and then htmlContent, and reads them back in that order through CREATOR and the
 * protected constructor.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

public class StampTextModel implements Parcelable {

    private String blockText;
    /**
     * Stored and parcelled as raw text; nothing in this class renders, escapes or checks the
     * markup.
     */
    private String htmlContent;

    public String getBlockText() {
        return blockText;
    }

    public void setBlockText(String blockText) {
        this.blockText = blockText;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public StampTextModel() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.blockText);
        dest.writeString(this.htmlContent);
    }

    /**
     * Reading in any other order than writeToParcel would swap the two fields, because a Parcel
     * keeps values by position.
     */
    protected StampTextModel(Parcel in) {
        this.blockText = in.readString();
        this.htmlContent = in.readString();
    }

    public static final Creator<StampTextModel> CREATOR = new Creator<StampTextModel>() {
        @Override
        public StampTextModel createFromParcel(Parcel source) {
            return new StampTextModel(source);
        }

        @Override
        public StampTextModel[] newArray(int size) {
            return new StampTextModel[size];
        }
    };
}
