package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's action listener (ShareSDK is not served): how a platform action ends.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
