/*
 * Supplies the string a picker wheel item should display.
 */
package com.hotel.moudle.pickwheelview;

public interface PickerWheelViewShowDataListener {
    /**
     * 需要展示的字符串数据设置
     */
    public String getPickerViewText();

}
