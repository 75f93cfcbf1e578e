/*
 * App-wide endpoints for share content, error-log upload and version check. Each returns an
 * Observable of the BaseModel envelope.
 */
package com.hotel.ddms.net.api;

import com.hotel.ddms.models.ShareModel;
import com.hotel.ddms.models.VersionModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface BaseApi {
    @GET("share/content")
    Observable<BaseModel<ShareModel>> getShareData(@QueryMap Map<String, String> params);

    /**
     * Raw BaseModel: only the envelope is read back, with no payload. The log fields travel in the
     * request body.
     */
    @POST("android/log/error/save")
    Observable<BaseModel> saveLog(@Body Map<String, String> params);

    @GET("android/version/new")
    Observable<BaseModel<VersionModel>> checkVersion(@QueryMap Map<String, String> params);
}
