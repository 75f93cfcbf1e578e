/*
 * Retrofit declaration of the server call that reverse-geocodes a point: a GET with lat and lng
 * query strings, answered by an Observable of a wrapped MapModel.
 */
package com.hotel.moudle.map.net.api;

import com.hotel.moudle.map.model.MapModel;
import com.infrastructure.models.BaseModel;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * googlemap信息接口类
 */

public interface GoogleApi {
    @GET("googleMapImpl/googleMapServlet")
    Observable<BaseModel<MapModel>> getAddressDetail(@Query("lat") String lat,
                                                      @Query("lng") String lng);
}
