/*
 * Shared Retrofit instances, built lazily on the server root from UrlConfigManager: one on a
 * 15-second OkHttp client and one on a 60-second client. Each getter checks the root on every call
 * and rebuilds its instance when the root has changed. The rebuild reuses the same OkHttp client,
 * so its connections carry over. The static fields are only touched inside synchronized methods.
 */
package com.infrastructure.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit factories for the API classes (Gson converter, RxJava 1 call adapter). The API base,
 * the DDMS base and the H5 root are the one server root of UrlConfigManager (the settings file,
 * or the system property ddms.server).
 */
public class BaseNetwork {
    private static final int TIMEOUT_SECONDS = 15;
    /**
     * The longer timeouts of getRetrofitTimeout(), for stamp uploads and saves.
     */
    private static final int LONG_TIMEOUT_SECONDS = 60;

    private static Retrofit retrofit;
    private static Retrofit retrofitTimeout;

    private static OkHttpClient client;
    private static OkHttpClient timeoutClient;

    /**
     * The shared instance on the API base URL.
     */
    protected static synchronized Retrofit getRetrofit() {
        String baseUrl = UrlConfigManager.getServerUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = build(baseUrl, getClient());
        }
        return retrofit;
    }

    /**
     * The shared instance on the API base URL with the longer timeouts.
     */
    protected static synchronized Retrofit getRetrofitTimeout() {
        String baseUrl = UrlConfigManager.getServerUrl();
        if (retrofitTimeout == null || !retrofitTimeout.baseUrl().toString().equals(baseUrl)) {
            retrofitTimeout = build(baseUrl, getTimeoutClient());
        }
        return retrofitTimeout;
    }

    /**
     * The shared instance on the DDMS base URL, which is the API's root, so the API's instance.
     */
    protected static Retrofit getDdmsRetrofit() {
        // Not synchronized itself; getRetrofit takes the lock.
        return getRetrofit();
    }

    /**
     * The root of the H5 pages, without a trailing "/".
     */
    public static String getBaseH5WebUrl() {
        String url = UrlConfigManager.getServerUrl();
        return url.substring(0, url.length() - 1);
    }

    /**
     * Gson maps the JSON bodies, and the RxJava adapter lets API interfaces return Observables.
     */
    private static Retrofit build(String baseUrl, OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * One client per timeout length, kept for the life of the process.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    private static synchronized OkHttpClient getTimeoutClient() {
        if (timeoutClient == null) {
            timeoutClient = new OkHttpClient.Builder()
                    .connectTimeout(LONG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(LONG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(LONG_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build();
        }
        return timeoutClient;
    }
}
