/*
 * Carries one order's detail data and moves it between Android components as a Parcelable. The
 * data covers contact, delivery, payment, amount and status texts, nested handler and view-control
 * objects, and lists of logistics entries, order remarks and ordered products. writeToParcel emits
 * each of the fields in one fixed sequence. The protected Parcel constructor, reached through
 * CREATOR, reads them back by position, so the two must change together. Apart from the isUpdate
 * flag and the nested objects and lists, every value, including times, amounts and counts, is held
 * as a string and passed through unchanged.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

//订单详情
public class ProductOrderDetailsModel implements Parcelable {
    private String address;    // 地址
    private String arrivalTime; // 到达
    private String cancelPrompt;   // 取消提示
    /**
     * Kept as text next to cancleReturnAmountDes. The two are set and parcelled separately, and
     * nothing here keeps them consistent.
     */
    private String cancleReturnAmount;
    private String cancleReturnAmountDes;
    /**
     * Declared among the cancel fields but parcelled after finalAmountDes. The reader must match
     * the parcel order, not the declaration order.
     */
    private HandlerViewModel handler;
    private String clientReminder;   // 酒店提示
    /**
     * A second reminder text, parcelled right after clientReminder as an independent value.
     */
    private String clientReminder2;
    private String contactMobile;  // 联系人电话
    private String contactName;    // 联系人名称
    private String createTime;  // 创建时间
    private String createTimeFormat;
    /**
     * Held as a string rather than a number, as is expireLong, so any numeric use needs parsing by
     * the caller, who must also handle null.
     */
    private String currentLong;
    private String deliveryDetailsFirstLine;
    private String deliveryDetailsSecondLine;
    private String deliveryRoom;
    private String deliveryType;
    /**
     * Parcelled right after deliveryType. Setting one does not change the other.
     */
    private String deliveryTypeString;
    private String expireLong;
    private String finalAmountDes;
    private String hotelMobile;
    private List<String> hotelMobileArr;
    private String hotelName;
    /**
     * The only boolean field. It crosses the parcel as one byte and is false after the no-argument
     * constructor.
     */
    private boolean isUpdate;
    /**
     * One of three typed lists. Each is read back with its element type's CREATOR, and a null list
     * returns as null rather than empty.
     */
    private List<LogisticModel> logisticlist;
    private String orderId;   // 订单id
    private String orderNumber;  // 订单编号
    private List<OrderMessagesModel> orderRemarkList;
    private String orderType;
    private String payRemainingTime;
    private String payType;
    private String payTypeStr;

    private String paymentDescriptionField;
    private String postage;
    private String postageDes;
    private String productAmountDes;
    private String productId;
    /**
     * Stored as text, so arithmetic on it needs parsing, and a null or non-numeric value is the
     * caller's to handle.
     */
    private String quantity;
    private String serviceTip;
    private String shopId;
    private List<OrderProductInfoModel> shopOrderInfoProductList;
    private String shopOrderStatus;
    private String statusNumber;
    private String totalAmountDes;
    /**
     * Nested Parcelable like handler: it is written with its class name and read through the
     * ViewControlModel class loader.
     */
    private ViewControlModel view;
    /**
     * Declared last and parcelled last, after view. Its accessors sitting first among the getters
     * has no effect on the parcel.
     */
    private String paidAmountDesc;                  // 实付

    public String getPaidAmountDesc() {
        return paidAmountDesc;
    }

    public void setPaidAmountDesc(String paidAmountDesc) {
        this.paidAmountDesc = paidAmountDesc;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getCancelPrompt() {
        return cancelPrompt;
    }

    public void setCancelPrompt(String cancelPrompt) {
        this.cancelPrompt = cancelPrompt;
    }

    public String getCancleReturnAmount() {
        return cancleReturnAmount;
    }

    public void setCancleReturnAmount(String cancleReturnAmount) {
        this.cancleReturnAmount = cancleReturnAmount;
    }

    public String getCancleReturnAmountDes() {
        return cancleReturnAmountDes;
    }

    public void setCancleReturnAmountDes(String cancleReturnAmountDes) {
        this.cancleReturnAmountDes = cancleReturnAmountDes;
    }

    public String getClientReminder() {
        return clientReminder;
    }

    public void setClientReminder(String clientReminder) {
        this.clientReminder = clientReminder;
    }

    public String getClientReminder2() {
        return clientReminder2;
    }

    public void setClientReminder2(String clientReminder2) {
        this.clientReminder2 = clientReminder2;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTimeFormat() {
        return createTimeFormat;
    }

    public void setCreateTimeFormat(String createTimeFormat) {
        this.createTimeFormat = createTimeFormat;
    }

    public String getCurrentLong() {
        return currentLong;
    }

    public void setCurrentLong(String currentLong) {
        this.currentLong = currentLong;
    }

    public String getDeliveryDetailsFirstLine() {
        return deliveryDetailsFirstLine;
    }

    public void setDeliveryDetailsFirstLine(String deliveryDetailsFirstLine) {
        this.deliveryDetailsFirstLine = deliveryDetailsFirstLine;
    }

    public String getDeliveryDetailsSecondLine() {
        return deliveryDetailsSecondLine;
    }

    public void setDeliveryDetailsSecondLine(String deliveryDetailsSecondLine) {
        this.deliveryDetailsSecondLine = deliveryDetailsSecondLine;
    }

    public String getDeliveryRoom() {
        return deliveryRoom;
    }

    public void setDeliveryRoom(String deliveryRoom) {
        this.deliveryRoom = deliveryRoom;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getDeliveryTypeString() {
        return deliveryTypeString;
    }

    public void setDeliveryTypeString(String deliveryTypeString) {
        this.deliveryTypeString = deliveryTypeString;
    }

    public String getExpireLong() {
        return expireLong;
    }

    public void setExpireLong(String expireLong) {
        this.expireLong = expireLong;
    }

    public String getFinalAmountDes() {
        return finalAmountDes;
    }

    public void setFinalAmountDes(String finalAmountDes) {
        this.finalAmountDes = finalAmountDes;
    }

    public HandlerViewModel getHandler() {
        return handler;
    }

    public void setHandler(HandlerViewModel handler) {
        this.handler = handler;
    }

    public String getHotelMobile() {
        return hotelMobile;
    }

    public void setHotelMobile(String hotelMobile) {
        this.hotelMobile = hotelMobile;
    }

    public List<String> getHotelMobileArr() {
        return hotelMobileArr;
    }

    public void setHotelMobileArr(List<String> hotelMobileArr) {
        this.hotelMobileArr = hotelMobileArr;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    /**
     * Returns the stored list itself, not a copy. The other list getters and setters likewise
     * share references with the caller.
     */
    public List<LogisticModel> getLogisticlist() {
        return logisticlist;
    }

    public void setLogisticlist(List<LogisticModel> logisticlist) {
        this.logisticlist = logisticlist;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public List<OrderMessagesModel> getOrderRemarkList() {
        return orderRemarkList;
    }

    public void setOrderRemarkList(List<OrderMessagesModel> orderRemarkList) {
        this.orderRemarkList = orderRemarkList;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPayRemainingTime() {
        return payRemainingTime;
    }

    public void setPayRemainingTime(String payRemainingTime) {
        this.payRemainingTime = payRemainingTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayTypeStr() {
        return payTypeStr;
    }

    public void setPayTypeStr(String payTypeStr) {
        this.payTypeStr = payTypeStr;
    }

    public String getPaymentDescriptionField() {
        return paymentDescriptionField;
    }

    public void setPaymentDescriptionField(String paymentDescriptionField) {
        this.paymentDescriptionField = paymentDescriptionField;
    }

    public String getPostage() {
        return postage;
    }

    public void setPostage(String postage) {
        this.postage = postage;
    }

    public String getPostageDes() {
        return postageDes;
    }

    public void setPostageDes(String postageDes) {
        this.postageDes = postageDes;
    }

    public String getProductAmountDes() {
        return productAmountDes;
    }

    public void setProductAmountDes(String productAmountDes) {
        this.productAmountDes = productAmountDes;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getServiceTip() {
        return serviceTip;
    }

    public void setServiceTip(String serviceTip) {
        this.serviceTip = serviceTip;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public List<OrderProductInfoModel> getShopOrderInfoProductList() {
        return shopOrderInfoProductList;
    }

    public void setShopOrderInfoProductList(List<OrderProductInfoModel> shopOrderInfoProductList) {
        this.shopOrderInfoProductList = shopOrderInfoProductList;
    }

    public String getShopOrderStatus() {
        return shopOrderStatus;
    }

    public void setShopOrderStatus(String shopOrderStatus) {
        this.shopOrderStatus = shopOrderStatus;
    }

    public String getStatusNumber() {
        return statusNumber;
    }

    public void setStatusNumber(String statusNumber) {
        this.statusNumber = statusNumber;
    }

    public String getTotalAmountDes() {
        return totalAmountDes;
    }

    public void setTotalAmountDes(String totalAmountDes) {
        this.totalAmountDes = totalAmountDes;
    }

    public ViewControlModel getView() {
        return view;
    }

    public void setView(ViewControlModel view) {
        this.view = view;
    }

    /**
     * Leaves all references null and isUpdate false, so the setters must fill the object
     * afterwards.
     */
    public ProductOrderDetailsModel() {
    }

    /**
     * Declared before the Parcel constructor, which works because the anonymous class only calls
     * it when a parcel is read. newArray returns an array of nulls of the requested size.
     */
    public static final Creator<ProductOrderDetailsModel> CREATOR = new Creator<ProductOrderDetailsModel>() {
        @Override
        public ProductOrderDetailsModel createFromParcel(Parcel source) {
            return new ProductOrderDetailsModel(source);
        }

        @Override
        public ProductOrderDetailsModel[] newArray(int size) {
            return new ProductOrderDetailsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address);
        dest.writeString(this.arrivalTime);
        dest.writeString(this.cancelPrompt);
        dest.writeString(this.cancleReturnAmount);
        dest.writeString(this.cancleReturnAmountDes);
        dest.writeString(this.clientReminder);
        dest.writeString(this.clientReminder2);
        dest.writeString(this.contactMobile);
        dest.writeString(this.contactName);
        dest.writeString(this.createTime);
        dest.writeString(this.createTimeFormat);
        dest.writeString(this.currentLong);
        dest.writeString(this.deliveryDetailsFirstLine);
        dest.writeString(this.deliveryDetailsSecondLine);
        dest.writeString(this.deliveryRoom);
        dest.writeString(this.deliveryType);
        dest.writeString(this.deliveryTypeString);
        dest.writeString(this.expireLong);
        dest.writeString(this.finalAmountDes);
        // Passes flags on, so the nested handler is written with the same context. writeParcelable
        // also stores the class name, which the reader needs to recreate it.
        dest.writeParcelable(this.handler, flags);
        dest.writeString(this.hotelMobile);
        dest.writeStringList(this.hotelMobileArr);
        dest.writeString(this.hotelName);
        // true is written as 1 and false as 0.
        dest.writeByte(this.isUpdate ? (byte) 1 : (byte) 0);
        // Typed lists carry a length, then each element's own data, with no class names. A null
        // list is written as length -1.
        dest.writeTypedList(this.logisticlist);
        dest.writeString(this.orderId);
        dest.writeString(this.orderNumber);
        dest.writeTypedList(this.orderRemarkList);
        dest.writeString(this.orderType);
        dest.writeString(this.payRemainingTime);
        dest.writeString(this.payType);
        dest.writeString(this.payTypeStr);
        dest.writeString(this.paymentDescriptionField);
        dest.writeString(this.postage);
        dest.writeString(this.postageDes);
        dest.writeString(this.productAmountDes);
        dest.writeString(this.productId);
        dest.writeString(this.quantity);
        dest.writeString(this.serviceTip);
        dest.writeString(this.shopId);
        dest.writeTypedList(this.shopOrderInfoProductList);
        dest.writeString(this.shopOrderStatus);
        dest.writeString(this.statusNumber);
        dest.writeString(this.totalAmountDes);
        // view follows totalAmountDes and precedes paidAmountDesc, matching the reader.
        dest.writeParcelable(this.view, flags);
        dest.writeString(this.paidAmountDesc);
    }

    protected ProductOrderDetailsModel(Parcel in) {
        // Reads the fields back in exactly the write order. CREATOR reaches this constructor when
        // a parcel is unpacked.
        this.address = in.readString();
        this.arrivalTime = in.readString();
        this.cancelPrompt = in.readString();
        this.cancleReturnAmount = in.readString();
        this.cancleReturnAmountDes = in.readString();
        this.clientReminder = in.readString();
        this.clientReminder2 = in.readString();
        this.contactMobile = in.readString();
        this.contactName = in.readString();
        this.createTime = in.readString();
        this.createTimeFormat = in.readString();
        this.currentLong = in.readString();
        this.deliveryDetailsFirstLine = in.readString();
        this.deliveryDetailsSecondLine = in.readString();
        this.deliveryRoom = in.readString();
        this.deliveryType = in.readString();
        this.deliveryTypeString = in.readString();
        this.expireLong = in.readString();
        this.finalAmountDes = in.readString();
        // The class loader lets readParcelable resolve the class name stored by writeParcelable. A
        // null handler comes back as null.
        this.handler = in.readParcelable(HandlerViewModel.class.getClassLoader());
        this.hotelMobile = in.readString();
        this.hotelMobileArr = in.createStringArrayList();
        this.hotelName = in.readString();
        // Any non-zero byte reads as true.
        this.isUpdate = in.readByte() != 0;
        // Uses LogisticModel.CREATOR for each element and returns null if a null list was written.
        this.logisticlist = in.createTypedArrayList(LogisticModel.CREATOR);
        this.orderId = in.readString();
        this.orderNumber = in.readString();
        this.orderRemarkList = in.createTypedArrayList(OrderMessagesModel.CREATOR);
        this.orderType = in.readString();
        this.payRemainingTime = in.readString();
        this.payType = in.readString();
        this.payTypeStr = in.readString();
        this.paymentDescriptionField = in.readString();
        this.postage = in.readString();
        this.postageDes = in.readString();
        this.productAmountDes = in.readString();
        this.productId = in.readString();
        this.quantity = in.readString();
        this.serviceTip = in.readString();
        this.shopId = in.readString();
        // Product lines are rebuilt with OrderProductInfoModel.CREATOR. That type must read
        // exactly what it writes, or the reads after this one drift out of line.
        this.shopOrderInfoProductList = in.createTypedArrayList(OrderProductInfoModel.CREATOR);
        this.shopOrderStatus = in.readString();
        this.statusNumber = in.readString();
        this.totalAmountDes = in.readString();
        this.view = in.readParcelable(ViewControlModel.class.getClassLoader());
        // Last read, matching the last write. Appending new fields after it in both methods keeps
        // every earlier position unchanged.
        this.paidAmountDesc = in.readString();
    }
}
