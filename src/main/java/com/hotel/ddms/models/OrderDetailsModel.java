/*
 * Holds the details of one hotel order and lets the whole object pass between Android components
 * through the Parcelable mechanism. The data is plain strings, nested view-control and handler
 * objects, and several typed lists. A caller either builds it with the all-fields constructor or
 * gets it back through CREATOR, which calls the protected Parcel constructor. writeToParcel and
 * that Parcel constructor work as a pair: a Parcel carries no field names, so both must handle the
 * fields in the same order and with matching calls. Money, times, counts and flags are all kept as
 * strings, so nothing here parses, checks or totals them.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Every nested object travels through its own Parcelable code, so each nested model type must keep
 * its own writer and CREATOR in step for this class to round-trip.
 */
public class OrderDetailsModel implements Parcelable {

    /**
     * Values in this block are kept exactly as given by the constructor or setters. The
     * declaration order here does not match the order used by the constructor and the Parcel, so
     * this list is no guide to serialization order.
     */
    private String breakFastType;
    private String breakfastMoney;
    private String channelId;
    private String cancelPrompt;
    private String createTime;
    private String customerId;
    private String endTime;
    private String deposit;
    private String endTimeStr;
    /**
     * Nested Parcelable written with writeParcelable, so it may be null and still round-trip as
     * null.
     */
    private HandlerViewModel handler;
    private String hotelId;
    private String hotelName;
    private String lastReserveDayStr;
    private String latitude;
    private String longitude;
    private String orderId;
    private String orderNumber;
    private String orderStatus;
    private String orderstatusString;
    private String otherPrice;
    private String payMoney;
    private String prepayMoney;
    /**
     * Same type as view, but the two are written separately. If both fields point at one object,
     * reading back yields two separate copies.
     */
    private ViewControlModel require;
    private String reserveDays;
    private String reserveRemark;
    private String kindlyReminder2;
    private String residueDesposit;
    private String returnAmount;
    private String returnAmountString;
    private String updateTime;
    private String roomId;
    private String roomNum;
    private String shapeId;
    private String shapeName;
    private String startTime;
    private String startTimeStr;
    private String kindlyReminder;
    private String hotelMobile;
    private String totalDayPrice;
    /**
     * Held as a string rather than a boolean, so any check against it has to compare text.
     */
    private String isUpdate;
    private String initPrice;
    private String updatePriceRemark;
    private String totalDesposit;
    private String totalOtherFee;
    private String totalPay;
    private String totalRoomPrice;
    private String payRemainingTime;
    private String roomPriceString;
    private String totalPriceDes;
    private String totalDayPriceDes;
    private String initPriceDes;
    private String checkInDetails;
    private String returnAmountDes;
    private String hotelAddress;
    private ViewControlModel view;
    /**
     * Concrete ArrayList types match what createTypedArrayList returns when the model is read back
     * from a Parcel.
     */
    private ArrayList<CheckCustomerModel> checkCustomerList;
    private ArrayList<CheckOtherFeeModel> checkOtherFeeList;
    private ArrayList<OneDayPriceModel> oneDayPriceList;
    /**
     * Declared as List, yet the Parcel constructor always fills it with an ArrayList or null. A
     * setter may store any List, and writeTypedList only needs a List to write it.
     */
    private List<OrderMessagesModel> orderRemarkList;
    private List<RoomChargeModel> priceList;

