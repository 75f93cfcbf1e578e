/*
 * Builds signed request parameters for fetching upload tokens, taking one path key or a keys
 * string. Each method adds a seconds timestamp and the key to the base parameters. It then signs a
 * separate map holding only client, timestamp and key, and stores the result under "sign".
 */
package com.hotel.moudle.upload.net;

import android.content.Context;

import com.infrastructure.net.BaseRequestUtil;
import com.infrastructure.net.Signature;

import java.util.HashMap;
import java.util.Map;

public class RequestUtil extends BaseRequestUtil {

	/**
	 * 获取图片上传地址
	 * 
	 * @return 请求url访问参数
	 */
	public static Map<String, String> getUploadToken(Context context, String pathKey) {
		Map<String, String> params = getBaseRequestParams(context);
		// The timestamp is in whole seconds, and the same value goes into both the sent parameters
		// and the signed map, so they match.
		long timestamp = System.currentTimeMillis() / 1000;
		params.put("timestamp", timestamp + "");
		String key = pathKey;

		params.put("key", key);
		// Only these three entries are signed, not the rest of the base parameters.
		Map<String, Object> sortMap = new HashMap<>();
		sortMap.put("client", "Android");
		sortMap.put("timestamp", timestamp);

		sortMap.put("key", key);

		String sign = Signature.getSign(sortMap);
		params.put("sign", sign);

		return params;
	}

	/**
	 * 获取图片上传地址
	 * 
	 * @return 请求url访问参数
	 */
	public static Map<String, String> getUploadTokens(Context context, String key) {
		// Same as getUploadToken, except the key is sent and signed under the name "keys".
		Map<String, String> params = getBaseRequestParams(context);
		long timestamp = System.currentTimeMillis() / 1000;
		params.put("timestamp", timestamp + "");

		params.put("keys", key);
		Map<String, Object> sortMap = new HashMap<>();
		sortMap.put("client", "Android");
		sortMap.put("timestamp", timestamp);

		sortMap.put("keys", key);

		String sign = Signature.getSign(sortMap);
		params.put("sign", sign);

		return params;
	}
}
