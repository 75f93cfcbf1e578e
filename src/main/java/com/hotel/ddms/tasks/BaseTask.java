/*
 * Sends a crash log to the server and then deletes the local log file. All state is static: one
 * shared Subscription and one Observer. Each send first cancels any request still in flight, then
 * stores the new one. The observer ignores the reply except for a debug log, and it releases the
 * subscription on completion or error.
 */
package com.hotel.ddms.tasks;

import android.content.Context;

import com.hotel.ddms.net.Network;
import com.hotel.ddms.net.RequestUtil;
import com.infrastructure.models.BaseModel;

import java.io.File;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class BaseTask {

    /**
     * Holds only the most recent send, so an older request is dropped when a new one starts.
     */
    protected static Subscription subscription;
    static Observer<BaseModel> observer = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            unsubscribe();
        }

        @Override
        public void onError(Throwable e) {
            unsubscribe();
        }

        @Override
        public void onNext(BaseModel baseModel) {
            Timber.d("****BaseTask 错误日志发送回调 OnNext***");
        }
    };

    /**
     * 做网络请求的时候需要注意取消之前的订阅
     */
    protected  static void unsubscribe() {
        // Skips the call when no request has been made yet or the last one already ended.
        if(subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * 发送异常Log，发送后删除日志文件
     * @param crashLog
     * @param files
     */
    public static void sendCrashRequest(final Context context, final String crashLog, final File files) {
        unsubscribe();
        subscription = Network.getBaseApi().saveLog(RequestUtil.getSendCrashParams(context, crashLog)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);

        try {
            // Deletion runs right after subscribing and does not wait for the upload. The log text
            // was already copied into the request parameters.
            files.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
