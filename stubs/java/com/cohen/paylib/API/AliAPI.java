package com.cohen.paylib.API;

import android.app.Activity;

import com.cohen.paylib.model.AliOrderModel;

/**
 * Stand-in for the pay library's Alipay pay (not served). No Alipay and no billing are reachable
 * here, so the order ends unpaid (see PayResult).
 */
public class AliAPI {

    public AliAPI() {
    }

    public void aliPay(Activity activity, AliOrderModel order) {
        PayResult.send(activity);
    }
}
