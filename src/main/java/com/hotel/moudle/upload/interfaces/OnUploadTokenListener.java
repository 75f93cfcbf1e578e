/*
 * Callback reporting an upload-token failure, or success with the returned main, small and big
 * image models.
 */
package com.hotel.moudle.upload.interfaces;

import com.hotel.moudle.upload.models.UploadModel;

import java.util.List;

public interface OnUploadTokenListener {
    void onError();
    void onTokenSuccess(UploadModel uploadModel, List<UploadModel> smallImages, List<UploadModel> bigImages);

}
