/*
 * Holds one block of a stamp's content as plain mutable fields: a text body, an HTML body, or an
 * image with its paths, size, coordinates and place names, plus ordering, timing and a selection
 * flag. Callers fill it through setters and read it through getters, and none of them validates or
 * converts anything. To pass it between Android components it implements Parcelable: writeToParcel
 * writes every field in one fixed sequence, the Parcel constructor reads them back in that same
 * sequence, and CREATOR is the hook the framework calls to rebuild single instances and arrays.
 */
package com.hotel.ddms.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @desc 邮票的区域
 */

public class StampBlockModel implements Parcelable{
    private String blockId;
    private String id; //描述 关联主键
    private String blockType; //类型(空:文本,1:图片,4:html
    private String blockText; //文本内容
    /**
     * Stored as a raw string with no parsing, so whatever format the caller supplies comes back
     * unchanged, and null stays null after a parcel round trip.
     */
    private String createTime;

    private String blockImageAddress;   //照片拍的地址
    private  String blockImageCity;  //该图片所在city
    private  String blockImageCityCode;
    private  String blockImageProvince;
    private  String blockImageProvinceCode;
    private  String blockImageArea;
    private  String blockImageAreaCode;
    /**
     * Width, height, latitude and longitude are all kept as strings, so any caller that needs
     * numbers must parse them itself and handle null or non-numeric text.
     */
    private String blockImageHeight;   //高度
    private String blockImageLat;   //地址坐标lat
    private String blockImageLng;   //地址坐标lng
    private String blockImagePath;   //图片地址,小地址
    private String blockImagePathFull;   //图片地址,大地址
    private String blockImageTime;  //图片时间
    private String blockImageWidth;   //宽度
    private String htmlContent;  //html内容


    private String tourismStrategyImageLkId; //关键id
    /**
     * A primitive, so it is 0 until setType is called and, unlike the string fields, can never be
     * null.
     */
    private int type; //类型1:照片，2:文字
    private String sort; //顺序号
    private String arrivalTime; //到达时间 （遵循年月日）格式:yyyy-MM-dd HH:mm:ss


    /**
     * Not tied to any other field here; it travels through the parcel as one byte, so a selection
     * survives being passed to another component.
     */
    private boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBlockImageArea() {
        return blockImageArea;
    }

    public void setBlockImageArea(String blockImageArea) {
        this.blockImageArea = blockImageArea;
    }

    public String getBlockImageAreaCode() {
        return blockImageAreaCode;
    }

    public void setBlockImageAreaCode(String blockImageAreaCode) {
        this.blockImageAreaCode = blockImageAreaCode;
    }

    public String getBlockImageCity() {
        return blockImageCity;
    }

    public void setBlockImageCity(String blockImageCity) {
        this.blockImageCity = blockImageCity;
    }

    public String getBlockImageCityCode() {
        return blockImageCityCode;
    }

    public void setBlockImageCityCode(String blockImageCityCode) {
        this.blockImageCityCode = blockImageCityCode;
    }

    public String getBlockImageProvince() {
        return blockImageProvince;
    }

    public void setBlockImageProvince(String blockImageProvince) {
        this.blockImageProvince = blockImageProvince;
    }

    public String getBlockImageProvinceCode() {
        return blockImageProvinceCode;
    }

    public void setBlockImageProvinceCode(String blockImageProvinceCode) {
        this.blockImageProvinceCode = blockImageProvinceCode;
    }

    public String getTourismStrategyImageLkId() {
        return tourismStrategyImageLkId;
    }

