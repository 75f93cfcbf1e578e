/*
 * WeChat public account endpoints: checking, creating and removing the binding, adding news
 * material, and mass-message preview and send. All of them are POSTs with the map as the body.
 */
package com.hotel.ddms.net.api;

import com.hotel.ddms.models.WechatBindInfoModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface WechatApi {
    @POST("wechat/oauth2/checkLogin")
    Observable<BaseModel<WechatBindInfoModel>> checkIsBindWechatPublicNumber(@Body Map<String, String> params);

    @POST("wechat/oauth2/loginOut")
    Observable<BaseModel> unBindWechatPublicNumber(@Body Map<String, String> params);

    @POST("wechat/oauth2/login")
    Observable<BaseModel> bindWechatPublicNumber(@Body Map<String, String> params);

    @POST("wechat/material/news/add")
    Observable<BaseModel> synchronizeToMaterialLibrary(@Body Map<String, String> params);

    /**
     * Preview and send use separate paths, so the caller picks one by method while passing the
     * same kind of map.
     */
    @POST("wechat/message/mass/preview")
    Observable<BaseModel> publicAndPerview(@Body Map<String, String> params);

    @POST("wechat/message/mass/send")
    Observable<BaseModel> sendWechatMessage(@Body Map<String, String> params);
}
