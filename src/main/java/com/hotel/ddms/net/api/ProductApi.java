/*
 * Shop product and order endpoints: product details, placing an order, listing and viewing orders,
 * and order actions. Reads are GETs with query maps. Each state change (delete, cancel,
 * auto-cancel, confirm delivery) is a POST of the map and returns only the BaseModel envelope.
 */
package com.hotel.ddms.net.api;

import com.hotel.ddms.models.ProductInfoModel;
import com.hotel.ddms.models.ProductOrderDetailsModel;
import com.hotel.ddms.models.ProductOrderListModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface ProductApi {

    @GET("shop/product/details")
    Observable<BaseModel<ProductInfoModel>> getProductDetailsById(@QueryMap Map<String, String> params);

    /**
     * Order creation returns a plain string map as its payload instead of a model class, so
     * callers read the result fields by key.
     */
    @POST("shop/saveShopOrder")
    Observable<BaseModel<Map<String,String>>> saveShopOrder(@Body Map<String, String> params);

    @GET("shop/order/list")
    Observable<BaseModel<ProductOrderListModel>> getProductOrderList(@QueryMap Map<String, String> params);

    @POST("shop/order/delete")
    Observable<BaseModel> delProductOrderById(@Body Map<String, String> params);

    @POST("shop/order/cancel")
    Observable<BaseModel> cancelProductOrderById(@Body Map<String, String> params);

    /**
     * autoCancel is a separate path from cancel, and both take a body map of the same type.
     */
    @POST("shop/order/autoCancel")
    Observable<BaseModel> autoCancelProductOrderById(@Body Map<String, String> params);

    @GET("shop/order/details")
    Observable<BaseModel<ProductOrderDetailsModel>> getProductOrderDetails(@QueryMap Map<String, String> params);

    @POST("shop/order/confirmDelivery")
    Observable<BaseModel> confirmDeliveryById(@Body Map<String, String> params);
}
