package com.hotel.ddms.models;

/**
 * A suggested search keyword (home/photogallerys/keyword/list).
 */
public class ShortcutKeyModel {
    private String keyword;

    public ShortcutKeyModel() {
    }

    public String getKeyword() {
        return keyword;
    }
}
