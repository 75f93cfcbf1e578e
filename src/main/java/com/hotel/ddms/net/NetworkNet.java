/*
 * Creates the GeneratApi proxy from the Retrofit that BaseNetwork supplies on the first call, and
 * returns that same instance afterwards.
 */
package com.hotel.ddms.net;

import com.hotel.ddms.net.api.GeneratApi;
import com.infrastructure.net.BaseNetwork;

/**
 * Proxies of the "Net" request scheme (RequestUtil.getGenerat signs with Signature.getSignNet),
 * built from the shared Retrofit on first use and reused.
 */
public class NetworkNet extends BaseNetwork {
    /**
     * Null until the first getGeneratApi call.
     */
    private static GeneratApi generatApi;

    public static GeneratApi getGeneratApi() {
        if (generatApi == null) {
            generatApi = getRetrofit().create(GeneratApi.class);
        }
        return generatApi;
    }
}
