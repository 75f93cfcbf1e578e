/*
 * Hands out one shared Retrofit proxy per API interface, created on first request and then cached
 * in a static field for the rest of the process. Each getter checks its field for null, asks a
 * Retrofit instance from BaseNetwork to create the proxy, stores it and returns it. Later calls
 * therefore get the same object. Three Retrofit sources are used: getRetrofitTimeout backs
 * StampApi and AppApi, getDdmsRetrofit backs only DdmsApi, and getRetrofit backs the other twelve.
 * Which base URL and settings each one carries is decided in BaseNetwork.
 */
package com.hotel.ddms.net;

import com.hotel.ddms.net.api.ActivityApi;
import com.hotel.ddms.net.api.AppApi;
import com.hotel.ddms.net.api.BaseApi;
import com.hotel.ddms.net.api.BranchCompanyApi;
import com.hotel.ddms.net.api.CardApi;
import com.hotel.ddms.net.api.DdmsApi;
import com.hotel.ddms.net.api.FavoriteApi;
import com.hotel.ddms.net.api.ManageAddressApi;
import com.hotel.ddms.net.api.PayApi;
import com.hotel.ddms.net.api.ProductApi;
import com.hotel.ddms.net.api.StampApi;
import com.hotel.ddms.net.api.TravelGuideApi;
import com.hotel.ddms.net.api.UserApi;
import com.hotel.ddms.net.api.WechatApi;
import com.hotel.moudle.upload.net.api.UploadApi;
import com.infrastructure.net.BaseNetwork;

public class Network extends BaseNetwork {
    /**
     * Cached proxies, one per interface. Each stays null until its getter runs once, and only that
     * getter assigns it in this class.
     */
    private static BaseApi baseApi;
    private static UploadApi uploadApi;
    private static StampApi stampApi;
    private static ActivityApi activityApi;
    private static CardApi cardApi;
    private static UserApi userApi;
    private static WechatApi wechatApi;
    private static AppApi appApi;
    private static FavoriteApi favoriteApi;
    private static TravelGuideApi travelGuideApi;
    private static PayApi payApi;
    private static ManageAddressApi manageAddressApi;
    private static ProductApi productApi;
    private static BranchCompanyApi branchCompanyApi;
    private static DdmsApi ddmsApi;


    public static BaseApi getBaseApi() {
        if (baseApi == null) {
            // create builds a dynamic proxy whose methods turn into HTTP calls on the paths
            // declared in BaseApi, resolved against this Retrofit instance's base URL.
            baseApi = getRetrofit().create(BaseApi.class);
        }
        return baseApi;
    }

    /**
     * UploadApi comes from a separate module package, but it is built from the same getRetrofit
     * instance as most interfaces here.
     */
    public static UploadApi getUploadApi() {
        if (uploadApi == null) {
            uploadApi = getRetrofit().create(UploadApi.class);
        }
        return uploadApi;
    }

    public static StampApi getStampApi() {
        if (stampApi == null) {
            // Built from getRetrofitTimeout rather than getRetrofit, so every StampApi call uses
            // that instance's settings. Switching the factory changes all stamp requests at once.
            stampApi = getRetrofitTimeout().create(StampApi.class);
        }
        return stampApi;
    }

    public static ActivityApi getActivityApi() {
        if (activityApi == null) {
            activityApi = getRetrofit().create(ActivityApi.class);
        }
        return activityApi;
    }

    public static CardApi getCardApi() {
        if (cardApi == null) {
            cardApi = getRetrofit().create(CardApi.class);
        }
        return cardApi;
    }

    public static UserApi getUserApi() {
        if (userApi == null) {
            userApi = getRetrofit().create(UserApi.class);
        }
        return userApi;
    }

    public static WechatApi getWechatApi() {
        if (wechatApi == null) {
            wechatApi = getRetrofit().create(WechatApi.class);
        }
        return wechatApi;
    }

    public static AppApi getAppApi() {
        if (appApi == null) {
            // Also built from getRetrofitTimeout, like StampApi, so the splash image request
            // shares those settings.
            appApi = getRetrofitTimeout().create(AppApi.class);
        }
        return appApi;
    }

    public static FavoriteApi getFavoriteApi() {
        if (favoriteApi == null) {
            favoriteApi = getRetrofit().create(FavoriteApi.class);
        }
        return favoriteApi;
    }

    public static TravelGuideApi getTravelGuideApi() {
        if (travelGuideApi == null) {
            travelGuideApi = getRetrofit().create(TravelGuideApi.class);
        }
        return travelGuideApi;
    }

    public static PayApi getPayApi() {
        if (payApi == null) {
            payApi = getRetrofit().create(PayApi.class);
        }
        return payApi;
    }

    public static ManageAddressApi getManageAddressApi() {
        if (manageAddressApi == null) {
            manageAddressApi = getRetrofit().create(ManageAddressApi.class);
        }
        return manageAddressApi;
    }

    public static ProductApi getProductApi() {
        if (productApi == null) {
            productApi = getRetrofit().create(ProductApi.class);
        }
        return productApi;
    }

    public static BranchCompanyApi getBranchCompanyApi() {
        if (branchCompanyApi == null) {
            branchCompanyApi = getRetrofit().create(BranchCompanyApi.class);
        }
        return branchCompanyApi;
    }

    public static DdmsApi getDdmsApi() {
        if (ddmsApi == null) {
            // The only proxy built from getDdmsRetrofit. DdmsApi's hotel/mp/... path is resolved
            // against whatever base URL that instance holds.
            ddmsApi = getDdmsRetrofit().create(DdmsApi.class);
        }
        return ddmsApi;
    }
}
