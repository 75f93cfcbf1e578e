/*
 * Obtains upload tokens from the server before images are uploaded. getUploadTokens assigns a
 * generated storage key to every entry of preList, sends the keys as one comma-separated string
 * and hands preList plus the returned token list to the listener. getUploadToken does the same for
 * one path and hands back a single model with that path set. Both requests share one observer and
 * one subscription, and each new request unsubscribes the previous one first.
 */
package com.hotel.moudle.upload.task;

import android.util.Log;

import com.hotel.moudle.upload.interfaces.OnUploadTokenListener;
import com.hotel.moudle.upload.models.UploadModel;
import com.hotel.moudle.upload.net.Network;
import com.hotel.moudle.upload.net.RequestUtil;
import com.huaerlala.cu.utils.FileUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class UploadTokenTask {
    protected Subscription subscription;
    private BaseFragmentActivity mainGroup;
    private int fileType;
    private OnUploadTokenListener listener;
    private List<UploadModel> preList;
    private String filePath;
    /**
     * Shared by both request kinds: a reply with a list is treated as the multi-file answer,
     * otherwise its data object as the single-file answer, which takes filePath from the latest
     * getUploadToken call.
     */
    Observer<BaseModel> observer = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            unsubscribe();
        }

        @Override
        public void onError(Throwable e) {
            unsubscribe();
            listener.onError();
        }

        @Override
        public void onNext(BaseModel baseModel) {
            // 提交成功
            if (baseModel.getCode() == 200) {
                // A list takes precedence over data; a 200 reply carrying neither produces no
                // listener callback.
                if (baseModel.getList() != null) {
                    ArrayList<UploadModel> tempList = baseModel.getList();
                    listener.onTokenSuccess(null, preList, tempList);
                } else if (baseModel.getData() != null) {
                    UploadModel model = (UploadModel) baseModel.getData();
                    model.setPath(filePath);
                    listener.onTokenSuccess(model, null, null);
                }
            } else {
                // Any non-200 code shows the server message as a toast and reports onError without
                // arguments.
                Timber.d("****StampService 发送图记失败, 服务器返回错误***");
                ToastUtils.showToast(mainGroup, baseModel.getMessage());
                listener.onError();
            }
        }
    };

    /**
     * 多张图片返回多个token
     * @param mainGroup
     * @param fileType
     * @param preList
     * @param listener
     */
    public void getUploadTokens(BaseFragmentActivity mainGroup, int fileType, List<UploadModel> preList, OnUploadTokenListener listener) {
        this.mainGroup = mainGroup;
        this.fileType = fileType;
        this.preList = preList;
        this.listener = listener;

        // Fields are stored before this check, but an empty or null list returns without a request
        // or a callback.
        if (null == preList || preList.size() <= 0) {
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();

        int size = preList.size();

        for (int i = 0; i < size; i++) {
            String key = getKey(fileType, FileUtils.getFileFormat(preList.get(i).getPath()));
            Log.e("getPath", preList.get(i).getPath().toString());
            Log.e("key", key.toString());
            // The key is written back into each entry so UploadTask can later match the returned
            // tokens to entries by key.
            preList.get(i).setKey(key);
            stringBuilder.append(key);
            stringBuilder.append(",");
        }

        if (stringBuilder.length() <= 0) {
            return;
        }

        // Drops the trailing comma: keys "k1,k2," become "k1,k2".
        String keys = stringBuilder.substring(0, stringBuilder.length() - 1);

        // 获取token
        unsubscribe();
        // Network work runs on the io scheduler and the observer on the main thread, so listener
        // callbacks and toasts happen on the UI thread.
        subscription = Network.getUploadApi().getTokens(RequestUtil.getUploadTokens(mainGroup, keys))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    /**
     * 单张图片返回单个token
     * @param mainGroup
     * @param fileType
     * @param filePath
     * @param listener
     */
    public void getUploadToken(BaseFragmentActivity mainGroup, int fileType, String filePath, OnUploadTokenListener listener) {
        this.mainGroup = mainGroup;
        this.fileType = fileType;
        this.filePath = filePath;
        this.listener = listener;

        // Only the file extension decides between the gif and the generic name generator; fileType
        // is passed through unchanged.
        String key = getKey(fileType, FileUtils.getFileFormat(filePath));

        unsubscribe();
        subscription = Network.getUploadApi().getToken(RequestUtil.getUploadToken(mainGroup, key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private String getKey(int fileType, String format) {
        if ("gif".equals(format)) {
            return CommonUtils.getUploadGifFileName(mainGroup, fileType, "");
        } else {
            return CommonUtils.getUploadFileName(mainGroup, fileType);
        }
    }

    protected void unsubscribe() {
        // Does nothing when no request was made or it has already ended.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
}
