package com.hotel.moudle.map.net;

import com.hotel.moudle.map.net.api.GoogleApi;
import com.infrastructure.net.BaseNetwork;

/**
 * 网络访问接口
 */
public class Network extends BaseNetwork {

    private static GoogleApi googleApi;
    /**
     * Created on the first call and reused after that; requests go to the app's server, whose base
     * URL is set in BaseNetwork.
     */
    public static GoogleApi getGoogleApi() {
        if (googleApi == null) {
            googleApi = getRetrofit().create(GoogleApi.class);
        }
        return googleApi;
    }
}
