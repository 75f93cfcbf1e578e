/*
 * Consignee endpoints for shipping addresses: region lookup, listing, fetching one, saving,
 * deleting and switching the default. Lookups send the map as query parameters. Changes send it as
 * the POST body and return only the BaseModel envelope.
 */
package com.hotel.ddms.net.api;

import com.hotel.ddms.models.ConsigneeModel;
import com.hotel.ddms.models.ShippingAddressModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface ManageAddressApi {
    @GET("consignee/regionList")
    Observable<BaseModel<ConsigneeModel>> getRegionList(@QueryMap Map<String, String> params);

    @POST("consignee/saveConsignee")
    Observable<BaseModel> saveConsignee(@Body Map<String, String> params);

    @POST("consignee/changeDefault")
    Observable<BaseModel> changeDefault(@Body Map<String, String> params);

    /**
     * The list and the single lookup share ShippingAddressModel as their payload type.
     */
    @GET("consignee/listConsignee")
    Observable<BaseModel<ShippingAddressModel>> getShippingAddressList(@QueryMap Map<String, String> params);

    @POST("consignee/deleteConsignee")
    Observable<BaseModel> delShippingAddressById(@Body Map<String, String> params);

    @GET("consignee/getConsigneeInfo")
    Observable<BaseModel<ShippingAddressModel>> getShippingAddressById(@QueryMap Map<String, String> params);
}
