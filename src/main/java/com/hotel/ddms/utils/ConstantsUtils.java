/*
 * Collects shared constants: key strings for stored settings and cached data, broadcast action
 * names, fixed web page addresses, share platform names and one numeric limit. ACCESS_TOKEN is a
 * key into PreferencesUtils. Four getters add the stored token value to a prefix, so cards,
 * products, coupons and shapes are cached under a separate key for each token. Stored data is
 * found by the string value, not the field name. Renaming a field is harmless, but editing a value
 * leaves anything saved under the old string out of reach.
 */
package com.hotel.ddms.utils;

import com.huaerlala.cu.utils.PreferencesUtils;
import com.huaerlala.cu.utils.Utils;

/**
 * 常量类
 */

public class ConstantsUtils {

    /**是否是品牌方**/
    public final static String ACCESS_IS_MASTER = "access_is_master";

    /**是否是酒店**/
    public final static String ACCESS_IS_HOTEL = "access_is_hotel";

    /**是否包含商品**/
    public final static String CACHE_IS_SERVICE_GOODS = "cache_is_service_goods";

    /**融云TOKEN**/
    public final static String RONGIM_TOKEN = "rongim_token";

    /**是否是属于第三方卡**/
    public final static String CARD_IS_HAS = "card_is_has";

    /**token值**/
    public final static String ACCESS_TOKEN = "access_token";

    /**是否是BD**/
    public final static String ACCESS_IS_BD = "access_is_bd";

    /**是否绑定手机号**/
    public final static String IS_BIND_MOBILE_PHONE = "is_bind_mobile_phone";

    /**手机号**/
    public final static String MOBILE_PHONE_NUM = "mobile_phone_num";

    /**当前账号是否是公司名片被选账号**/
    public final static String CARD_CONPANY_IS_SELECT = "card_conpany_is_select";

    /**当前账号是否是个人名片被选账号**/
    public final static String CARD_PERSONAL_IS_SELECT = "card_personal_is_select";

    /**是否是第一次登录**/
    public final static String FIRST_ACTIVITY = "first_activity";

    /**用户账号**/
    public final static String LOGIN_WORD = "login_word";

    /**用户密码**/
    public final static String LOGIN_PASS = "login_pass";

    /**用户id**/
    public final static String U_ID = "u_id";

    /**公司微公众号**/
    public final static String WECHAT_PUBLIC_NUMBER = "weChat_public_number";

    /**Cache card + token**/
    public static String getCacheCardKey() {
        // Reads the token on every call through Utils.getContext(), so the key changes as soon as
        // a different token is saved. For token abc the key is cache_cardabc.
        return "cache_card" + PreferencesUtils.getString(Utils.getContext(),ACCESS_TOKEN,"");
    }

    /**街头章**/
    public final static String CACHE_STAMP = "ceche_stamp";

    /**我的街头章**/
    public final static String CACHE_STAMP_MY_DATA = "ceche_stamp_my_data";

    /**最大值**/
    public final static int CACHE_STAMP_MAX_PRODUCT_INFO_NUM = 100;

    /**模板**/
    public final static String CACHE_TEMPLATE = "cache_template";

    /**城市**/
    public final static String CITY_LIST = "city_list";

    /**我的城市**/
    public final static String MY_CITY_LIST = "my_city_list";

    //街头章发布与编辑页 相关模式 -------------------------------------------------------------------
    //添加模式
    public final static String STAMP_EDIT_ADD_MODE = "stamp_edit_add_mode";

    //修改模式
    public final static String STAMP_EDIT_CHANGE_MODE = "stamp_edit_change_mode";

    //删除模式
    public final static String STAMP_EDIT_DELETE_MODE = "stamp_edit_delete_mode";


    //相册 相关常量 --------------------------------------------------------------------------------
    /**相册分类**/
    public final static String CLASSIFICATION = "classification";


    //mine 相关 ---------------------------------------------------------------------------------
    /**H5首页**/
    public final static String DDMS_URL = "https://m.app-site.example/hotel/hotel-mobile/#/index";

    /**H5评价**/
    public final static String COMMENT_URL = "https://m.app-site.example/hotel/hotel-mobile/#/mine/comment;fromClient=App";

    /**H5预定**/
    public final static String ROOM_ORDER_URL = "https://m.app-site.example/hotel/hotel-mobile/#/mine/roomOrder;fromClient=App";

    /**H5优惠券**/
    public final static String MY_COUPON_URL = "https://m.app-site.example/hotel/hotel-mobile/#/mine/coupon;fromClient=App";