    /**
     * Assigns each argument straight to its field with no checks or copies. Null, empty or
     * malformed strings are stored as given, and the lists and nested objects stay shared with the
     * caller. Parameter order is the same as the Parcel write order, which makes the three
     * sequences easy to compare when a field is added.
     */
    public OrderDetailsModel(String breakFastType, String breakfastMoney, String channelId, String cancelPrompt, ArrayList<CheckCustomerModel> checkCustomerList, ArrayList<CheckOtherFeeModel> checkOtherFeeList, String createTime, String customerId, String endTime, String deposit, String endTimeStr, HandlerViewModel handler, String hotelId, String hotelName, String lastReserveDayStr, String latitude, String longitude, ArrayList<OneDayPriceModel> oneDayPriceList, String orderId, String orderNumber, List<OrderMessagesModel> orderRemarkList, String orderStatus, String orderstatusString, String otherPrice, String payMoney, String prepayMoney, List<RoomChargeModel> priceList, ViewControlModel require, String reserveDays, String reserveRemark, String kindlyReminder2, String residueDesposit, String returnAmount, String returnAmountString, String updateTime, String roomId, String roomNum, String shapeId, String shapeName, String startTime, String startTimeStr, String kindlyReminder, String hotelMobile, String totalDayPrice, String isUpdate, String initPrice, String updatePriceRemark, String totalDesposit, String totalOtherFee, String totalPay, String totalRoomPrice, String payRemainingTime, String roomPriceString, String totalPriceDes, String totalDayPriceDes, String initPriceDes, String checkInDetails, String returnAmountDes, String hotelAddress, ViewControlModel view) {
        this.breakFastType = breakFastType;
        this.breakfastMoney = breakfastMoney;
        this.channelId = channelId;
        this.cancelPrompt = cancelPrompt;
        this.checkCustomerList = checkCustomerList;
        this.checkOtherFeeList = checkOtherFeeList;
        this.createTime = createTime;
        this.customerId = customerId;
        this.endTime = endTime;
        this.deposit = deposit;
        this.endTimeStr = endTimeStr;
        this.handler = handler;
        this.hotelId = hotelId;
        this.hotelName = hotelName;
        this.lastReserveDayStr = lastReserveDayStr;
        this.latitude = latitude;
        this.longitude = longitude;
        this.oneDayPriceList = oneDayPriceList;
        this.orderId = orderId;
        this.orderNumber = orderNumber;
        this.orderRemarkList = orderRemarkList;
        this.orderStatus = orderStatus;
        this.orderstatusString = orderstatusString;
        this.otherPrice = otherPrice;
        this.payMoney = payMoney;
        this.prepayMoney = prepayMoney;
        this.priceList = priceList;
        this.require = require;
        this.reserveDays = reserveDays;
        this.reserveRemark = reserveRemark;
        this.kindlyReminder2 = kindlyReminder2;
        this.residueDesposit = residueDesposit;
        this.returnAmount = returnAmount;
        this.returnAmountString = returnAmountString;
        this.updateTime = updateTime;
        this.roomId = roomId;
        this.roomNum = roomNum;
        this.shapeId = shapeId;
        this.shapeName = shapeName;
        this.startTime = startTime;
        this.startTimeStr = startTimeStr;
        this.kindlyReminder = kindlyReminder;
        this.hotelMobile = hotelMobile;
        this.totalDayPrice = totalDayPrice;
        this.isUpdate = isUpdate;
        this.initPrice = initPrice;
        this.updatePriceRemark = updatePriceRemark;
        this.totalDesposit = totalDesposit;
        this.totalOtherFee = totalOtherFee;
        this.totalPay = totalPay;
        this.totalRoomPrice = totalRoomPrice;
        this.payRemainingTime = payRemainingTime;
        this.roomPriceString = roomPriceString;
        this.totalPriceDes = totalPriceDes;
        this.totalDayPriceDes = totalDayPriceDes;
        this.initPriceDes = initPriceDes;
        this.checkInDetails = checkInDetails;
        this.returnAmountDes = returnAmountDes;
        this.hotelAddress = hotelAddress;
        this.view = view;
    }

    /**
     * Every getter and setter in this class reads or replaces exactly one field; none converts,
     * validates or notifies anything.
     */
    public String getBreakFastType() {
        return breakFastType;
    }

    public void setBreakFastType(String breakFastType) {
        this.breakFastType = breakFastType;
    }

    public String getBreakfastMoney() {
        return breakfastMoney;
    }

