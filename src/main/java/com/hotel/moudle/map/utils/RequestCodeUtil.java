/*
 * Request codes for address-picking screens, offset from one base value.
 */
package com.hotel.moudle.map.utils;

public class RequestCodeUtil {

	/**
	 * The codes derived below are 1007, 1008 and 1009.
	 */
	public static final int BASE_CODE = 1000;

	/** 个人名片设置地址 */
	public static final int CARD_PERSONAL_SETTING_ADDRESS_RC = BASE_CODE + 7;

	/** 公司名片设置地址 */
	public static final int CARD_COMPANY_SETTING_ADDRESS_RC = BASE_CODE + 8;

	/** 图章地图选择地址 */
	public static final int STAMP_MAP_ADDRESS_SELECT_ADDRESS_RC = BASE_CODE + 9;

}
