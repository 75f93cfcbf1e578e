/*
 * Holds one product's listing data, with its hotel, delivery, appointment and image details, and
 * lets the object travel between Android components as a Parcelable. writeToParcel writes each of
 * the fields in one fixed sequence. The protected Parcel constructor, reached through CREATOR,
 * reads them back in that same sequence, so the two must be edited together. Prices, stock and the
 * yes/no fields other than isSelected are kept as strings, so any parsing or arithmetic falls to
 * the caller. Getters and setters hand out and store references as they are, lists included.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProductInfoModel implements Parcelable {
    /**
     * Declared first but written and read last in the parcel. Only the parcel position matters for
     * the round trip, so moving this declaration is harmless, while moving its write or its read
     * alone is not.
     */
    private String hotelId; // 酒店id
    /**
     * Held as a string. The codes in the note are neither checked nor converted here, so any value
     * set is stored and parcelled unchanged.
     */
    private String active;// 1激活2禁用3删除
    private String actualPrice;// 实际价格
    /**
     * Parcelled on its own, right after actualPrice. Setting either one leaves the other
     * untouched, so the two can disagree if only one is set.
     */
    private String actualPriceDes;// 实际价格
    private String productId;// 商品id
    private String productLink;// 商品链接
    private String productName;// 商品名字
    private String stockNum;// 商品数量
    /**
     * The one boolean field. It crosses the parcel as a single byte and starts false after the
     * no-argument constructor.
     */
    private boolean isSelected;// 是否选中

    /**
     * The appointment times are parcelled end first, then start, and the reader follows the same
     * end-then-start order.
     */
    private String appointEndTime;// 预约 下单
    private String appointStartTime;// 预约 下单


    /**
     * Nested Parcelable written with writeParcelable, which stores its class name. Reading
     * resolves that name through the ShippingAddressModel class loader, and a null value comes
     * back as null.
     */
    private ShippingAddressModel defaultCustomerConsignee;// 默认收货地址
    /**
     * Parcelled as a typed list that stores no class names, so reading depends on
     * DeliveryTypeOptions.CREATOR. A null list is written as length -1 and read back as null,
     * while an empty list comes back empty.
     */
    private List<DeliveryTypeOptions> deliveryTypeOptions;
    private String description;
    private String details;// 商品详情
    private String hotelLogo;// 商家logo 图片地址
    private String hotelMobile;//商家电话
    /**
     * Kept beside the single hotelMobile string and parcelled separately as a string list. Nothing
     * here keeps the two in agreement.
     */
    private List<String> hotelMobileArr;//商家电话
    private String hotelName;//商家名字
    private String id;
    private List<String> imageUrlArr;//  商品图片 ，列表
    private String isFreeDelivery;//是否包邮
    private String isSupportOnlineAppoint;//是否在线预约
    private String name;
    private String postage;
    private String postageDes;
    private String shopId;
    private String arrivalTimeStr;// 商品预计到达时间
    private String submitOrderServiceTips;
    private String typeId;// 商品类型

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getActive() {
        return active;
    }

    public void setActive(String active) {
        this.active = active;
    }

    public String getActualPrice() {
        return actualPrice;
    }

    public void setActualPrice(String actualPrice) {
        this.actualPrice = actualPrice;
    }

    public String getActualPriceDes() {
        return actualPriceDes;
    }

    public void setActualPriceDes(String actualPriceDes) {
        this.actualPriceDes = actualPriceDes;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductLink() {
        return productLink;
    }

    public void setProductLink(String productLink) {
        this.productLink = productLink;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getStockNum() {
        return stockNum;
    }

    public void setStockNum(String stockNum) {
        this.stockNum = stockNum;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getAppointEndTime() {
        return appointEndTime;
    }

    public void setAppointEndTime(String appointEndTime) {
        this.appointEndTime = appointEndTime;
    }

    public String getAppointStartTime() {
        return appointStartTime;
    }

    public void setAppointStartTime(String appointStartTime) {
        this.appointStartTime = appointStartTime;
    }

    public ShippingAddressModel getDefaultCustomerConsignee() {
        return defaultCustomerConsignee;
    }

    public void setDefaultCustomerConsignee(ShippingAddressModel defaultCustomerConsignee) {
        this.defaultCustomerConsignee = defaultCustomerConsignee;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it alter this
     * model and what it later parcels. The other list getters and setters share references the
     * same way.
     */
    public List<DeliveryTypeOptions> getDeliveryTypeOptions() {
        return deliveryTypeOptions;
    }

    public void setDeliveryTypeOptions(List<DeliveryTypeOptions> deliveryTypeOptions) {
        this.deliveryTypeOptions = deliveryTypeOptions;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getHotelLogo() {
        return hotelLogo;
    }

    public void setHotelLogo(String hotelLogo) {
        this.hotelLogo = hotelLogo;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getImageUrlArr() {
        return imageUrlArr;
    }

    public void setImageUrlArr(List<String> imageUrlArr) {
        this.imageUrlArr = imageUrlArr;
    }

    public String getIsFreeDelivery() {
        return isFreeDelivery;
    }

    public void setIsFreeDelivery(String isFreeDelivery) {
        this.isFreeDelivery = isFreeDelivery;
    }

    public String getIsSupportOnlineAppoint() {
        return isSupportOnlineAppoint;
    }

    public void setIsSupportOnlineAppoint(String isSupportOnlineAppoint) {
        this.isSupportOnlineAppoint = isSupportOnlineAppoint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getArrivalTimeStr() {
        return arrivalTimeStr;
    }

    public void setArrivalTimeStr(String arrivalTimeStr) {
        this.arrivalTimeStr = arrivalTimeStr;
    }

    public String getSubmitOrderServiceTips() {
        return submitOrderServiceTips;
    }

    public void setSubmitOrderServiceTips(String submitOrderServiceTips) {
        this.submitOrderServiceTips = submitOrderServiceTips;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    /**
     * Leaves every reference field null and isSelected false, so the setters must fill the object
     * field by field.
     */
    public ProductInfoModel() {
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence is the whole wire format. No field names are stored, and the Parcel
        // constructor reads by position. A write added, dropped or swapped here without the same
        // change there shifts every later value into the wrong field.
        dest.writeString(this.active);
        dest.writeString(this.actualPrice);
        dest.writeString(this.actualPriceDes);
        dest.writeString(this.productId);
        dest.writeString(this.productLink);
        dest.writeString(this.productName);
        dest.writeString(this.stockNum);
        // true becomes 1 and false becomes 0, and the reader treats any non-zero byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.appointEndTime);
        dest.writeString(this.appointStartTime);
        // Passes flags through, so the nested address is written with the same context as this
        // object.
        dest.writeParcelable(this.defaultCustomerConsignee, flags);
        dest.writeTypedList(this.deliveryTypeOptions);
        dest.writeString(this.description);
        dest.writeString(this.details);
        dest.writeString(this.hotelLogo);
        dest.writeString(this.hotelMobile);
        dest.writeStringList(this.hotelMobileArr);
        dest.writeString(this.hotelName);
        dest.writeString(this.id);
        dest.writeStringList(this.imageUrlArr);
        dest.writeString(this.isFreeDelivery);
        dest.writeString(this.isSupportOnlineAppoint);
        dest.writeString(this.name);
        dest.writeString(this.postage);
        dest.writeString(this.postageDes);
        dest.writeString(this.shopId);
        dest.writeString(this.arrivalTimeStr);
        dest.writeString(this.submitOrderServiceTips);
        dest.writeString(this.typeId);
        // Last write, matching the last read in the Parcel constructor. New fields must go at the
        // same position in both places.
        dest.writeString(this.hotelId);
    }

    /**
     * Rebuilds the object by reading the fields back in the exact order writeToParcel wrote them.
     * CREATOR calls it when a parcel is unpacked.
     */
    protected ProductInfoModel(Parcel in) {
        this.active = in.readString();
        this.actualPrice = in.readString();
        this.actualPriceDes = in.readString();
        this.productId = in.readString();
        this.productLink = in.readString();
        this.productName = in.readString();
        this.stockNum = in.readString();
        this.isSelected = in.readByte() != 0;
        this.appointEndTime = in.readString();
        this.appointStartTime = in.readString();
        this.defaultCustomerConsignee = in.readParcelable(ShippingAddressModel.class.getClassLoader());
        // Builds a new ArrayList with DeliveryTypeOptions.CREATOR for each element, or returns
        // null when a null list was written.
        this.deliveryTypeOptions = in.createTypedArrayList(DeliveryTypeOptions.CREATOR);
        this.description = in.readString();
        this.details = in.readString();
        this.hotelLogo = in.readString();
        this.hotelMobile = in.readString();
        this.hotelMobileArr = in.createStringArrayList();
        this.hotelName = in.readString();
        this.id = in.readString();
        this.imageUrlArr = in.createStringArrayList();
        this.isFreeDelivery = in.readString();
        this.isSupportOnlineAppoint = in.readString();
        this.name = in.readString();
        this.postage = in.readString();
        this.postageDes = in.readString();
        this.shopId = in.readString();
        this.arrivalTimeStr = in.readString();
        this.submitOrderServiceTips = in.readString();
        this.typeId = in.readString();
        this.hotelId = in.readString();
    }

    /**
     * Required by the Parcelable contract. createFromParcel delegates to the Parcel constructor,
     * and newArray returns an array of the given size whose slots are all null.
     */
    public static final Parcelable.Creator<ProductInfoModel> CREATOR = new Parcelable.Creator<ProductInfoModel>() {
        @Override
        public ProductInfoModel createFromParcel(Parcel source) {
            return new ProductInfoModel(source);
        }

        @Override
        public ProductInfoModel[] newArray(int size) {
            return new ProductInfoModel[size];
        }
    };
}
