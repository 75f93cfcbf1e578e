/*
 * User account endpoints under oauth2/users: base info and resource counts, profile update,
 * binding and unbinding third-party accounts, and binding a phone number. Only the two reads
 * return a typed payload; the POSTs return the bare BaseModel envelope.
 */
package com.hotel.ddms.net.api;

import com.hotel.ddms.models.StampNumsModel;
import com.hotel.ddms.models.UserModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface UserApi {
    @GET("oauth2/users/baseInfo/authority")
    Observable<BaseModel<UserModel>> getUsrInfo(@QueryMap Map<String, String> params);

    @POST("oauth2/users/baseInfo/update")
    Observable<BaseModel> updateUserInfo(@Body Map<String, String> params);

    @GET("oauth2/users/userResourceNumber")
    Observable<BaseModel<StampNumsModel>> getStampNums(@QueryMap Map<String, String> params);

    /**
     * Bind and unbind use separate paths, and each takes the whole map as its body.
     */
    @POST("oauth2/users/third/bind")
    Observable<BaseModel> bindThird(@Body Map<String, String> params);

    @POST("oauth2/users/third/unbind")
    Observable<BaseModel> unBindThird(@Body Map<String, String> params);

    @POST("oauth2/users/account/bind")
    Observable<BaseModel> bindPhoneNum(@Body Map<String, String> params);
}
