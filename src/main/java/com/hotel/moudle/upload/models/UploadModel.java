/*
 * Holds the state of one upload as plain getters and setters: the key and token from the server,
 * the local file path, and a success flag.
 */
package com.hotel.moudle.upload.models;

/**
 * One file to upload: the key and token the server hands out (qiniu/token, qiniu/tokens/post)
 * and the local path and outcome.
 */
public class UploadModel {
    private String key;
    private String token;
    private String path; // local file
    /**
     * False on a new model, so it counts as not uploaded until setUploadSuccess(true) is called.
     */
    private boolean isUploadSuccess;

    public UploadModel() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isUploadSuccess() {
        return isUploadSuccess;
    }

    public void setUploadSuccess(boolean uploadSuccess) {
        this.isUploadSuccess = uploadSuccess;
    }
}