    public void setTourismStrategyImageLkId(String tourismStrategyImageLkId) {
        this.tourismStrategyImageLkId = tourismStrategyImageLkId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getBlockId() {
        return blockId;
    }

    public void setBlockId(String blockId) {
        this.blockId = blockId;
    }

    public void setBlockImagePathFull(String blockImagePathFull) {
        this.blockImagePathFull = blockImagePathFull;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBlockType() {
        return blockType;
    }

    public void setBlockType(String blockType) {
        this.blockType = blockType;
    }

    public String getBlockImagePath() {
        return blockImagePath;
    }

    public String getBlockImagePathFull() {
        return blockImagePathFull;
    }

    public void setBlockImagePath(String blockImagePath) {
        this.blockImagePath = blockImagePath;
    }

    public String getBlockImageAddress() {
        return blockImageAddress;
    }

    public void setBlockImageAddress(String blockImageAddress) {
        this.blockImageAddress = blockImageAddress;
    }

    public String getBlockImageTime() {
        return blockImageTime;
    }

    public void setBlockImageTime(String blockImageTime) {
        this.blockImageTime = blockImageTime;
    }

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

    public String getBlockImageLat() {
        return blockImageLat;
    }

    public void setBlockImageLat(String blockImageLat) {
        this.blockImageLat = blockImageLat;
    }

    public String getBlockImageLng() {
        return blockImageLng;
    }

    public void setBlockImageLng(String blockImageLng) {
        this.blockImageLng = blockImageLng;
    }

    public String getBlockImageWidth() {
        return blockImageWidth;
    }

    public void setBlockImageWidth(String blockImageWidth) {
        this.blockImageWidth = blockImageWidth;
    }

    public String getBlockImageHeight() {
        return blockImageHeight;
    }

    public void setBlockImageHeight(String blockImageHeight) {
        this.blockImageHeight = blockImageHeight;
    }

    @Override
    public int describeContents() {
        // Zero tells the framework the parcel holds no file descriptors or other special objects,
        // which fits because every field is a string, an int or a boolean.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format and differs from the field declaration order; the
        // Parcel constructor must read in exactly this sequence, so a new field has to be added at
        // the same position in both places or every later field lands in the wrong slot.
        dest.writeString(this.blockId);
        dest.writeString(this.blockImageAddress);
        dest.writeString(this.blockImageArea);
        dest.writeString(this.blockImageAreaCode);
        dest.writeString(this.blockImageCity);
        dest.writeString(this.blockImageCityCode);
        dest.writeString(this.blockImageProvince);
        dest.writeString(this.blockImageProvinceCode);
        dest.writeString(this.blockImageHeight);
        dest.writeString(this.blockImageLat);
        dest.writeString(this.blockImageLng);
        dest.writeString(this.blockImagePath);
        dest.writeString(this.blockImagePathFull);
        dest.writeString(this.blockImageTime);
        dest.writeString(this.blockImageWidth);
        dest.writeString(this.blockText);
        dest.writeString(this.htmlContent);
        dest.writeString(this.blockType);
        dest.writeString(this.createTime);
        // The flag is encoded as byte 1 for true and 0 for false, matching the readByte check in
        // the Parcel constructor.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeString(this.id);
        dest.writeString(this.arrivalTime);
        dest.writeString(this.sort);
        // type is the only int in the sequence, so the reader must call readInt at this same
        // position rather than readString.
        dest.writeInt(this.type);
        dest.writeString(this.tourismStrategyImageLkId);
    }

    /**
     * Leaves every string null, type 0 and isSelected false, so a fresh instance is filled only
     * through the setters.
     */
    public StampBlockModel() {
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; reading out of order would assign
     * values to the wrong fields. Strings that were null when written come back as null.
     */
    protected StampBlockModel(Parcel in) {
        this.blockId = in.readString();
        this.blockImageAddress = in.readString();
        this.blockImageArea = in.readString();
        this.blockImageAreaCode = in.readString();
        this.blockImageCity = in.readString();
        this.blockImageCityCode = in.readString();
        this.blockImageProvince = in.readString();
        this.blockImageProvinceCode = in.readString();
        this.blockImageHeight = in.readString();
        this.blockImageLat = in.readString();
        this.blockImageLng = in.readString();
        this.blockImagePath = in.readString();
        this.blockImagePathFull = in.readString();
        this.blockImageTime = in.readString();
        this.blockImageWidth = in.readString();
        this.blockText = in.readString();
        this.htmlContent = in.readString();
        this.blockType = in.readString();
        this.createTime = in.readString();
        // Any non-zero byte counts as true, so the 1 written for a selected block reads back as
        // true and the 0 for an unselected one reads back as false.
        this.isSelected = in.readByte() != 0;
        this.id = in.readString();
        this.arrivalTime = in.readString();
        this.sort = in.readString();
        this.type = in.readInt();
        this.tourismStrategyImageLkId = in.readString();
    }

    /**
     * Android finds this public static field by name when unparceling, so it must keep the name
     * CREATOR; createFromParcel simply delegates to the Parcel constructor above.
     */
    public static final Parcelable.Creator<StampBlockModel> CREATOR = new Parcelable.Creator<StampBlockModel>() {
        @Override
        public StampBlockModel createFromParcel(Parcel source) {
            return new StampBlockModel(source);
        }

        @Override
        public StampBlockModel[] newArray(int size) {
            // Only allocates the array; every slot starts as null.
            return new StampBlockModel[size];
        }
    };
}
