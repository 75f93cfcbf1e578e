/*
 * Runs a ShareSDK user-info request for a chosen platform and reports the outcome to an
 * OnLoginListener. Callers call setPlatform and setOnLoginListener before login. login registers a
 * PlatformActionListener whose callbacks wrap each result in a Message for a main-looper Handler.
 * handleMessage then unpacks the Message and calls onLogin, onError or onCancel. Only callbacks
 * for Platform.ACTION_USER_INFOR are forwarded.
 */
package com.hotel.moudle.user_moudle.platform.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.mob.MobSDK;

import java.util.HashMap;

/**
 * 第三方登录API类
 * @see OnLoginListener
 */
public class LoginApi implements Handler.Callback {
	private static final int MSG_AUTH_CANCEL = 1;
	private static final int MSG_AUTH_ERROR= 2;
	private static final int MSG_AUTH_COMPLETE = 3;
	private OnLoginListener loginListener;
	private String platform;
	/**
	 * Because the Handler is bound to the main looper, listener methods run on the main thread
	 * whichever thread ShareSDK calls back on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper(), this);//处理登录成功与否事件
	private Context context;
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public void setOnLoginListener(OnLoginListener listener) {
		this.loginListener = listener;
	}

	/** 登录 */
	public void login(Context context) {
		this.context = context.getApplicationContext();//获取全局的上下文
		// With no platform set, login returns quietly and the listener hears nothing.
		if (platform == null) {
			return;
		}
		MobSDK.init(context);
		//获取平台信息，并设置看监听事件
		Platform plat = ShareSDK.getPlatform(platform);
		if (plat == null) {
			return;
		}

		// If the platform is already authorized, the account is removed and login returns without
		// any listener callback.
		if (plat.isAuthValid()) {
			plat.removeAccount(true);
			return;
		}

		plat.SSOSetting(false);
		plat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform plat, int action, Throwable t) {
				// Errors from other actions are only printed; they never reach the listener.
				if (action == Platform.ACTION_USER_INFOR) {
					Message msg = new Message();
					msg.what = MSG_AUTH_ERROR;
					msg.arg2 = action;
					msg.obj = t;
					handler.sendMessage(msg);
				}
				t.printStackTrace();
			}

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
				if (action == Platform.ACTION_USER_INFOR) {
					Message msg = new Message();
					msg.what = MSG_AUTH_COMPLETE;
					msg.arg2 = action;
					// Platform name at index 0 and the result map at index 1. handleMessage reads
					// them back by these positions.
					msg.obj = new Object[] {plat.getName(), res};
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onCancel(Platform platform, int action) {
				if (action == Platform.ACTION_USER_INFOR) {
					Message msg = new Message();
					msg.what = MSG_AUTH_CANCEL;
					msg.arg2 = action;
					msg.obj = platform;
					handler.sendMessage(msg);
				}
			}

		});
		// This starts the user-info request whose outcome arrives through the listener registered
		// above.
		plat.showUser(null);
	}


	//登录状态结果处理
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case MSG_AUTH_COMPLETE: {//授权成功
				Object[] objs = (Object[]) msg.obj;
				String platform = (String) objs[0];
				@SuppressWarnings({ "unchecked"})
				HashMap<String, Object> result = (HashMap<String, Object>) objs[1];
				if (loginListener != null)
					loginListener.onLogin(platform,result);
			}break;
			case MSG_AUTH_ERROR: {//授权错误
				if (loginListener != null)
					loginListener.onError();
			}break;
			case MSG_AUTH_CANCEL: {//登录取消
				if (loginListener != null)
					loginListener.onCancel();
			}break;
		}
		// Returning false tells the Handler the message was not fully consumed.
		return false;
	}


}
