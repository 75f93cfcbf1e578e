package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech SDK's init listener (not served).
 */
public interface InitListener {
    void onInit(int code);
}
