package com.cohen.paylib.API;

import android.content.Context;
import android.content.Intent;

/**
 * Part of the pay library stand-in (not served): ends a pay request the way the app hears of it,
 * with the broadcast its WeChat pay entry sends (see com.hotel.ddms.wxapi.WXPayEntryActivity).
 * Billing cannot be reached from here, so a request ends as failed, unless a test has called
 * setTestPaid(true).
 */
public final class PayResult {

    static final String ACTION_PAID = "com.hotel.ddms.MainGroupActivity.buy_success";
    static final String ACTION_FAILED = "com.hotel.ddms.MainGroupActivity.pay_fail";

    private static volatile boolean testPaid;

    private PayResult() {
    }

    /**
     * Test hook: whether the pay requests that follow succeed.
     */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    static void send(Context context) {
        Intent intent = new Intent(testPaid ? ACTION_PAID : ACTION_FAILED);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
