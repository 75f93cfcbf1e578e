/*
 * Endpoints for favourite categories and the images saved under them. Reads are GETs with query
 * maps, while create, save and delete are POSTs whose map is the body. Despite the get prefix,
 * every method here whose name contains Delete, Create or Save is a POST.
 */
package com.hotel.ddms.net.api;

import com.hotel.ddms.models.FavoriteTypeModel;
import com.hotel.ddms.models.FavouriteSearchAllModel;
import com.hotel.ddms.models.StampBlockModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface FavoriteApi {

    @GET("favourite/category/list")
    Observable<BaseModel<FavoriteTypeModel>> getFavoriteType(@QueryMap Map<String, String> params);

    /**
     * Images come back as a StampBlockModel payload.
     */
    @GET("favourite/list")
    Observable<BaseModel<StampBlockModel>> getFavoriteImageByFavoriteTypeId(@QueryMap Map<String, String> params);


    /**
     * Returns only the envelope, so callers learn the outcome from BaseModel itself, not from a
     * payload.
     */
    @POST("favourite/delete")
    Observable<BaseModel> getDeleteFavoriteImageByIds(@Body Map<String, String> params);

    @POST("favourite/category/delete")
    Observable<BaseModel> getDeleteFavoriteType(@Body Map<String, String> params);

    @GET("favourite/search/all")
    Observable<BaseModel<FavouriteSearchAllModel>> getSearchFavoriteImage(@QueryMap Map<String, String> params);

    @POST("favourite/category/save")
    Observable<BaseModel> getCreateFavoriteType(@Body Map<String, String> params);

    @POST("favourite/save")
    Observable<BaseModel> getSaveFavoriteImage(@Body Map<String, String> params);
}
