package com.hotel.moudle.map.utils;

/**
 * 地图模块常量定义
 */

public class MapModuleConstantsUtils {

    /** 缓存历史地址信息列表 */
    public static final String CACHE_HISTORY_ADDRESS_LIST = "cache_history_address_list";

    /** 首地址城市 */
    public static final String HOME_CITY = "home_city";
    /** 首地址省份 */
    public static final String HOME_PROVINCE = "home_province";
    /** 首地址国家 */
    public static final String HOME_COUNTRY = "home_country";
    /** 首地址 */
    public static final String HOME_ADDRESS = "home_address";
    /** 首地址纬度 */
    public static final String HOME_LAT = "home_lat";
    /** 首地址经度 */
    public static final String HOME_LNG = "home_lng";

}
