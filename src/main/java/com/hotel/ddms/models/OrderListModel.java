/*
 * Carries one room order for a list row as plain strings: ids, hotel name and phone, room type
 * name and image, check-in text, start and end times, total price and status text. No method here
 * assigns a field, so an instance made with the no-argument constructor returns null from every
 * getter. The view field holds the row's button flags.
 */
package com.hotel.ddms.models;

/**
 * A room order in the order list (order/list).
 */
public class OrderListModel {
    private String orderId;
    private String orderNumber;
    private String hotelName;
    private String hotelMobile;
    private String shapeName;
    private String shapeImg;
    private String checkInDetails;
    private String startTime;
    private String endTime;
    /**
     * The price is text, so any sum or comparison must parse it first.
     */
    private String totalPrice;
    private String orderStatusStr;
    private String cancelPrompt;
    private ViewControlModel view; // which buttons the item shows

    public OrderListModel() {
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getHotelMobile() {
        return hotelMobile;
    }

    public String getShapeName() {
        return shapeName;
    }

    public String getShapeImg() {
        return shapeImg;
    }

    public String getCheckInDetails() {
        return checkInDetails;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getOrderStatusStr() {
        return orderStatusStr;
    }

    public String getCancelPrompt() {
        return cancelPrompt;
    }

    public ViewControlModel getView() {
        return view;
    }
}
