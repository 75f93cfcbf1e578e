package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stand-in for Mob's UIHandler (not served): runs a callback with a message on the main thread.
 */
public class UIHandler {

    private UIHandler() {
    }

    /**
     * Queues the message; the callback handles it on the main thread.
     */
    public static boolean sendMessage(final Message msg, final Handler.Callback callback) {
        return new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.handleMessage(msg);
            }
        });
    }
}
