package com.cohen.paylib.API;

import android.content.Context;

import com.cohen.paylib.model.WeChatOrderModel;

/**
 * Stand-in for the pay library's WeChat pay (not served). No WeChat app and no billing are
 * reachable here, so the order ends unpaid (see PayResult).
 */
public class WeChatAPI {

    private WeChatAPI() {
    }

    public static void weChatPay(Context context, WeChatOrderModel order) {
        PayResult.send(context);
    }
}
