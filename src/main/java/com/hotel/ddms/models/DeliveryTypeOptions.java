/*
 * Holds one delivery option of a product, its id, description and service tip, and carries it
 * between screens as a Parcelable. It has getters only, so only the parcel constructor and
 * incoming data fill its fields.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery option of a product (ProductInfoModel.deliveryTypeOptions); id 1, 2 or 3.
 */
public class DeliveryTypeOptions implements Parcelable {
    /**
     * Kept as a string, so callers compare it against the text of the id, not a number.
     */
    private String id;
    private String description;
    private String serviceTip;

    public DeliveryTypeOptions() {
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getServiceTip() {
        return serviceTip;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Three strings in a fixed order; the Parcel constructor must read them back in the same
        // order.
        dest.writeString(this.id);
        dest.writeString(this.description);
        dest.writeString(this.serviceTip);
    }

    protected DeliveryTypeOptions(Parcel in) {
        this.id = in.readString();
        this.description = in.readString();
        this.serviceTip = in.readString();
    }

    /**
     * Used by Android to rebuild the option and typed arrays of it from a parcel.
     */
    public static final Parcelable.Creator<DeliveryTypeOptions> CREATOR = new Parcelable.Creator<DeliveryTypeOptions>() {
        @Override
        public DeliveryTypeOptions createFromParcel(Parcel source) {
            return new DeliveryTypeOptions(source);
        }

        @Override
        public DeliveryTypeOptions[] newArray(int size) {
            return new DeliveryTypeOptions[size];
        }
    };
}
