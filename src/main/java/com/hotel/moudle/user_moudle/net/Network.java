/*
 * Hands out the user module's api proxies. Each one is created from getRetrofit of BaseNetwork on
 * the first call, stored in a static field and returned on every later call, so all callers share
 * one instance per api.
 */
package com.hotel.moudle.user_moudle.net;

import com.hotel.moudle.user_moudle.net.api.SMSApi;
import com.hotel.moudle.user_moudle.net.api.UserApi;
import com.infrastructure.net.BaseNetwork;

/**
 * The user module's api proxies, each built from the shared Retrofit on first use and reused.
 */
public class Network extends BaseNetwork {
    private static SMSApi smsApi;
    private static UserApi userApi;

    public static SMSApi getSMSApi() {
        if (smsApi == null) {
            smsApi = getRetrofit().create(SMSApi.class);
        }
        return smsApi;
    }

    public static UserApi getUserApi() {
        if (userApi == null) {
            userApi = getRetrofit().create(UserApi.class);
        }
        return userApi;
    }
}
