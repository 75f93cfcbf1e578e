/*
 * Defines integer request codes, each built as BASE_CODE plus a small offset, giving values from
 * 1001 to 1037 that let returned results be told apart by code.
 */
package com.hotel.ddms.utils;

/**
 * The fields are compile-time constants, so Java copies their numbers into any class that uses
 * them. After changing one, those classes must be recompiled.
 */
public class RequestCodeUtil {

    /**
     * Changing BASE_CODE shifts every code together and keeps their spacing; each code equals 1000
     * plus its offset.
     */
    public static final int BASE_CODE = 1000;
    /**
     * Codes start at 1001, so none is zero or negative.
     */
    public static final int STAMP_SELECT_MODEL_RC = BASE_CODE + 1;
    public static final int STAMP_EDIT_RC = BASE_CODE + 2;
    public static final int STAMP_EDIT_CAMERA_RC = BASE_CODE + 3;
    public static final int MINE_UPDATE_HEAD_IMG_RC = BASE_CODE + 4;
    public static final int NICK_NAME_AND_SEX_ACTIVITY_IMG_RC = BASE_CODE + 5;
    public static final int STAMP_UPDATE_OR_ADD_TEXT_RC = BASE_CODE + 6;
    public static final int COUPON_ADD_PIC = BASE_CODE + 7;
    public static final int CARD_PERSONAL_SETTING_ADDRESS_RC = BASE_CODE + 8;
    public static final int CARD_COMPANY_SETTING_ADDRESS_RC = BASE_CODE + 9;
    public static final int STAMP_MAP_ADDRESS_SELECT_ADDRESS_RC = BASE_CODE + 10;
    public static final int STAMP_LOGIN_RC = BASE_CODE + 11;
    public static final int ADDRESS_SCREEN_ADAPTER_LOGIN_RC = BASE_CODE + 12;
    public static final int TRAVEL_GUIDE_LIST_RC = BASE_CODE + 13;
    public static final int FAVORITE_IMAGE_TYPE_RC = BASE_CODE + 14;
    public static final int MY_SEND_STAMPS_ACTIVITY_RC = BASE_CODE + 15;
    public static final int ORDER_MANAGEMENT_ACTIVITY_RC = BASE_CODE + 16;
    public static final int WE_CHAT_BIND_RC = BASE_CODE + 17;
    public static final int PERSONAL_INFO_RC = BASE_CODE + 18;
    public static final int SHARE_RC = BASE_CODE + 19;
    public static final int CARD_RC = BASE_CODE + 20;
    public static final int SELECT_STAMP_OR_TRAVEL_GUIDE_RC = BASE_CODE + 21;
    public static final int STAMP_EDIT_PUBLICC_OR_PREVIEW_RC = BASE_CODE + 22;
    public static final int STAMP_ADAPTER_SELECT_CARD_RC = BASE_CODE + 23;
    public static final int STAMP_ADAPTER_SHAPE_INFO_CARD_RC = BASE_CODE + 24;
    public static final int STAMP_ADAPTER_COUPON_CARD_RC = BASE_CODE + 25;
    public static final int STAMP_PREVIEW_FAVORITE_RC = BASE_CODE + 26;
    public static final int STAMP_PREVIEW_RESERVE_RC = BASE_CODE + 27;
    public static final int STAMP_PREVIEW_COMMENT_RC = BASE_CODE + 28;
    public static final int SETTING_RC = BASE_CODE + 28;
    public static final int MANAGE_SHIPPING_ADDRESS_RC = BASE_CODE + 29;
    public static final int PRODUCT_ORDER_MANAGEMENT_RC = BASE_CODE + 30;
    public static final int PRODUCT_BUY_RC = BASE_CODE + 31;
    public static final int SELECT_DATA_PICK_WHEEL_RC = BASE_CODE + 32;
    public static final int PRODUCT_DETAIL_RC = BASE_CODE + 33;
    public static final int APPRECIATION_RC = BASE_CODE + 34;
    public static final int COMMENT_RC = BASE_CODE + 35;
    public static final int COUPON_RC = BASE_CODE + 36;
    /**
     * The highest offset is 37, giving 1037. Every value fits in 16 bits, which Android's fragment
     * result handling requires of request codes.
     */
    public static final int ROOM_ORDER_RC = BASE_CODE + 37;
}