    /**H5活动**/
    public final static String FREE_URL = "https://m.app-site.example/hotel/hotel-mobile/#/activity";

    /**我的页面缓存**/
    public static final String CACHE_MINE = "cache_mine";

    /**分享平台合集**/
    public final static String FACEBOOK = "FACEBOOK";
    /**
     * Each platform value is the same text as its field name, so a platform string can be compared
     * directly against these constants.
     */
    public final static String TOURWAY = "TOURWAY";
    public final static String WECHAT = "WECHAT";
    public final static String WECHATMONENTS = "WECHATMONENTS";
    public final static String SINA = "SINA";




    //街头章广播 --------------------------------------------------------------------------------
    //街头章发送广播
    public final static String STAMP_SEND_ON_RECEIVED = "com.hotel.stamp.activitys.MainGroupActivity.StampReceiver";
    //更新版本广播
    public final static String UPDATE_VERSION_ON_RECEIVED = "com.hotel.stamp.activitys.MainGroupActivity.UpdateVersionReceiver";
    //stamp 服务
    public static final String STAMP_DATA_LIST = "com.hotel.stamp.services.stampDataList";
    /**
     * Uses the same package-style prefix as STAMP_DATA_LIST, which keeps these names apart from
     * the short keys used elsewhere in this class.
     */
    public static final String STAMP_ID = "com.hotel.stamp.services.stampId";
    public static final String STAMP_LCOAL_ID = "com.hotel.stamp.services.stampId";

    //home经纬度 ----------------------------------------------------------------------------
    //国家
    public final static String HOME_COUNTRY = "home_country";
    //省份
    public final static String HOME_PROVINCE = "home_province";
    //城市
    public final static String HOME_CITY = "home_city";
    //详细地址
    public final static String HOME_ADDRESS = "home_address";
    //经度
    public final static String HOME_LNG = "home_lng";
    //纬度
    public final static String HOME_LAT = "home_lat";

    //缓存 -----------------------------------------------------------------------------------
    //地址
    public final static String CACHE_REGION_LIST = "cache_region_list";

    //shape
    public static final String CACHE_SHAPE_INFO = "cache_shape_info";

    //adapter商品 + token ---------------------------------------------------------------
    public static String getStampProductInfoKey() {
        // Follows the same pattern as getCacheCardKey with the prefix stamp_product_info; the
        // prefix and the token are joined with no separator.
        return "stamp_product_info" + PreferencesUtils.getString(Utils.getContext(),ACCESS_TOKEN,"");
    }

    //adapter代金券 + token ---------------------------------------------------------
    public static String getStampCouponInfoKey() {
        // Token-suffixed key for coupon data, read fresh on each call like the other token
        // getters.
        return "stamp_coupon_info" + PreferencesUtils.getString(Utils.getContext(),ACCESS_TOKEN,"");
    }

    //adaptershape  + token ----------------------------------------------------------
    public static String getStampShapeInfoKey() {
        // Token-suffixed key for shape data. Unlike the fixed CACHE_SHAPE_INFO key, it changes
        // with the token.
        return "stamp_shape_info" + PreferencesUtils.getString(Utils.getContext(),ACCESS_TOKEN,"");
    }

    //生成帮助动图
    public static final String GENERAT_HELP_URL = "http://h-image.app-site.example/generat_android.gif";

    //发现页帮助 保存状态
    public static final String FINDING_HELP = "finding_help";
    /**
     * Kept apart from FINDING_HELP so the help state for this step is saved under its own key.
     */
    public static final String FINDING_HELP_CREATE = "finding_help_create";

    //发现页 banner 缓存
    public static final String FINDING_BANNER_CACHE = "finding_banner_cache";

    //关于我主动重新编辑Cache -----------------------------------------------------------------
    public static final String CACHE_STAMP_RE_EDIT_LIST = "cache_stamp_re_edit_list";
    /**
     * Single-item counterpart of CACHE_STAMP_RE_EDIT_LIST; the two strings differ, so writing one
     * never overwrites the other.
     */
    public static final String CACHE_STAMP_RE_EDIT = "cache_stamp_re_edit";

    //sellInfo 购买状态
    public static final String CACHE_SELL_INFO = "cache_sell_info";

    //街头章编辑 出错 cache
    public static final String CACHE_STAMP_RICH_EDIT_ACTIVITY_BLOCK_TEXT = "cache_stamp_rich_edit_activity_block_text";
    /**
     * Pairs with the block text key above, giving one key for each form of the edited text.
     */
    public static final String CACHE_STAMP_RICH_EDIT_ACTIVITY_HTML_TEXT = "cache_stamp_rich_edit_activity_html_text";

