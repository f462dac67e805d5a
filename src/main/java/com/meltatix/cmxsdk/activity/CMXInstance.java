/*
 * Reads and writes the SDK's settings through CMXPreference. Every public setter and getter wraps
 * set or get with a key the caller chooses, so the method name doesn't pick the key: setToken("k",
 * v) and getMacId("k") use the same entry. getInstance makes a new object on each call; the values
 * live only in the preference store.
 */
package com.meltatix.cmxsdk.activity;

import android.content.Context;

import com.meltatix.cmxsdk.utils.CMXPreference;

/**
 * The SDK's settings: credentials and server URLs, each kept under the key its caller passes, in
 * the CMXPreference store.
 */
public class CMXInstance {

    /**
     * Used for every preference read and write.
     */
    private Context context;

    public CMXInstance(Context context) {
        this.context = context;
    }

    /**
     * Not cached; each call returns a new wrapper over the same store.
     */
    public static CMXInstance getInstance(Context context) {
        return new CMXInstance(context);
    }

    /**
     * The value is saved under the caller's key as given.
     */
    private void set(String key, String value) {
        CMXPreference.saveSharedPreference(context, key, value);
    }

    /**
     * Reads the value saved under the caller's key.
     */
    private String get(String key) {
        return CMXPreference.getSharedPrefStringValue(context, key);
    }

    public void setToken(String key, String value) {
        set(key, value);
    }

    public String getToken(String key) {
        return get(key);
    }

    public void setMacId(String key, String value) {
        set(key, value);
    }

    public String getMacId(String key) {
        return get(key);
    }

    public void setCategory(String key, String value) {
        set(key, value);
    }

    public String getCategory(String key) {
        return get(key);
    }

    public void setCampusUrl(String key, String value) {
        set(key, value);
    }

    public String getCampusUrl(String key) {
        return get(key);
    }

    public void setFloorIdUrl(String key, String value) {
        set(key, value);
    }

    public String getFloorIdUrl(String key) {
        return get(key);
    }

    public void setFloorMapUrl(String key, String value) {
        set(key, value);
    }

    public String getFloorMapUrl(String key) {
        return get(key);
    }

    public void setLocationOnFloorMapUrl(String key, String value) {
        set(key, value);
    }

    public String getLocationOnFloorMapUrl(String key) {
        return get(key);
    }

    public void setPoiUrl(String key, String value) {
        set(key, value);
    }

    public String getPoiUrl(String key) {
        return get(key);
    }

    public void setContextUrl(String key, String value) {
        set(key, value);
    }
}
