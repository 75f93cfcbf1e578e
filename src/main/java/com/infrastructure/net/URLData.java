/*
 * Bean holding a page's full URL, already resolved against the server root.
 */
package com.infrastructure.net;

/**
 * One configured page, as UrlConfigManager finds it by key.
 */
public class URLData {
    private String url;

    public URLData() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
