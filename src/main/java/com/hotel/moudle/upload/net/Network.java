/*
 * Lazily creates the Retrofit UploadApi from the inherited Retrofit instance on first request and
 * caches it in a static field for later calls.
 */
package com.hotel.moudle.upload.net;

import com.hotel.moudle.upload.net.api.UploadApi;
import com.infrastructure.net.BaseNetwork;

public class Network extends BaseNetwork {

	private static UploadApi uploadApi;

	public static UploadApi getUploadApi() {
		if (null == uploadApi) {
			uploadApi = getRetrofit().create(UploadApi.class);
		}
		return uploadApi;
	}

}
