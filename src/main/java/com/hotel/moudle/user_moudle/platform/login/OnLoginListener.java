package com.hotel.moudle.user_moudle.platform.login;

import java.util.HashMap;

/** 登录监听 */
public interface OnLoginListener {

	/**
	 * 登录成功调用
	 * @param platform 第三方名称
	 * @param res 返回数据(查看ShareSDK说明)
	 */
	public boolean onLogin(String platform, HashMap<String, Object> res);


	/**
	 * 没有注册
	 */
	public boolean onRegister(UserInfo userInfo);

	/**
	 * 登录取消调用
	 */
	public boolean onCancel();

	/**
	 * 登录失败调用
	 */
	public boolean onError();

}
