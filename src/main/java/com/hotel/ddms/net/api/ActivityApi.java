/*
 * Declares the Retrofit endpoints for activities, their stamps and categories, and districts. GET
 * methods send their map as query parameters, and the one POST sends its map as the request body.
 * Every call returns an RxJava Observable wrapping the server's BaseModel envelope with a typed
 * payload.
 */
package com.hotel.ddms.net.api;

import com.hotel.ddms.models.ActivityModel;
import com.hotel.ddms.models.AddressModel;
import com.hotel.ddms.models.AllActivityModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.models.StampModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface ActivityApi {
    @GET("home/photogallerys/bannerActivity/list")
    Observable<BaseModel<ActivityModel>> getBannerActivity(@QueryMap Map<String, String> params);

    @GET("home/photogallerys/activity/list")
    Observable<BaseModel<AllActivityModel>> getAllActivity(@QueryMap Map<String, String> params);

    @GET("photogallerys/activityPhotogallery/list")
    Observable<BaseModel<StampModel>> getStampsOfActivity(@QueryMap Map<String, String> params);

    @GET("home/photogallerys/activityCategoryId")
    Observable<BaseModel<StampCategoryModel>> getActivityId(@QueryMap Map<String, String> params);

    @GET("home/photogallerys/activityState")
    Observable<BaseModel<ActivityModel>> getActivityState(@QueryMap Map<String, String> params);

    /**
     * Same path as StampApi.getStampCategoryList, but this proxy comes from getRetrofit instead of
     * getRetrofitTimeout.
     */
    @GET("photogallerys/category")
    Observable<BaseModel<StampCategoryModel>> getActivityTypeOfFind(@QueryMap Map<String, String> params);

    @GET("district/list")
    Observable<BaseModel<AddressModel>> getCityList(@QueryMap Map<String, String> params);

    /**
     * Unlike the GET methods above, the map is serialized by the Retrofit converter into the body
     * rather than appended to the URL.
     */
    @POST("district/edit")
    Observable<BaseModel<AddressModel>> editCityAddress(@Body Map<String,String> params);

}
