/*
 * Generic response wrapper that Gson fills from the API's JSON. code and success carry the
 * outcome, message carries the server's text, data or list carries the payload of type T, and
 * pagination tells whether more pages follow.
 */
package com.infrastructure.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The envelope of every API response, read and written by Gson with the field names below:
 * code (200 is success), success, message, data (one T), list (several T) and pagination.
 */
public class BaseModel<T> {
    private int code;
    private boolean success;
    private String message;
    private T data;
    private ArrayList<T> list;
    private Pagination pagination;

    public BaseModel() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public ArrayList<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        // An ArrayList, or null, is kept as given, so later changes to it show here. Any other
        // List is copied into a new ArrayList, because the field's type is ArrayList.
        if (list == null || list instanceof ArrayList) {
            this.list = (ArrayList<T>) list;
        } else {
            this.list = new ArrayList<>(list);
        }
    }

    public Pagination getPagination() {
        return pagination;
    }

    /**
     * Paging of a list response: whether a further page exists.
     */
    public static class Pagination {
        private boolean hasMore;

        public boolean isHasMore() {
            return hasMore;
        }
    }
}
