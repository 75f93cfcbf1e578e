/*
 * Holds one cover template's id and thumbnail plus a selection flag the picker UI toggles. It is
 * Parcelable so a chosen template can be passed between components, and the flag travels as a byte
 * after the two strings.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stamp cover template (photogallerys/templates).
 */
public class TemplateModel implements Parcelable {
    private String templateId;
    private String templateThumbnail;
    private boolean isSelected; // UI state only

    public TemplateModel() {
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getTemplateThumbnail() {
        return templateThumbnail;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Changes only this instance; keeping a single template selected is left to the caller.
     */
    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.templateId);
        dest.writeString(this.templateThumbnail);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected TemplateModel(Parcel in) {
        this.templateId = in.readString();
        this.templateThumbnail = in.readString();
        // Any non-zero byte reads as selected; this read comes last because the byte is written
        // last.
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<TemplateModel> CREATOR = new Parcelable.Creator<TemplateModel>() {
        @Override
        public TemplateModel createFromParcel(Parcel source) {
            return new TemplateModel(source);
        }

        @Override
        public TemplateModel[] newArray(int size) {
            return new TemplateModel[size];
        }
    };
}
