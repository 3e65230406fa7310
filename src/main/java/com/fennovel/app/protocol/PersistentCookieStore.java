/*
 * Keeps OkHttp cookies in a private SharedPreferences file, as one string set per host. add()
 * replaces any stored cookie with the same name and path. get() returns only stored cookies that
 * are unexpired and match the URL.
 */
package com.fennovel.app.protocol;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 保存服务器的 Cookie（按主机存在 SharedPreferences 里），请求时带上未过期且匹配的 Cookie
 */
public class PersistentCookieStore {

    private static final String PREFS = "cookie_store";
    private final SharedPreferences mPrefs;

    public PersistentCookieStore(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Rebuilds the host's set without the old cookie of the same name and path, then adds the new
     * one only if it is unexpired. Sending an expired cookie therefore deletes the stored one.
     */
    public synchronized void add(HttpUrl url, Cookie cookie) {
        Set<String> kept = new HashSet<>();
        for (Cookie old : read(url)) {
            if (!old.name().equals(cookie.name()) || !old.path().equals(cookie.path())) {
                kept.add(old.toString());
            }
        }
        if (cookie.expiresAt() > System.currentTimeMillis()) {
            kept.add(cookie.toString());
        }
        mPrefs.edit().putStringSet(url.host(), kept).apply();
    }

    public synchronized List<Cookie> get(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (Cookie cookie : read(url)) {
            // Expiry is checked again on read, because stored cookies can expire after they were
            // saved.
            if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }

    private List<Cookie> read(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        // Stored strings are parsed again against the request URL; any that Cookie.parse rejects
        // are skipped.
        for (String text : mPrefs.getStringSet(url.host(), new HashSet<String>())) {
            Cookie cookie = Cookie.parse(url, text);
            if (cookie != null) {
                cookies.add(cookie);
            }
        }
        return cookies;
    }
}
