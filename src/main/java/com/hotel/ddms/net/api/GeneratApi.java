/*
 * Two ways to call the same note/generate endpoint.
 */
package com.hotel.ddms.net.api;

import com.hotel.ddms.models.GeneratModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface GeneratApi {
    @POST("note/generate")
    Observable<BaseModel<GeneratModel>> getGenerat(@Body Map<String, String> params);

    /**
     * Form-encoded variant of the same path. The fields go out as url, categories and customerId,
     * so the Java parameter userId is sent under the name customerId.
     */
    @FormUrlEncoded
    @POST("note/generate")
    Observable<BaseModel<GeneratModel>> connection(@Field("url") String url, @Field("categories") String categories, @Field("customerId") String userId);
}