    public void setBreakfastMoney(String breakfastMoney) {
        this.breakfastMoney = breakfastMoney;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getCancelPrompt() {
        return cancelPrompt;
    }

    public void setCancelPrompt(String cancelPrompt) {
        this.cancelPrompt = cancelPrompt;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it changes
     * this model.
     */
    public ArrayList<CheckCustomerModel> getCheckCustomerList() {
        return checkCustomerList;
    }

    /**
     * Stores the reference without copying, so later changes to the caller's list show up here and
     * in anything written afterwards.
     */
    public void setCheckCustomerList(ArrayList<CheckCustomerModel> checkCustomerList) {
        this.checkCustomerList = checkCustomerList;
    }

    public ArrayList<CheckOtherFeeModel> getCheckOtherFeeList() {
        return checkOtherFeeList;
    }

    public void setCheckOtherFeeList(ArrayList<CheckOtherFeeModel> checkOtherFeeList) {
        this.checkOtherFeeList = checkOtherFeeList;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getEndTimeStr() {
        return endTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public HandlerViewModel getHandler() {
        return handler;
    }

    public void setHandler(HandlerViewModel handler) {
        this.handler = handler;
    }

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getLastReserveDayStr() {
        return lastReserveDayStr;
    }

    public void setLastReserveDayStr(String lastReserveDayStr) {
        this.lastReserveDayStr = lastReserveDayStr;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public ArrayList<OneDayPriceModel> getOneDayPriceList() {
        return oneDayPriceList;
    }

    public void setOneDayPriceList(ArrayList<OneDayPriceModel> oneDayPriceList) {
        this.oneDayPriceList = oneDayPriceList;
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

    /**
     * Yields the same list object later written by writeTypedList; after a round trip through a
     * Parcel it is an ArrayList even if a different List was set.
     */
    public List<OrderMessagesModel> getOrderRemarkList() {
        return orderRemarkList;
    }

    public void setOrderRemarkList(List<OrderMessagesModel> orderRemarkList) {
        this.orderRemarkList = orderRemarkList;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderstatusString() {
        return orderstatusString;
    }

    public void setOrderstatusString(String orderstatusString) {
        this.orderstatusString = orderstatusString;
    }

    public String getOtherPrice() {
        return otherPrice;
    }

    public void setOtherPrice(String otherPrice) {
        this.otherPrice = otherPrice;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getPrepayMoney() {
        return prepayMoney;
    }

    public void setPrepayMoney(String prepayMoney) {
        this.prepayMoney = prepayMoney;
    }

    public List<RoomChargeModel> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<RoomChargeModel> priceList) {
        this.priceList = priceList;
    }

    public ViewControlModel getRequire() {
        return require;
    }

    /**
     * A null value is accepted and is written and read back as null.
     */
    public void setRequire(ViewControlModel require) {
        this.require = require;
    }

    public String getReserveDays() {
        return reserveDays;
    }

    public void setReserveDays(String reserveDays) {
        this.reserveDays = reserveDays;
    }

    public String getReserveRemark() {
        return reserveRemark;
    }

    public void setReserveRemark(String reserveRemark) {
        this.reserveRemark = reserveRemark;
    }

    public String getKindlyReminder2() {
        return kindlyReminder2;
    }

    public void setKindlyReminder2(String kindlyReminder2) {
        this.kindlyReminder2 = kindlyReminder2;
    }

    public String getResidueDesposit() {
        return residueDesposit;
    }

    public void setResidueDesposit(String residueDesposit) {
        this.residueDesposit = residueDesposit;
    }

    public String getReturnAmount() {
        return returnAmount;
    }

    public void setReturnAmount(String returnAmount) {
        this.returnAmount = returnAmount;
    }

    public String getReturnAmountString() {
        return returnAmountString;
    }

    public void setReturnAmountString(String returnAmountString) {
        this.returnAmountString = returnAmountString;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(String roomNum) {
        this.roomNum = roomNum;
    }

    public String getShapeId() {
        return shapeId;
    }

    public void setShapeId(String shapeId) {
        this.shapeId = shapeId;
    }

    public String getShapeName() {
        return shapeName;
    }

    public void setShapeName(String shapeName) {
        this.shapeName = shapeName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTimeStr() {
        return startTimeStr;
    }

    public void setStartTimeStr(String startTimeStr) {
        this.startTimeStr = startTimeStr;
    }

    public String getKindlyReminder() {
        return kindlyReminder;
    }

    public void setKindlyReminder(String kindlyReminder) {
        this.kindlyReminder = kindlyReminder;
    }

    public String getHotelMobile() {
        return hotelMobile;
    }

    public void setHotelMobile(String hotelMobile) {
        this.hotelMobile = hotelMobile;
    }

    public String getTotalDayPrice() {
        return totalDayPrice;
    }

    public void setTotalDayPrice(String totalDayPrice) {
        this.totalDayPrice = totalDayPrice;
    }

    /**
     * Returns the raw string; no boolean form of this value exists in the class.
     */
    public String getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(String isUpdate) {
        this.isUpdate = isUpdate;
    }

    public String getInitPrice() {
        return initPrice;
    }

    public void setInitPrice(String initPrice) {
        this.initPrice = initPrice;
    }

    public String getUpdatePriceRemark() {
        return updatePriceRemark;
    }

    public void setUpdatePriceRemark(String updatePriceRemark) {
        this.updatePriceRemark = updatePriceRemark;
    }

    public String getTotalDesposit() {
        return totalDesposit;
    }

    public void setTotalDesposit(String totalDesposit) {
        this.totalDesposit = totalDesposit;
    }

    public String getTotalOtherFee() {
        return totalOtherFee;
    }

    public void setTotalOtherFee(String totalOtherFee) {
        this.totalOtherFee = totalOtherFee;
    }

    public String getTotalPay() {
        return totalPay;
    }

    public void setTotalPay(String totalPay) {
        this.totalPay = totalPay;
    }

    public String getTotalRoomPrice() {
        return totalRoomPrice;
    }

    public void setTotalRoomPrice(String totalRoomPrice) {
        this.totalRoomPrice = totalRoomPrice;
    }

    /**
     * Returned as stored text; nothing here counts it down or refreshes it, so it reflects only
     * the value last set or read.
     */
    public String getPayRemainingTime() {
        return payRemainingTime;
    }

    public void setPayRemainingTime(String payRemainingTime) {
        this.payRemainingTime = payRemainingTime;
    }

    public String getRoomPriceString() {
        return roomPriceString;
    }

    public void setRoomPriceString(String roomPriceString) {
        this.roomPriceString = roomPriceString;
    }

    public String getTotalPriceDes() {
        return totalPriceDes;
    }

    public void setTotalPriceDes(String totalPriceDes) {
        this.totalPriceDes = totalPriceDes;
    }

    public String getTotalDayPriceDes() {
        return totalDayPriceDes;
    }

    public void setTotalDayPriceDes(String totalDayPriceDes) {
        this.totalDayPriceDes = totalDayPriceDes;
    }

    public String getInitPriceDes() {
        return initPriceDes;
    }

    public void setInitPriceDes(String initPriceDes) {
        this.initPriceDes = initPriceDes;
    }

    public String getCheckInDetails() {
        return checkInDetails;
    }

    public void setCheckInDetails(String checkInDetails) {
        this.checkInDetails = checkInDetails;
    }

    public String getReturnAmountDes() {
        return returnAmountDes;
    }

    public void setReturnAmountDes(String returnAmountDes) {
        this.returnAmountDes = returnAmountDes;
    }

    public String getHotelAddress() {
        return hotelAddress;
    }

    public void setHotelAddress(String hotelAddress) {
        this.hotelAddress = hotelAddress;
    }

    /**
     * Returns the nested object itself, so changes made through it alter this model.
     */
    public ViewControlModel getView() {
        return view;
    }

    /**
     * A null view is allowed and survives writeParcelable and readParcelable as null.
     */
    public void setView(ViewControlModel view) {
        this.view = view;
    }

    /**
     * Zero marks no special objects, such as file descriptors, in the flattened form.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flattens every field in one fixed sequence that the Parcel constructor replays. Adding,
     * removing or reordering a write without the same change to the reader shifts every later read
     * onto the wrong data, so values come back garbled or the read fails. Example: inserting one
     * writeString before createTime alone would make createTime read the new value, and each later
     * field would take its neighbour's value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString returns null for it, so unset strings
        // round-trip unchanged.
        dest.writeString(this.breakFastType);
        dest.writeString(this.breakfastMoney);
        dest.writeString(this.channelId);
        dest.writeString(this.cancelPrompt);
        // writeTypedList writes the size and then each element through that element's own
        // writeToParcel. A null list is recorded as such, so createTypedArrayList returns null
        // rather than an empty list.
        dest.writeTypedList(this.checkCustomerList);
        dest.writeTypedList(this.checkOtherFeeList);
        dest.writeString(this.createTime);
        dest.writeString(this.customerId);
        dest.writeString(this.endTime);
        dest.writeString(this.deposit);
        dest.writeString(this.endTimeStr);
        // writeParcelable records the object's class name before its data and passes flags on to
        // it; the reader needs a class loader to resolve that name.
        dest.writeParcelable(this.handler, flags);
        dest.writeString(this.hotelId);
        dest.writeString(this.hotelName);
        dest.writeString(this.lastReserveDayStr);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeTypedList(this.oneDayPriceList);
        dest.writeString(this.orderId);
        dest.writeString(this.orderNumber);
        dest.writeTypedList(this.orderRemarkList);
        dest.writeString(this.orderStatus);
        dest.writeString(this.orderstatusString);
        dest.writeString(this.otherPrice);
        dest.writeString(this.payMoney);
        dest.writeString(this.prepayMoney);
        dest.writeTypedList(this.priceList);
        // Written between priceList and reserveDays, so the reader must take it at exactly that
        // point.
        dest.writeParcelable(this.require, flags);
        dest.writeString(this.reserveDays);
        dest.writeString(this.reserveRemark);
        dest.writeString(this.kindlyReminder2);
        dest.writeString(this.residueDesposit);
        dest.writeString(this.returnAmount);
        dest.writeString(this.returnAmountString);
        dest.writeString(this.updateTime);
        dest.writeString(this.roomId);
        dest.writeString(this.roomNum);
        dest.writeString(this.shapeId);
        dest.writeString(this.shapeName);
        dest.writeString(this.startTime);
        dest.writeString(this.startTimeStr);
        dest.writeString(this.kindlyReminder);
        dest.writeString(this.hotelMobile);
        dest.writeString(this.totalDayPrice);
        dest.writeString(this.isUpdate);
        dest.writeString(this.initPrice);
        dest.writeString(this.updatePriceRemark);
        dest.writeString(this.totalDesposit);
        dest.writeString(this.totalOtherFee);
        dest.writeString(this.totalPay);
        dest.writeString(this.totalRoomPrice);
        dest.writeString(this.payRemainingTime);
        dest.writeString(this.roomPriceString);
        dest.writeString(this.totalPriceDes);
        dest.writeString(this.totalDayPriceDes);
        dest.writeString(this.initPriceDes);
        dest.writeString(this.checkInDetails);
        dest.writeString(this.returnAmountDes);
        dest.writeString(this.hotelAddress);
        // view is the last item written, matching the final read in the Parcel constructor.
        dest.writeParcelable(this.view, flags);
    }

    /**
     * Rebuilds a model by reading the fields in the exact order writeToParcel wrote them. It
     * assumes the Parcel is positioned at the start of data written by that method, and it is
     * reached through CREATOR.
     */
    protected OrderDetailsModel(Parcel in) {
        this.breakFastType = in.readString();
        this.breakfastMoney = in.readString();
        this.channelId = in.readString();
        this.cancelPrompt = in.readString();
        // createTypedArrayList builds each element through the element type's CREATOR, so that
        // type's reader must match its own writer.
        this.checkCustomerList = in.createTypedArrayList(CheckCustomerModel.CREATOR);
        this.checkOtherFeeList = in.createTypedArrayList(CheckOtherFeeModel.CREATOR);
        this.createTime = in.readString();
        this.customerId = in.readString();
        this.endTime = in.readString();
        this.deposit = in.readString();
        this.endTimeStr = in.readString();
        // The class loader of HandlerViewModel resolves the class name stored by writeParcelable;
        // a null that was written comes back as null.
        this.handler = in.readParcelable(HandlerViewModel.class.getClassLoader());
        this.hotelId = in.readString();
        this.hotelName = in.readString();
        this.lastReserveDayStr = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.oneDayPriceList = in.createTypedArrayList(OneDayPriceModel.CREATOR);
        this.orderId = in.readString();
        this.orderNumber = in.readString();
        // Always yields an ArrayList or null, even though the field is declared as List.
        this.orderRemarkList = in.createTypedArrayList(OrderMessagesModel.CREATOR);
        this.orderStatus = in.readString();
        this.orderstatusString = in.readString();
        this.otherPrice = in.readString();
        this.payMoney = in.readString();
        this.prepayMoney = in.readString();
        this.priceList = in.createTypedArrayList(RoomChargeModel.CREATOR);
        // require and view both resolve through ViewControlModel's class loader and are read at
        // separate positions.
        this.require = in.readParcelable(ViewControlModel.class.getClassLoader());
        this.reserveDays = in.readString();
        this.reserveRemark = in.readString();
        this.kindlyReminder2 = in.readString();
        this.residueDesposit = in.readString();
        this.returnAmount = in.readString();
        this.returnAmountString = in.readString();
        this.updateTime = in.readString();
        this.roomId = in.readString();
        this.roomNum = in.readString();
        this.shapeId = in.readString();
        this.shapeName = in.readString();
        this.startTime = in.readString();
        this.startTimeStr = in.readString();
        this.kindlyReminder = in.readString();
        this.hotelMobile = in.readString();
        this.totalDayPrice = in.readString();
        this.isUpdate = in.readString();
        this.initPrice = in.readString();
        this.updatePriceRemark = in.readString();
        this.totalDesposit  = in.readString();
        this.totalOtherFee = in.readString();
        this.totalPay = in.readString();
        this.totalRoomPrice = in.readString();
        this.payRemainingTime = in.readString();
        this.roomPriceString = in.readString();
        this.totalPriceDes = in.readString();
        this.totalDayPriceDes = in.readString();
        this.initPriceDes = in.readString();
        this.checkInDetails = in.readString();
        this.returnAmountDes = in.readString();
        this.hotelAddress = in.readString();
        // Last read. If writeToParcel gains a field after view, the matching read belongs after
        // this line.
        this.view = in.readParcelable(ViewControlModel.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to rebuild instances from Intents, Bundles and
     * typed lists; it delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<OrderDetailsModel> CREATOR = new Parcelable.Creator<OrderDetailsModel>() {
        @Override
        public OrderDetailsModel createFromParcel(Parcel source) {
            return new OrderDetailsModel(source);
        }

        @Override
        public OrderDetailsModel[] newArray(int size) {
            return new OrderDetailsModel[size];
        }
    };
}
