/*
 * Requests payment parameters for WeChat Pay and Alipay orders. Each POST body carries the order
 * fields, and each response wraps the provider-specific order model.
 */
package com.hotel.ddms.net.api;

import com.cohen.paylib.model.AliOrderModel;
import com.hotel.ddms.models.WXOrderModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface PayApi {
    @POST("order/wechatpay/pay/parameters")
    Observable<BaseModel<WXOrderModel>> getWeChatOrder(@Body Map<String, String> params);

    @POST("order/alipay/pay/parameters")
    Observable<BaseModel<AliOrderModel>> getAiLiOrder(@Body Map<String, String> params);

    /**
     * Product orders use a separate WeChat path but the same WXOrderModel payload as
     * getWeChatOrder.
     */
    @POST("order/wechatpay/product/pay/parameters")
    Observable<BaseModel<WXOrderModel>> getProductWeChatOrder(@Body Map<String, String> params);
}
