/*
 * Carries one product order for a list row: ids, product name and image, hotel name, the hotel's
 * phone numbers, amount text and status name. Only getters exist, so every field, including the
 * phone list and view, can be null and callers must check.
 */
package com.hotel.ddms.models;

import java.util.List;

/**
 * A product order in the order list (shop/order/list).
 */
public class ProductOrderListModel {
    private String orderId;
    private String orderNumber;
    private String productId;
    private String productName;
    private String productImage;
    private String hotelName;
    private List<String> hotelMobileArr;
    private String orderAmountDes;
    private String statusName;
    private ViewControlModel view; // which buttons the item shows

    public ProductOrderListModel() {
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getHotelName() {
        return hotelName;
    }

    /**
     * Returns the stored list itself, not a copy, so changes by the caller change this model.
     */
    public List<String> getHotelMobileArr() {
        return hotelMobileArr;
    }

    public String getOrderAmountDes() {
        return orderAmountDes;
    }

    public String getStatusName() {
        return statusName;
    }

    public ViewControlModel getView() {
        return view;
    }
}
