/*
 * Uploads images to cloud storage through a shared UploadManager, either one model at once or a
 * list in sequence. For a list, uploadImage first copies each fetched token onto the pre-upload
 * entry with the same key, then uploadImageList walks preList by currPosition. Each upload or
 * compression callback records the entry in the success or error list, advances the index and
 * calls uploadImageList again, until the end is reached and successList reports both lists. A path
 * already uploaded in this task reuses its stored key instead of uploading again. setCancel aborts
 * transfers through the cancellation signal and halts the chain on failure.
 */
package com.hotel.moudle.upload.task;

import android.net.Uri;

import com.hotel.moudle.upload.interfaces.OnCompressListener;
import com.hotel.moudle.upload.models.UploadModel;
import com.hotel.moudle.upload.utils.ImageCompressUtil;
import com.huaerlala.cu.utils.FileUtils;
import com.infrastructure.activitys.BaseFragmentActivity;
import com.infrastructure.net.BaseNetwork;
import com.infrastructure.utils.StringUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadTask {
    /**
     * Set through setCancel; read by the upload cancellation signal and by both failure callbacks,
     * which stop advancing the chain while it is true.
     */
    private boolean isCancel = false;
    /**
     * When true, list uploads compress each image first and upload the compressed file; the
     * single-model upload path does not read it.
     */
    private boolean isCompress = false;
    /**
     * Index into preList of the entry being processed; only the callbacks and the skip branches
     * advance it, one step per entry.
     */
    private int currPosition = 0;
    /**
     * Created lazily by getUploadManager and shared by every UploadTask instance, so its
     * configuration is fixed at first use.
     */
    private static UploadManager uploadManager;                                 // 七牛上传管理

    /**
     * Maps resetFileName(local path) to the storage key returned for it, so a repeated path in
     * preList reuses that key; for example "/d/a.jpg" is stored under "/d/a1.jpg".
     */
    private Map<String, String>uploadSuccessPicMap = new HashMap<>();
    private UploadModel uploadModel;                                            // 单张图片上传
    private List<UploadModel> preList;                                          // 预上传列表
    /**
     * Entries here carry both key and token; uploadImage matches them to preList entries by key.
     */
    private List<UploadModel> tempTokenList;                                    // 获取到的token列表
    private List<UploadModel> uploadSuccessList;                                // 上传成功列表
    private List<UploadModel> uploadErrorList;                                  // 上传失败列表
    private OnUploadSuccessListener onUploadSuccessListener;
    private BaseFragmentActivity mainGroup;

    /**
     * 上传单张图片
     * @param uploadModel
     */
    public UploadTask(UploadModel uploadModel) {
        this.uploadModel = uploadModel;
        this.init();
    }

    /**
     * 上传单张图片
     * @param uploadModel
     * @param isCompress
     */
    public UploadTask(UploadModel uploadModel, boolean isCompress) {
        this.uploadModel = uploadModel;
        this.isCompress = isCompress;
        this.init();
    }

    /**
     * 上传多张图片
     * @param mainGroup
     * @param preList
     * @param tempTokenList
     */
    public UploadTask(BaseFragmentActivity mainGroup, List<UploadModel> preList, List<UploadModel> tempTokenList) {
        // List mode keeps the lists by reference, and preList entries are modified in place
        // (token, key, success flag).
        this.mainGroup = mainGroup;
        this.preList = preList;
        this.tempTokenList = tempTokenList;
        this.init();
    }

    /**
     * 上传多张图片
     * @param mainGroup
     * @param preList
     * @param tempTokenList
     * @param isCompress
     */
    public UploadTask(BaseFragmentActivity mainGroup, List<UploadModel> preList, List<UploadModel> tempTokenList, boolean isCompress) {
        this.mainGroup = mainGroup;
        this.preList = preList;
        this.tempTokenList = tempTokenList;
        this.isCompress = isCompress;
        this.init();
    }


    /**
     * 初始化七牛管理
     * @return
     */
    public static UploadManager getUploadManager() {
        // Built only on the first call; later calls return the same instance even if the base URL
        // has changed since.
        if (uploadManager == null) {
            // Uploads go to the host of the app's server setting, which takes them.
            String host = Uri.parse(BaseNetwork.getBaseH5WebUrl()).getAuthority();
            uploadManager = new UploadManager(new Configuration.Builder()
                    .zone(new FixedZone(new String[]{host})).useHttps(false).build());
        }
        return uploadManager;
    }

    private void init() {
        // Fresh result lists for each task; successList hands these same list objects to the
        // listener.
        uploadSuccessList = new ArrayList<>();
        uploadErrorList = new ArrayList<>();
    }

    /**
     * 完成token 获取后进行的上传图片的操作
     */
    public void uploadImage() {
        // List mode needs a non-empty token list exactly as long as preList; anything else falls
        // through to single mode or the error branch.
        if (null != tempTokenList && tempTokenList.size() > 0 && null != preList && tempTokenList.size() == preList.size()) {
            // Pairwise key match: every preList entry whose key equals a token entry's key
            // receives that token, so the two lists need not be in the same order; entries with no
            // match keep whatever token they had.
            for (int i = 0, size = preList.size(); i < size; i++) {
                for (int j = 0; j < size; j++) {
                    if (tempTokenList.get(i).getKey().equals(preList.get(j).getKey())) {
                        preList.get(j).setToken(tempTokenList.get(i).getToken());
                    }
                }
            }
            uploadImageList();
        }
        // 处理单张图片上传
        else if (null != uploadModel) {
            uploadImageToQiNiu(uploadModel);
        }
        // 异常处理
        else {
            // Reached when neither usable lists nor a single model were given; the listener must
            // already be set, and the message passed is null.
            onUploadSuccessListener.onUploadError(null);
        }
    }

    /**
     * 上传多张图片
     */
    private void uploadImageList() {
        // Each entry starts only after the previous one's callback or skip branch has advanced
        // currPosition; a null or empty preList does nothing and no callback fires.
        if (null != preList && preList.size() > 0) {
            // End of list: both result lists are reported together.
            if (currPosition >= preList.size()) {
                onUploadSuccessListener.successList(uploadSuccessList, uploadErrorList);
                return;
            }
            final UploadModel uploadModel = preList.get(currPosition);
            // Same path already uploaded in this task: reuse its key, mark success and move on
            // without uploading.
            if (!StringUtils.isEmpty(uploadSuccessPicMap.get(resetFileName(uploadModel.getPath())))) {
                uploadModel.setKey(uploadSuccessPicMap.get(resetFileName(uploadModel.getPath())));
                uploadModel.setUploadSuccess(true);
                uploadSuccessList.add(uploadModel);
                currPosition++;
                uploadImageList();
                return;
            }
            // 本地路径为空
            if (StringUtils.isEmpty(uploadModel.getPath())) {
                currPosition++;
                uploadImageList();
                return;
            }
            // 本地文件不存在
            if (!new File(uploadModel.getPath()).exists()) {
                currPosition++;
                uploadImageList();
                return;
            }
            if (isCompress) {
                // The compressed copy, named after the original with "1" appended, is what gets
                // uploaded; the entry's key and token stay unchanged.
                ImageCompressUtil.get(mainGroup).load(new File(uploadModel.getPath()))
                        .setFilename(FileUtils.getFileNameNoFormat(uploadModel.getPath()) + "1")
                        .putGear(3)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                uploadImageToQiNiu(file, uploadModel);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A compression failure counts as an upload error; when cancelled,
                                // the chain stops here and successList is never called.
                                if (!isCancel) {
                                    uploadModel.setUploadSuccess(false);
                                    uploadErrorList.add(uploadModel);
                                    currPosition++;
                                    uploadImageList();
                                }
                            }
                        }).launch();
            } else {
                // Without compression the original file is uploaded directly.
                uploadImageToQiNiu(new File(uploadModel.getPath()), uploadModel);
            }
        }
    }

    /**
     * 图片上传到七牛
     * @param file
     * @param uploadModel
     */
    private void uploadImageToQiNiu(final File file, final UploadModel uploadModel) {
        //上传时，需要token工具类信息和文件保存在七牛的key值
        getUploadManager().put(file, uploadModel.getKey(), uploadModel.getToken(), new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // 200表示成功
                        if (info.statusCode == 200) {
                            // 记录成功信息
                            uploadModel.setUploadSuccess(true);
                            // The key argument from the service is remembered under the renamed
                            // local path, so a later duplicate path skips its own upload.
                            uploadSuccessPicMap.put(resetFileName(uploadModel.getPath()), key);
                            uploadSuccessList.add(uploadModel);
                            currPosition++;
                            uploadImageList();
                        } else {
                            // Failures are recorded only while not cancelled; after cancel the
                            // index stays put and the chain ends without a final report.
                            if (!isCancel) {
                                uploadModel.setUploadSuccess(false);
                                uploadErrorList.add(uploadModel);
                                currPosition++;
                                uploadImageList();
                            }
                        }
                    }
                },
                new UploadOptions(
                        null,
                        null,
                        false,
                        null,
                        new UpCancellationSignal() {
                            @Override
                            public boolean isCancelled() {
                                // The upload manager consults this signal, so setCancel(true) can
                                // abort a transfer already in progress.
                                return isCancel;
                            }
                        }));
    }

    /**
     * Single-model path: uploads the file at the model's path with its key and token, without
     * options or a cancellation signal, and reports onUploadSuccess(path, key) on status 200 or
     * onUploadError("upload error") otherwise.
     */
    public void uploadImageToQiNiu(final UploadModel uploadModel) {
        //上传时，需要token工具类信息和文件保存在七牛的key值
        getUploadManager().put(new File(uploadModel.getPath()), uploadModel.getKey(), uploadModel.getToken(), new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // 200表示成功
                        if (info.statusCode == 200) {
                            onUploadSuccessListener.onUploadSuccess(uploadModel.getPath(), key);
                        } else {
                            onUploadSuccessListener.onUploadError("upload error");
                        }
                    }
                },
                null);
    }

    /**
     * 文件名称加1
     * @param path
     */
    private String resetFileName(String path) {
        // Inserts "1" before the last dot: "/d/a.b.png" becomes "/d/a.b1.png", "/d/a" becomes
        // "/d/a1", and an empty path gives "".
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        int index = path.lastIndexOf('.');
        if (index < 0) {
            return path + "1";
        }
        return path.substring(0, index) + "1" + "." + path.substring(index + 1);
    }

    public void setOnUploadSuccessListener(OnUploadSuccessListener onUploadSuccessListener) {
        this.onUploadSuccessListener = onUploadSuccessListener;
    }

    /**
     * Single-model uploads end in onUploadSuccess or onUploadError, which uploadImage also calls
     * when it has no usable input; a list upload ends in one successList call.
     */
    public interface OnUploadSuccessListener {
        void onUploadError(String msg);

        // 上传单张图片成功
        void onUploadSuccess(String path, String url);

        // 上传多张图片成功 成功/失败列表
        void successList(List<UploadModel> successList, List<UploadModel> errorList);
    }

    /**
     * Takes effect at the next check by the cancellation signal or a failure callback; setting it
     * does not itself notify the listener.
     */
    public void setCancel(boolean cancel) {
        isCancel = cancel;
    }
}
