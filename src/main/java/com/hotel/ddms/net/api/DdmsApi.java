/*
 * Declares the free-live share-info GET, whose full path is resolved against the getDdmsRetrofit
 * instance.
 */
package com.hotel.ddms.net.api;

import com.hotel.ddms.models.ShareModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface DdmsApi {
    @GET("hotel/mp/toc/api/activity/freeLive/shareInfo")
    Observable<BaseModel<ShareModel>> getFreeLiveShareData(@QueryMap Map<String, String> params);
}
