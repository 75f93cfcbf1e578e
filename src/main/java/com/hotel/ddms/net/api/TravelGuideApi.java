/*
 * Travel guide endpoints for list, detail, create, update and delete. List and detail send their
 * map as query parameters, and save, update and delete POST it as the body.
 */
package com.hotel.ddms.net.api;

import com.hotel.ddms.models.TravelGuideModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface TravelGuideApi {
    @GET("tourismStrategy/list")
    Observable<BaseModel<TravelGuideModel>> getTravelGuideList(@QueryMap Map<String, String> params);

    @GET("tourismStrategy/details")
    Observable<BaseModel<TravelGuideModel>> getTravelGuideById(@QueryMap Map<String, String> params);

    @POST("tourismStrategy/save")
    Observable<BaseModel<TravelGuideModel>> saveTravelGuide(@Body Map<String, String> params);

    @POST("tourismStrategy/update")
    Observable<BaseModel<TravelGuideModel>> updateTravelGuide(@Body Map<String, String> params);

    /**
     * Unlike save and update, delete returns only the envelope, with no TravelGuideModel.
     */
    @POST("tourismStrategy/delete")
    Observable<BaseModel> deleteTravelGuide(@Body Map<String, String> params);
}
