/*
 * Endpoints to create a name card and to fetch a card's details.
 */
package com.hotel.ddms.net.api;

import com.hotel.ddms.models.CardModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface CardApi {
    /**
     * These declared headers apply only to create; getCardDetail sends none of its own.
     */
    @Headers({"Content-Type: application/json","Accept: application/json"})//需要添加头
    @POST("users/namecards/create")
    Observable<BaseModel> create(@Body Map<String, String> params);

    @GET("users/namecards/details")
    Observable<BaseModel<CardModel>> getCardDetail(@QueryMap Map<String, String> params);
}
