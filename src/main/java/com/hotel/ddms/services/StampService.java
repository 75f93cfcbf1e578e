/*
 * Publishes a stamp from a background service: it finds cover and picture groups whose local image
 * has no remote address yet, requests an upload token for each of them, compresses and uploads
 * those images one at a time, then posts the assembled stamp to the server. Progress and outcome
 * go out as broadcasts that share one action and carry a type string in the SSR_TYPE extra. The
 * static entry points save the local stamp id in preferences and start the service, and
 * onHandleIntent reads that id back so each successful upload can be written into the local cache.
 * One shared observer receives both the token response and the final send response and tells them
 * apart by whether data is set. The upload position and the success and error lists live in
 * instance fields that the chain of callbacks advances.
 */
package com.hotel.ddms.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hotel.ddms.BaseApplication;
import com.hotel.ddms.cache.StampCacheUtil;
import com.hotel.ddms.models.ActivityModel;
import com.hotel.ddms.models.CardModel;
import com.hotel.ddms.models.CouponInfoModel;
import com.hotel.ddms.models.ProductInfoModel;
import com.hotel.ddms.models.ShapeInfoModel;
import com.hotel.ddms.models.StampBlockModel;
import com.hotel.ddms.models.StampCategoryModel;
import com.hotel.ddms.models.StampGroupModel;
import com.hotel.ddms.models.StampModel;
import com.hotel.ddms.models.StampPicModel;
import com.hotel.ddms.models.StampTextModel;
import com.hotel.ddms.net.Network;
import com.hotel.moudle.upload.interfaces.OnCompressListener;
import com.hotel.moudle.upload.models.UploadModel;
import com.hotel.moudle.upload.net.RequestUtil;
import com.hotel.moudle.upload.utils.ImageCompressUtil;
import com.huaerlala.cu.utils.FileUtils;
import com.huaerlala.cu.utils.PreferencesUtils;
import com.infrastructure.models.BaseModel;
import com.infrastructure.utils.CommonUtils;
import com.infrastructure.utils.StringUtils;
import com.infrastructure.utils.ToastUtils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * 功能：发送图记的网络请求，
 * 图记发布的过程为，调用本后台线程上传图片，并在每个图片的上传状态变化时向外部发送一个广播
 * 当图记发送完成之后，再发送一条广播，里面包含StampModel模型(sendStampRecevier(String type, StampModel model))
 *
 */
public class StampService extends IntentService {

    private static Context mContext;
    protected Subscription subscription;

    /**
     * Groups parsed from the intent's JSON extra, in display order; index 0 is read as the cover
     * group when the stamp is sent.
     */
    private List<StampGroupModel> dataList;
    /**
     * Server-side stamp id passed through to the send request; it is null when the stamp is resent
     * from the cache.
     */
    private String stampId;
    /**
     * Local cache key, read from preferences rather than from the intent, used to record each
     * uploaded image's key in the cached stamp.
     */
    private String localStampId;
    /**
     * Maps an image name to its upload key. uploadImageList stores entries under the
     * compressed-file name from resetFileName, and send() adds entries under the original path so
     * they can be matched against getSdCardPath.
     */
    private Map<String, String> uploadSuccessPicMap = new HashMap<>();
    /**
     * Both lists are recreated for each handled intent and are read by send() once every image in
     * preList has been handled.
     */
    private List<UploadModel> uploadSuccessList;
    private List<UploadModel> uploadErrorList;
    /**
     * Index into preList of the image being handled; every branch in uploadImageList increments it
     * before recursing.
     */
    private int currPosition = 0;
    /**
     * Images that need uploading, in the order tokens were requested; each entry holds its path,
     * its assigned key and, after the token response, its token.
     */
    private List<UploadModel> preList;

    public StampService() {
        super("StampService");
    }

    public StampService(String name) {
        super(name);
    }

