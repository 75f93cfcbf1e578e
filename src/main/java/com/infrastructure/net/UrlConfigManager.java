/*
 * Reads the bundled URL settings once and resolves page keys against the server root. findURL
 * looks a key up and turns relative paths into full URLs under getServerUrl, which BaseNetwork
 * also uses as its Retrofit base. The settings object is loaded lazily and then shared.
 */
package com.infrastructure.net;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The URL settings that ship with the code, in com/infrastructure/net/url.properties on the class
 * path: the server root (overridden by the system property {@value #SERVER_PROPERTY}) and the
 * pages looked up by key.
 */
public class UrlConfigManager {
    /**
     * System property that points the app at another server root, e.g. http://127.0.0.1:PORT/.
     */
    public static final String SERVER_PROPERTY = "ddms.server";
    private static final String SETTINGS = "com/infrastructure/net/url.properties";
    private static Properties settings;

    /**
     * The configured page of that key, or null when there is none.
     */
    public static URLData findURL(Context context, String key) {
        String value = getSettings().getProperty(key);
        // Blank values count as missing, and the server key is refused, so the root is never
        // handed out as a page.
        if (value == null || value.trim().length() == 0 || "server".equals(key)) {
            return null;
        }
        value = value.trim();
        URLData urlData = new URLData();
        if (value.startsWith("http://") || value.startsWith("https://")) {
            urlData.setUrl(value);
        } else {
            urlData.setUrl(getServerUrl() + (value.startsWith("/") ? value.substring(1) : value));
        }
        return urlData;
    }

    /**
     * The server root, always ending in "/": the system property if set, else the settings file.
     */
    static String getServerUrl() {
        // Read on every call, so setting the property at runtime redirects later lookups.
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().length() == 0) {
            server = getSettings().getProperty("server");
        }
        server = server.trim();
        return server.endsWith("/") ? server : server + "/";
    }

    private static synchronized Properties getSettings() {
        // Loaded once under the class lock. A missing or unreadable file throws instead of leaving
        // the settings empty.
        if (settings == null) {
            Properties properties = new Properties();
            InputStream in = UrlConfigManager.class.getClassLoader().getResourceAsStream(SETTINGS);
            if (in == null) {
                throw new IllegalStateException(SETTINGS + " is missing from the class path");
            }
            try {
                properties.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + SETTINGS, e);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            settings = properties;
        }
        return settings;
    }
}
