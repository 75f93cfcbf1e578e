/*
 * Sends custom events to Baidu Mobile Statistics through StatService. baiduEventTJ counts one
 * occurrence, while startEventTJ and endEventTJ bracket a timed event and take the same id and
 * label. The public string fields are the event ids for the find page, the edit pages and the
 * bottom navigation.
 */
package com.hotel.ddms.utils;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * 百度统计工具类
 */
public class BaiduTongJiUtil {

    //gallery 相关 -----------------------------------------------------------------------------------
    //发现页 点击banner
    public static String FIND_BANNER = "Find_Banner";

    //发现页 点击搜索
    public static String FIND_SEARCH = "Find_Search";

    //发现页 点击所有章
    public static String FIND_SCAN_ALL_STAMP = "Find_Scan_All_Stamp";

    //发现页 点击街头章活动
    public static String FIND_COME_TO_ACTIVITY = "Find_Come_To_Activity";

    //发现页 点击街头章标记
    public static String FIND_COME_TO_TAG_STAMP = "Find_Come_To_Tag_Stamp";

    //mine 相关 ------------------------------------------------------------------------------------
    //攻略编辑页 点击攻略组
    public static String COME_TO_TRAVEL_GUIDE_EDIT = "Come_To_Travel_Guide_Edit";

    //街头章编辑页 点击选择代金券
    public static String SELECT_COUPON_INFO = "Select_Coupon_Info";

    //街头章编辑页 点击选择激活商品
    public static String SELECT_SHAPE_INFO = "Select_Shape_Info";

    //街头章编辑页 点击选择卡片
    public static String SELECT_STAMP_CARD = "Select_Stamp_Card";

    //街头章编辑页 点击选择是否公开
    public static String SELECT_IS_PUBLIC = "Select_Is_Public";

    //街头章 点击街头章
    public static String COME_TO_STAMP_EDIT = "Come_To_Stamp_Edit";

    //下方导航 点击我
    public static String CLICK_NAV_MINE = "Click_Nav_Mine";

    //下方导航 点击发现
    public static String CLICK_NAV_FIND = "Click_Nav_Find";

    //下方导航 点击摄影
    public static String CLICK_NAV_ADD = "Click_Nav_Add";

    /**
     * Adds one to the count for this id under the label flag; the last argument is the increment.
     */
    public static void baiduEventTJ(Context context,String id,String flag){
        StatService.onEvent(context, id, flag, 1);
    }
    /**
     * Starts the timer and also counts one occurrence at once, so the same event needs no separate
     * baiduEventTJ call.
     */
    public static void startEventTJ(Context context,String id,String flag){
        StatService.onEventStart(context,id,flag);
        StatService.onEvent(context, id, flag, 1);
    }

    /**
     * Stops the timer that startEventTJ opened. Pass the same id and flag as that call so the two
     * ends pair up.
     */
    public static void endEventTJ(Context context,String id,String flag){
        StatService.onEventEnd(context,id,flag);
    }
}