    /**
     * 发送图记
     */
    public static void sendStamp(Context context) {
        // Resumes a pending stamp: the preference holds the local id of the last stamp handed to
        // the service, and an empty value means nothing is pending.
        mContext = context;
        if (StringUtils.isEmpty(PreferencesUtils.getString(context, "com.hotel.stamp.services.stampId", ""))) {
            return;
        }
        StampModel data = StampCacheUtil.getStampCacheByLocalId(PreferencesUtils.getString(context, "com.hotel.stamp.services.stampId", ""));
        if (data == null || data.getStampGroupModelList() == null || data.getStampGroupModelList().size() <= 0) {
            // The cached stamp is gone or has no groups, so the pending id is cleared to stop
            // further retries of the same stamp.
            PreferencesUtils.putString(context, "com.hotel.stamp.services.stampId", "");
            return;
        }
        // Passes a null server id; the group list is serialized again because the service receives
        // it only as a JSON string extra.
        sendStamp(context, new Gson().toJson(data.getStampGroupModelList()), null, PreferencesUtils.getString(context, "com.hotel.stamp.services.stampId", ""));
    }

    /**
     * 发送图记
     */
    public static void sendStamp(Context context, String dataList, String stampId, String locaStampId) {
        mContext = context;
        Timber.d("***StampService dataList = " + dataList + "***");
        Timber.d("***StampService stampId = " + stampId + "***");
        Timber.d("***StampService locaStampId = " + locaStampId + "***");
        // The local id travels through preferences, not through the intent, and onHandleIntent
        // reads it back under the same key.
        PreferencesUtils.putString(context, "com.hotel.stamp.services.stampId", locaStampId);
        Intent intent = new Intent(context, StampService.class);
        intent.putExtra("com.hotel.stamp.services.stampDataList", dataList);
        intent.putExtra("com.hotel.stamp.services.stampId", stampId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Timber.d("***StampService 进入方法onHandleIntent(Intent intent)***");
        // Broadcast before the intent is checked, so a listener sees type 1000 even when the run
        // then fails.
        sendStampRecevier("1000");

        if (intent != null) {
            uploadSuccessList = new ArrayList<>();
            uploadErrorList = new ArrayList<>();
            Timber.d("***StampService 取出图片上传***");

            // Gson needs the TypeToken to rebuild List<StampGroupModel>; a missing extra gives
            // null, which the check below handles.
            dataList = new Gson().fromJson(intent.getStringExtra("com.hotel.stamp.services.stampDataList"), new TypeToken<List<StampGroupModel>>() {
            }.getType());
            stampId = intent.getStringExtra("com.hotel.stamp.services.stampId");
            localStampId = PreferencesUtils.getString(this, "com.hotel.stamp.services.stampId", "");
            Timber.d("***StampService dataList***" + dataList);

            if (dataList == null || dataList.size() <= 0) {
                Timber.e("***StampService 发送图记失败，获取到了要发布的数据，但数据中没有值***");
                sendStampRecevier("1003");
                return;
            }

            Timber.d("***StampService 取出图片上传***");

            // The scan runs on an io-scheduler thread. The source never calls onNext or
            // onCompleted; it either starts the token request or calls send() directly.
            Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {

                    List<UploadModel> list = new ArrayList<>();
                    // 0 封面    1 文本    2 图片    3 名片    4 分类和活动    5 附加内容    6 是否公开    7 图记券信息
                    for (StampGroupModel model : dataList) {
                        UploadModel uploadModel = new UploadModel();
                        if (model.getType() == 0) {
                            if (model.getStampCoverModel() != null) {
                                if (!StringUtils.isEmpty(model.getStampCoverModel().getSdCardPath())) {
                                    if (StringUtils.isEmpty(model.getStampCoverModel().getRealImageUrl())) {
                                        uploadModel.setPath(model.getStampCoverModel().getSdCardPath());
                                        list.add(uploadModel);
                                    }
                                }
                            }
                        } else if (model.getType() == 2) {
                            if (model.getStampPicModel() != null) {
                                if (!StringUtils.isEmpty(model.getStampPicModel().getSdCardPath())) {
                                    if (StringUtils.isEmpty(model.getStampPicModel().getRealPath())) {
                                        uploadModel.setPath(model.getStampPicModel().getSdCardPath());
                                        list.add(uploadModel);
                                    }
                                }
                            }
                        }
                    }

                    // With nothing to upload, send() runs straight away with empty success and
                    // error lists, so every group keeps its existing remote fields.
                    if (list.size() > 0) {
                        Timber.e("***StampService 开始获取上传图片Token列表***");
                        getUploadTokenList(list);
                    } else {
                        send();
                    }
                }
            }).subscribeOn(Schedulers.io()).cast(BaseModel.class).subscribe(observer);
        } else {
            // 接受到的数据为空
            Timber.e("***StampService 发送图记失败，获取到了要发布的数据，但数据中没有值***");
            sendStampRecevier("1006");
        }
    }

    /**
     * Shared by the token request and the stamp send request. A code other than 200 is a failure;
     * non-null data means the stamp was sent; otherwise the list is taken as the token response.
     */
    Observer<BaseModel> observer = new Observer<BaseModel>() {
        @Override
        public void onCompleted() {
            unsubscribe();
        }

        @Override
        public void onError(Throwable e) {
            unsubscribe();
            sendStampRecevier("1005");
        }

        @Override
        public void onNext(BaseModel baseModel) {
            if (baseModel.getCode() == 200) {
                if (baseModel.getData() != null) {
                    // 发送图片完成，发送图记完成
                    StampModel data = (StampModel) baseModel.getData();
                    if (data != null) {
                        sendStampRecevier("3002", data);
                    }
                } else {
                    List<UploadModel> list = baseModel.getList();
                    // 请求成功，获取到了tokens  下一步开始上传图片
                    if (list != null && list.size() > 0 && preList != null && list.size() == preList.size()) {
                        int size = preList.size();
                        // Matches by key rather than by position, so the response may list tokens
                        // in any order. For example, if the response order is k1,k0, the token for
                        // k1 still lands on preList entry 1.
                        for (int i = 0; i < size; i++) {
                            for (int j = 0; j < size; j++) {
                                if (list.get(i).getKey().equals(preList.get(j).getKey())) {
                                    preList.get(j).setToken(list.get(i).getToken());
                                }
                            }
                        }
                        sendStampRecevier("1002");
                        // Starts the upload chain at currPosition; from here on, control moves
                        // through the compress and upload callbacks.
                        uploadImageList();
                    } else {
                        Timber.d("****StampService 发送图记失败, token返回与之前对比不上，或者Token返回为空***");
                        sendStampRecevier("1005");
                    }
                }
            } else {
                Timber.d("****StampService 发送图记失败, 服务器返回错误***");
                // The server's message is shown to the user directly, using the application
                // context because the service has no window.
                ToastUtils.showToast(getApplicationContext(), baseModel.getMessage());
                sendStampRecevier("1005");
            }
        }
    };

    /**
     * 取消Subscription
     */
    protected void unsubscribe() {
        // Stops the previous request before the field is overwritten, and again once the shared
        // observer finishes or fails.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * 获取上传的Token列表，如果成功，则准备进行上传
     */
    public void getUploadTokenList(List<UploadModel> list) {
        // 获取到了要上传的图片，并成功组合成了List
        if (list != null && list.size() > 0) {
            sendStampRecevier("1001");
            // preList keeps the same list object, so the keys set below are the ones later matched
            // against the token response.
            preList = list;
            StringBuilder sb = new StringBuilder();
            int size = list.size();
            // Each image gets a generated upload file name as its key, built from its index. The
            // keys are joined with commas, so three keys k0, k1 and k2 become "k0,k1,k2" once the
            // trailing comma is cut.
            for (int i = 0; i < size; i++) {
                String url = CommonUtils.getUploadFileName(getApplicationContext(), 6, i + "");
                list.get(i).setKey(url);
                sb.append(url + ",");
            }
            if (sb.length() > 0) {
                String url = sb.substring(0, sb.length() - 1);
                unsubscribe();
                // The response is observed on the main thread, so onNext, and the upload chain it
                // starts, run there rather than on the service worker.
                subscription = Network.getUploadApi().getTokens(RequestUtil.getUploadTokens(getApplicationContext(), url))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
            } else {
                Timber.d("****StampService 发送图记失败, 需要获取的token为空***");
                sendStampRecevier("1004");
            }
        } else {
            // 未获取到要上传的图片List
            Timber.e("***StampService 发送图记失败，需要获取token的List为空***");
            sendStampRecevier("1003");
        }
    }

    /**
     * 获取到了要上传的图片列表
     */
    private void uploadImageList() {
        if (preList != null && preList.size() > 0) {

            // Base case of the recursion: once every entry has been handled, successfully or not,
            // the stamp is assembled and sent.
            if (currPosition >= preList.size()) {
                // 这里表示图片上传完成，数据加工完成
                send();
                return;
            }

            final UploadModel uploadModel = preList.get(currPosition);
            // Announces the image about to be handled, with its index, its path and the total
            // count taken from preList.
            sendStampRecevier("2001", currPosition, uploadModel.getPath());
            // 检查以前是否处理过
            if (!StringUtils.isEmpty(uploadSuccessPicMap.get(resetFileName(uploadModel.getPath())))) {
                // 已经处理过图片
                uploadModel.setKey(uploadSuccessPicMap.get(resetFileName(uploadModel.getPath())));
                uploadModel.setUploadSuccess(true);
                uploadSuccessList.add(uploadModel);
                sendStampRecevier("2006", currPosition, 100);
                currPosition++;
                uploadImageList();
            } else {
                // 处理这张图片
                if (StringUtils.isEmpty(uploadModel.getPath())) {
                    uploadErrorList.add(uploadModel);
                    currPosition++;
                    uploadImageList();
                } else {
                    File file = new File(uploadModel.getPath());
                    if (!file.exists()) {
                        uploadErrorList.add(uploadModel);
                        currPosition++;
                        uploadImageList();
                    } else {
                        // 先判断一个图片的情况,需要进行压缩
                        ImageCompressUtil.get(getApplicationContext())
                                .load(new File(uploadModel.getPath()))
                                .setFilename(FileUtils.getFileNameNoFormat(uploadModel.getPath()) + "1")
                                .putGear(3)
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        // Uploads the compressed file under the key and token that
                                        // were matched from the token response.
                                        BaseApplication.getUploadManager().put(file, uploadModel.getKey(), uploadModel.getToken(),
                                                new UpCompletionHandler() {
                                                    @Override
                                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                                        // Only status 200 counts as success. The key
                                                        // returned by the callback is stored, in the map
                                                        // under the compressed name and in the local cache
                                                        // under the original path, so a retry can reuse it.
                                                        if (info.statusCode == 200) {
                                                            sendStampRecevier("2002", currPosition);
                                                            uploadModel.setUploadSuccess(true);
                                                            uploadSuccessPicMap.put(resetFileName(uploadModel.getPath()), key);
                                                            uploadSuccessList.add(uploadModel);
                                                            StampCacheUtil.updateStampPathCacheByLocalId(localStampId, uploadModel.getPath(), key);
                                                            currPosition++;
                                                            uploadImageList();
                                                        } else {
                                                            sendStampRecevier("2003", currPosition);
                                                            uploadModel.setUploadSuccess(false);
                                                            uploadErrorList.add(uploadModel);
                                                            currPosition++;
                                                            uploadImageList();
                                                        }
                                                    }
                                                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                                                    @Override
                                                    public void progress(String key, double percent) {
                                                        // Converts the fraction to a whole percent capped at
                                                        // 100; for example, 0.537 becomes 53, and any value
                                                        // whose percent exceeds 100 is reported as 100.
                                                        sendStampRecevier("2006", currPosition, percent * 100 > 100 ? 100 : (int) (percent * 100));
                                                    }
                                                }, null));
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Timber.e("***StampService 发送图记失败，图片处理失败***");
                                        sendStampRecevier("2005", currPosition);
                                        uploadModel.setUploadSuccess(false);
                                        uploadErrorList.add(uploadModel);
                                        currPosition++;
                                        uploadImageList();
                                    }
                                }).launch();
                    }
                }
            }
        } else {
            Timber.e("***StampService 发送图记失败，没有可上传的图片列表***");
            sendStampRecevier("2004", currPosition);
        }
    }

    /**
     * 将所有的数据提交制定结构
     */
    private void send() {
        // Failures do not stop the send; type 3003 is broadcast, and the failed images' groups
        // keep empty remote fields.
        if (uploadErrorList != null && uploadErrorList.size() > 0) {
            // 发送一条广播，通知有图片上传失败
            sendStampRecevier("3003", null);
            Timber.e("***StampService 有图片上传失败，共" + uploadErrorList.size() + "张***");
        }
        // Fills in the remote field of each cover or picture group whose sdcard path now maps to
        // an uploaded key, and leaves fields that are already set untouched.
        if (uploadSuccessList != null && uploadSuccessList.size() > 0 && dataList != null && dataList.size() > 0) {
            sendStampRecevier("3001", null);

            // 有成功的，则更新所有成功的本地列表，同时刷新原先的列表

            for (UploadModel uploadModel: uploadSuccessList) {
                if (uploadModel.isUploadSuccess()) {
                    // Re-keys the entry by original path, because uploadImageList stored it under
                    // the compressed-file name while groups are matched by getSdCardPath.
                    uploadSuccessPicMap.put(uploadModel.getPath(), uploadModel.getKey());
                }

                // The whole group list is scanned for each successful upload, so a path shared by
                // several groups fills all of them.
                for (StampGroupModel model : dataList) {
                    if (model.getType() == 0) {
                        if (model.getStampCoverModel() != null) {
                            if (StringUtils.isEmpty(model.getStampCoverModel().getRealImageUrl())) {
                                if (!StringUtils.isEmpty(uploadSuccessPicMap.get(model.getStampCoverModel().getSdCardPath()))) {
                                    model.getStampCoverModel().setRealImageUrl(uploadSuccessPicMap.get(model.getStampCoverModel().getSdCardPath()));
                                }
                            }
                        }
                    } else if (model.getType() == 2) {
                        if (model.getStampPicModel() != null) {
                            if (StringUtils.isEmpty(model.getStampPicModel().getRealPath())) {
                                if (!StringUtils.isEmpty(uploadSuccessPicMap.get(model.getStampPicModel().getSdCardPath()))) {
                                    model.getStampPicModel().setRealPath(uploadSuccessPicMap.get(model.getStampPicModel().getSdCardPath()));
                                }
                            }
                        }
                    }
                }
            }
        }

        unsubscribe();
        // dataList is non-empty here because onHandleIntent returned early on an empty list, so
        // get(0) is safe; its cover model is sent as the cover. The response reaches the shared
        // observer.
        subscription = Network.getStampApi().sendStamp(
                com.hotel.ddms.net.RequestUtil.getSendStamp(
                        getApplicationContext(),
                        "1",
                        dataList.get(0).getStampCoverModel(),
                        getStampContent(),
                        stampId,
                        getStampCards(),
                        getStampCategorys(),
                        getStampIsPublic(),
                        getStampCouponInfo(),
                        getStampShapeInfo(),
                        getActivityIds(),
                        getStampProductInfo())

        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * 获取分类列表
     */
    private String getStampCategorys() {
        // Categories are read only from the group at index 1, and only if that group is type 4;
        // two category ids 3 and 7 give "3,7".
        if (dataList != null
                && dataList.size() > 1) {
            if (dataList.get(1).getType() == 4) {
                List<StampCategoryModel> stampCategoryModelList = dataList.get(1).getStampCategoryModelList();
                if (stampCategoryModelList != null
                        && stampCategoryModelList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (StampCategoryModel stampCategoryModel : stampCategoryModelList) {
                        sb.append(stampCategoryModel.getCategoryId());
                        sb.append(",");
                    }
                    if (sb.length() > 0) {
                        return sb.substring(0, sb.length() - 1);
                    }
                }
            }
        }
        return "";
    }

    /**
     * 获取活动列表
     */
    private String getActivityIds() {
        // Activities come from the same index-1 type-4 group as the categories and are joined the
        // same way.
        if (dataList != null
                && dataList.size() > 1) {
            if (dataList.get(1).getType() == 4) {
                List<ActivityModel> stampActivityModelList = dataList.get(1).getStampActivityModelList();
                if (stampActivityModelList != null
                        && stampActivityModelList.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (ActivityModel activityModel : stampActivityModelList) {
                        sb.append(activityModel.getActivityId());
                        sb.append(",");
                    }
                    if (sb.length() > 0) {
                        return sb.substring(0, sb.length() - 1);
                    }
                }
            }
        }
        return "";
    }

    /**
     * Scans from the end for a card group (type 3) with a non-null card model and returns 1 for
     * the company card, 2 for the user card, both as "1,2", or empty when neither is chosen.
     */
    private String getStampCards() {
        if (dataList != null
                && dataList.size() > 1) {

            for (int i = dataList.size() - 1; i >= 0; i--) {
                if (dataList.get(i).getType() == 3) {
                    CardModel model = dataList.get(i).getCardModel();
                    if (model != null) {
                        if (model.getCompanyNameCardDto() == null && model.getUserNameCardDto() == null) {
                            // 两个都未选择
                            return "";
                        } else if (model.getCompanyNameCardDto() != null && model.getUserNameCardDto() != null) {
                            return "1,2";
                        } else if (model.getCompanyNameCardDto() == null && model.getUserNameCardDto() != null) {
                            return "2";
                        } else if (model.getCompanyNameCardDto() != null && model.getUserNameCardDto() == null) {
                            return "1";
                        }
                    }
                }

            }
        }
        return "";
    }

    /**
     * 获取形象商品信息
     *
     * @return
     */
    private String getStampShapeInfo() {
        // Takes only the last type-5 group; the loop stops at that group even when its shape list
        // is empty, so earlier type-5 groups are never read.
        if (dataList != null
                && dataList.size() > 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = dataList.size() - 1; i >= 0; i--) {
                if (dataList.get(i).getType() == 5) {
                    List<ShapeInfoModel> shapeInfoModelList = dataList.get(i).getShapeInfoModelList();
                    if (shapeInfoModelList != null
                            && shapeInfoModelList.size() > 0) {
                        for (ShapeInfoModel shapeInfoModel : shapeInfoModelList) {
                            sb.append(shapeInfoModel.getShapeId());
                            sb.append(",");
                        }
                    }
                    break;
                }
            }
            if (sb.length() > 0) {
                return sb.substring(0, sb.length() - 1);
            }
        }
        return "";
    }

    /**
     * Same rule as getStampShapeInfo, applied to the product list of the last type-5 group.
     */
    private String getStampProductInfo() {
        if (dataList != null
                && dataList.size() > 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = dataList.size() - 1; i >= 0; i--) {
                if (dataList.get(i).getType() == 5) {
                    List<ProductInfoModel> productInfoModelList= dataList.get(i).getPhotoGalleryProductInfos();
                    if (productInfoModelList != null
                            && productInfoModelList.size() > 0) {
                        for (ProductInfoModel productInfoModel : productInfoModelList) {
                            sb.append(productInfoModel.getProductId());
                            sb.append(",");
                        }
                    }
                    break;
                }
            }
            if (sb.length() > 0) {
                return sb.substring(0, sb.length() - 1);
            }
        }
        return "";
    }


    /**
     * Returns the isPublic value of the last type-6 group as text, or "1" when no such group
     * exists or the list has only one group.
     */
    private String getStampIsPublic() {
        if (dataList != null
                && dataList.size() > 1
                && dataList != null
                && dataList.size() > 1) {

            for (int i = dataList.size() - 1; i >= 0; i--) {
                if (dataList.get(i).getType() == 6) {
                    return dataList.get(i).getIsPublic() + "";
                }
            }

        }
        return "1";
    }

    /**
     * Builds the body blocks from index 1 onward, which leaves out the cover at index 0. Text
     * groups become block type "0"; picture groups become block type "1" only if they have a
     * remote path, so images that failed to upload are left out.
     */
    private String getStampContent() {
        List<StampBlockModel> list = new ArrayList<>();
        if (dataList != null
                && dataList.size() > 1) {
            int size = dataList.size();

            for (int i = 1; i < size; i ++) {
                StampBlockModel blockModel = null;
                StampGroupModel model = dataList.get(i);
                if (model.getType() == 1) {
                    // Assumes a type-1 group always carries a text model, and a type-2 group a
                    // picture model.
                    StampTextModel textModel = model.getStampTextModel();
                    blockModel = new StampBlockModel();
                    blockModel.setBlockType("0");
                    blockModel.setBlockText(textModel.getBlockText());
                    blockModel.setHtmlContent(textModel.getHtmlContent());
                } else if (model.getType() == 2) {
                    StampPicModel stampPicModel = model.getStampPicModel();
                    if (!StringUtils.isEmpty(stampPicModel.getRealPath())) {
                        blockModel = new StampBlockModel();
                        blockModel.setBlockType("1");
                        blockModel.setBlockImageAddress(stampPicModel.getAddress());
                        blockModel.setBlockImageWidth(stampPicModel.getWhith() + "");
                        blockModel.setBlockImageHeight(stampPicModel.getHeight() + "");
                        // picX is copied into the lat field and picY into the lng field.
                        blockModel.setBlockImageLat(stampPicModel.getPicX());
                        blockModel.setBlockImageLng(stampPicModel.getPicY());
                        blockModel.setBlockImageTime(stampPicModel.getTakeTime());
                        blockModel.setBlockImagePath(stampPicModel.getRealPath());
                    }
                }

                if (blockModel != null) {
                    list.add(blockModel);
                }
            }
        }
        return new Gson().toJson(list);
    }

    /**
     * Serializes the coupon model of the last type-7 group, or an empty CouponInfoModel when none
     * exists. If the group's model is null, Gson writes the text "null".
     */
    private String getStampCouponInfo() {
        CouponInfoModel model = new CouponInfoModel();
        if (dataList != null
                && dataList.size() > 1) {

            for (int i = dataList.size() - 1; i >= 0; i--) {
                // 7 是图记券信息
                if (dataList.get(i).getType() == 7) {
                    model = dataList.get(i).getCouponInfoModel();
                    break;
                }

            }

        }

        return new Gson().toJson(model);
    }

    /**
     * Builds the name that compression gives its output by inserting "1" before the last dot:
     * "/sd/a.jpg" becomes "/sd/a1.jpg", a name without a dot such as "/sd/a" becomes "/sd/a1", and
     * an empty or null input gives "".
     */
    private String resetFileName(String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        int index = url.lastIndexOf('.');
        if (index < 0) {
            return url + "1";
        }
        return url.substring(0, index) + "1." + url.substring(index + 1);
    }

    /**
     * 发送广播
     *
     * @param message
     */
    public void sendStampRecevier(String type, String message, int imgsOfPosition) {
        Intent intent = new Intent("com.hotel.stamp.activitys.MainGroupActivity.StampReceiver");//接受到的intent action
        intent.putExtra("SSR_TYPE", type);
        intent.putExtra("SSR_MESSAGE", message);
        intent.putExtra("SSR_PROGRESS", imgsOfPosition);
        sendBroadcast(intent);
    }

    /**
     * 发送所有的数据，目前主要是发送成功后选中的Model
     */
    public void sendStampRecevier(String type, StampModel model) {
        Intent intent = new Intent("com.hotel.stamp.activitys.MainGroupActivity.StampReceiver");//接受到的intent action
        intent.putExtra("SSR_TYPE", type);
        intent.putExtra("SSR_STAMP_MODEL", model);
        sendBroadcast(intent);
    }

    /**
     * 发送图记状态广播
     */
    public void sendStampRecevier(String type) {
        Intent intent = new Intent("com.hotel.stamp.activitys.MainGroupActivity.StampReceiver");//接受到的intent action
        intent.putExtra("SSR_TYPE", type);
        sendBroadcast(intent);
    }

    /**
     * 图片上传状态变化时发送广播
     */
    public void sendStampRecevier(String type, int imgsOfPosition) {
        Intent intent = new Intent("com.hotel.stamp.activitys.MainGroupActivity.StampReceiver");//接受到的intent action
        intent.putExtra("SSR_TYPE", type);
        intent.putExtra("SSR_UPLOAD_IMG_POSITION", imgsOfPosition);

        intent.putExtra("SSR_STAMP_IMGLIST_SIZE", preList == null ? 0 : preList.size());
        sendBroadcast(intent);
    }

    /**
     * 图片开始上传时发送广播
     */
    public void sendStampRecevier(String type, int imgsOfPosition, String path) {
        Intent intent = new Intent("com.hotel.stamp.activitys.MainGroupActivity.StampReceiver");//接受到的intent action
        intent.putExtra("SSR_TYPE", type);
        intent.putExtra("SSR_UPLOAD_IMG_POSITION", imgsOfPosition);
        intent.putExtra("SSR_UPLOAD_IMG_PATH", path);

        intent.putExtra("SSR_STAMP_IMGLIST_SIZE", preList == null ? 0 : preList.size());
        sendBroadcast(intent);
    }

    /**
     * Carries the percent of a single image in SSR_UPLOAD_IMG_POSITION_PROGRESS, together with its
     * index and the total image count.
     */
    public void sendStampRecevier(String type, int imgsOfPosition, int precent) {
        Intent intent = new Intent("com.hotel.stamp.activitys.MainGroupActivity.StampReceiver");//接受到的intent action
        intent.putExtra("SSR_TYPE", type);
        intent.putExtra("SSR_UPLOAD_IMG_POSITION", imgsOfPosition);
        intent.putExtra("SSR_UPLOAD_IMG_POSITION_PROGRESS", precent);

        intent.putExtra("SSR_STAMP_IMGLIST_SIZE", preList == null ? 0 : preList.size());
        sendBroadcast(intent);
    }
}