    //商家发放优惠券
    public static final String CACHE_COUPON = "cache_coupon";

    //活动列表
    public static final String ACTIVITY_LIST = "activity_list";

    //商品id
    public static final String CACHE_PRODUCT_INFO = "cache_product_info";

    //订单管理列表
    public static final String CACHE_ORDER_MANAGEMENT_LIST = "order_management_list";

    //街头章 收藏 -----------------------------------------------------------------------------
    public static final String CACHE_FAVORITE_STAMP = "cache_stamp_my_data";

    //街头章 预览 -----------------------------------------------------------------------------
    public static final String CACHE_PREVIEW_STAMP = "cache_preview_stamp";

    //商品订单管理列表 -----------------------------------------------------------------------------
    public static final String CACHE_PRODUCT_ORDER_MANAGEMENT_LIST = "product_order_management_list";

    //街头章 是否公开 -----------------------------------------------------------------------------
    public static final String STAMP_IS_PUBLIC = "stamp_is_public";

    //喜欢类型
    public static final String CACHE_FAVORITE_TYPE_LIST = "cache_favorite_type_list";

    //公司logo
    public static final String CACHE_COMPANY_LOGO = "cache_company_logo";

    //用户的图片 与 分类--------------------------------------------------------------------------------
    public static final String CACHE_FAVORITE_IMAGE_LIST = "cache_favorite_image_list";
    /**
     * STAMP_CATEGORY_LIST and STAMP_CATEGORY_LIST_UN_MAIN are separate keys, so the two lists are
     * stored and read independently.
     */
    public static final String STAMP_CATEGORY_LIST = "stamp_category_list";
    public static final String STAMP_CATEGORY_LIST_UN_MAIN = "stamp_category_list_un_main";
    /**
     * The word order differs from STAMP_CATEGORY_LIST (category_stamp_list versus
     * stamp_category_list), so the two strings are distinct keys.
     */
    public static final String CATEGORY_STAMP_LIST = "category_stamp_list";
    public static final String CACHE_TRAVEL_GUIDE_LIST = "cache_travel_guide_list";

    //h5打开我的地址的缓存---------------------------------------------------------------------------
    public static final String CACHE_HISTORY_ADDRESS_LIST = "cache_history_address_list";
    /**
     * History and shipping address lists are cached under separate keys, so updating one leaves
     * the other intact.
     */
    public static final String CACHE_SHIPPING_ADDRESS_LIST = "cache_shipping_address_list";

    //分公司列表
    public static final String CACHE_BRANCH_CONPANY_LIST = "cache_branch_company_list";

    //商品订单id 来源页面
    public static final String CACHE_PRODUCT_ORDER_ID_FROM_PAGE = "cache_product_order_id_from_page";

    /**
     * Help-state key in the same style as FINDING_HELP.
     */
    public static final String PREVIEW_HELP = "preview_help";

    //启动页 ----------------------------------------------------
    public static final String SPLASH_MODEL = "splash_model";

    //微信 支付 appId ----------------------------------------------------------
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String PAY_APP_ID = "YOUR_PAY_APP_ID";

    //支付成功回调
    public static final String CACHE_ORDER_ID = "cache_order_id";
    /**
     * Kept beside CACHE_ORDER_ID so the page an order came from can be stored together with the
     * order id.
     */
    public static final String CACHE_ORDER_ID_FROM_PAGE = "cache_order_id_from_page";

    /**
     * Order-number key, separate from CACHE_ORDER_ID, so both identifiers can be cached at once.
     */
    public static final String CACHE_ORDER_NUMBER = "cache_order_number";
    /**
     * The stored string differs in word order from the field name. Lookups use the string, so keep
     * it unchanged.
     */
    public static final String CACHE_PAY_SUCCESS_MODEL_USER_PAY_SUCCESS = "cache_model_user_pay_success_cache";
    /**
     * Format string with one %s slot: String.format(PAY_SUCCESS_URL, "123") yields an address
     * ending in orderNumber=123.
     */
    public static final String PAY_SUCCESS_URL = "http://api.pay-site.example/views/paySuccess?orderNumber=%s";
    /**
     * Ends with a slash, so a relative path appended to it needs no leading slash.
     */
    public static final String PMS_BASE_URL = "https://pms.pms-site.example/";

}
