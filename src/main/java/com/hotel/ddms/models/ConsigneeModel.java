/*
 * Holds one node of the region tree, each with its own list of child regions, and supplies the
 * text a picker wheel shows for it. Because it uses Serializable rather than Parcelable, the whole
 * nested tree is written through standard Java serialization.
 */
package com.hotel.ddms.models;

import com.hotel.moudle.pickwheelview.PickerWheelViewShowDataListener;

import java.io.Serializable;
import java.util.List;

/**
 * A region of the province / city / district tree (consignee/regionList): text is the name, value
 * the id sent back. Serializable because the lists travel to the picker inside an Intent.
 */
public class ConsigneeModel implements Serializable, PickerWheelViewShowDataListener {
    private String id;
    private String text;
    private String value;
    /**
     * Has no setter; only the region data fills it, and its depth is whatever the data nests.
     */
    private List<ConsigneeModel> childrenRegionList;

    public ConsigneeModel() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<ConsigneeModel> getChildrenRegionList() {
        return childrenRegionList;
    }

    @Override
    public String getPickerViewText() {
        return text;
    }
}
