/*
 * Requests upload tokens for one file or a list of files through the upload module's Network API.
 * The call runs on the io scheduler and delivers on the main thread to one shared observer. Every
 * request first cancels the previous one through unsubscribe(), and the observer unsubscribes
 * again when the request completes or fails. Because the Subscription is static, at most one token
 * request is active across all instances.
 */
package com.hotel.moudle.user_moudle.tasks;

import android.content.Context;

import com.hotel.moudle.upload.models.UploadModel;
import com.hotel.moudle.upload.net.Network;
import com.hotel.moudle.upload.net.RequestUtil;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.CommonUtils;

import java.util.List;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadTaskUtil {
    private Context mainGroup;//上下文
    /**
     * Being static, a request started from any instance cancels one still in flight from another
     * instance.
     */
    protected static Subscription subscription;
    private List<UploadModel> preList;//数据列表
    private int fileType;//类型
    Observer<BaseModel> observer = new Observer<BaseModel>() {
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
            // A response counts as success only when code is 200 and data is non-null; anything
            // else is ignored.
            if (baseModel.getCode() == 200 && baseModel.getData() != null)//请求成功
            {
                UploadModel um = (UploadModel) baseModel.getData();


            }

        }
    };


    /**
     * 获取上传单图token
     */
    public void getUploadToken() {

        String fileName = CommonUtils.getUploadFileName(mainGroup, fileType);//获取上传完整名字
        // The earlier request is cancelled before the new one is stored, so it cannot deliver to
        // the shared observer afterwards.
        unsubscribe();
        subscription = Network.getUploadApi().getToken(RequestUtil.getUploadToken(mainGroup, fileName))
                .subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * 获取图片多上传信息
     */
    public void getUploadTokenList() {
        if (preList == null || preList.size() <= 0)
            return;//直接返回，不再进行。
        StringBuilder stringBuilder = new StringBuilder();
        //获取完整上传图片名字，主要是为了生成Keys
        for (int index = 0, l = preList.size(); index < l; index++) {
            // The index is passed as a string ("0", "1", …) so that each file in the batch gets
            // its own name.
            String fileName = CommonUtils.getUploadFileName(mainGroup, fileType, index + "");//获取上传完整名字,
            // Each model keeps its generated key, in the same order as the keys list sent.
            preList.get(index).setKey(fileName);
            stringBuilder.append(fileName);
            stringBuilder.append(",");
        }
        if (stringBuilder.length() <= 0) return;
        // Drops the trailing comma: names a and b build "a,b,", which becomes "a,b".
        String keys = stringBuilder.substring(0, stringBuilder.length() - 1);
        unsubscribe();
        subscription = Network.getUploadApi().getTokens(RequestUtil.getUploadTokens(mainGroup, keys))
                .subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);


    }

    protected static void unsubscribe(){
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

}
