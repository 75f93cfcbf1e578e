package com.hotel.moudle.user_moudle.net.api;

import com.hotel.moudle.user_moudle.models.LoginModel;
import com.infrastructure.models.BaseModel;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 用户（登录、注册、三方登录）相关请求api
 */

public interface UserApi {

    /**
     * 登录
     */
    @POST("oauth2/authorize/login")
    Observable<BaseModel<LoginModel>> toLogin(@Body Map<String, String> params);

    /**
     * 注册
     */
    @POST("oauth2/authorize/register")
    Observable<BaseModel<LoginModel>> toRegister(@Body Map<String, String> params);

    /**
     * 三方登录
     */
    @POST("oauth2/authorize/thirdLogin")
    Observable<BaseModel<LoginModel>> toThreeLogin(@Body Map<String, String> params);

    /**
     * 修改密码
     */
    @POST("oauth2/users/password/update")
    Observable<BaseModel> toUpdatePassword(@Body Map<String, String> params);

    /**
     * 忘记密码
     */
    @POST("oauth2/authorize/password/forget")
    Observable<BaseModel> toForgetPassword(@Body Map<String, String> params);

}
