/*
 * Static helpers that save, read and remove string, int, boolean and float values by key in one
 * private SharedPreferences file. Every public method first calls initialize, which looks up the
 * file from the given context and puts it and a fresh editor into the two static fields. The save
 * and clear methods then stage changes on that editor, and closePreference writes them out.
 * Because the fields are shared, each call replaces whatever the previous call left there.
 */
package com.lanretec.nview.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesData {

    /**
     * Name of the preferences file that every helper reads and writes.
     */
    private static String preferenceName = "hclcmx";
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences.Editor editor;

    /**
     * Runs at the start of each public call, so the static fields hold the file and editor for the
     * context passed most recently.
     */
    private static void initialize(Context context) {
        sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    /**
     * Staged edits are written with apply and then commit on the same editor; the boolean that
     * commit returns is not checked.
     */
    private static void closePreference() {
        editor.apply();
        editor.commit();
    }

    public static void saveSharedPreference(Context context, String key, String value) {
        initialize(context);
        editor.putString(key, value);
        closePreference();
    }

    /**
     * Pairs key[i] with values[i]. With fewer values than keys the loop throws
     * ArrayIndexOutOfBoundsException before closePreference, so nothing staged is written; extra
     * values are ignored, e.g. keys {a,b} with values {x,y,z} stores a=x and b=y.
     */
    public static void saveSharedPreference(Context context, String[] key, String[] values) {
        initialize(context);
        int index=0;
        for (String aKey : key) {
            editor.putString(aKey, values[index]);
            index++;
        }
        closePreference();
    }

    public static void saveSharedPreference(Context context, String key, int value) {
        initialize(context);
        editor.putInt(key, value);
        closePreference();
    }

    /**
     * Same index pairing and length rule as the string array overload.
     */
    public static void saveSharedPreference(Context context, String[] key, int[] values) {
        initialize(context);
        int index=0;
        for (String aKey : key) {
            editor.putInt(aKey, values[index]);
            index++;
        }
        closePreference();
    }

    public static void saveSharedPreference(Context context, String key, boolean value) {
        initialize(context);
        editor.putBoolean(key, value);
        closePreference();
    }

    public static void saveSharedPreference(Context context, String[] key, boolean[] values) {
        initialize(context);
        int index=0;
        for (String aKey : key) {
            editor.putBoolean(aKey, values[index]);
            index++;
        }
        closePreference();
    }

    public static void saveSharedPreference(Context context, String key, float value) {
        initialize(context);
        editor.putFloat(key, value);
        closePreference();
    }

    public static void saveSharedPreference(Context context, String[] key, float[] values) {
        initialize(context);
        int index=0;
        for (String aKey : key) {
            editor.putFloat(aKey, values[index]);
            index++;
        }
        closePreference();
    }

    /**
     * Returns the empty string when the key is absent, so a missing value and a stored empty
     * string look the same.
     */
    public static String getSharedPrefStringValue(Context context, String key) {
        initialize(context);
        return sharedPreferences.getString(key, "");
    }

    /**
     * A missing key reads as 0.
     */
    public static int getSharedPrefIntegerValue(Context context, String key) {
        initialize(context);
        return sharedPreferences.getInt(key, 0);
    }

    public static boolean getSharedPrefBooleanValue(Context context, String key) {
        initialize(context);
        return sharedPreferences.getBoolean(key, false);
    }

    public static float getSharedPrefFloatValue(Context context, String key) {
        initialize(context);
        return sharedPreferences.getFloat(key, 0);
    }

    public static void clearSharedPreference(Context context, String key) {
        initialize(context);
        editor = sharedPreferences.edit();
        editor.remove(key);
        closePreference();
    }

    public static void clearSharedPreference(Context context) {
        initialize(context);
        editor = sharedPreferences.edit();
        editor.clear();
        closePreference();
    }

}
