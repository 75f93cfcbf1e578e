/*
 * Retrofit endpoints that fetch upload tokens: a GET with query parameters for one file and a POST
 * with a body map for several, each returning an Rx Observable of BaseModel<UploadModel>.
 */
package com.hotel.moudle.upload.net.api;

import com.hotel.moudle.upload.models.UploadModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface UploadApi {

    /** 获取七牛云token(单张)*/
    @GET("qiniu/token")
    Observable<BaseModel<UploadModel>> getToken(@QueryMap Map<String, String> params);

    /** 获取七牛云token(多张)*/
    @POST("qiniu/tokens/post")
    Observable<BaseModel<UploadModel>> getTokens(@Body Map<String, String> params);

}
