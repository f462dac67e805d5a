/*
 * Static wrapper over the private "cmxSDK" SharedPreferences file for saving, reading and clearing
 * string, int, boolean and float values. Every public method first calls initialize, which looks
 * up the file from the given Context and opens a new editor. Each write ends with closePreference.
 */
package com.meltatix.cmxsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class CMXPreference {

    private static String preferenceName = "cmxSDK";

    private static SharedPreferences sharedPreferences;

    private static SharedPreferences.Editor editor;

    private static void initialize(Context context) {
        sharedPreferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

    }

    /**
     * commit writes synchronously, so the values are persisted by the time a save method returns.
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

    public static void saveSharedPreference(Context context, String[] keys, String[] values) {
        initialize(context);

        // values must be at least as long as keys. A shorter array throws
        // ArrayIndexOutOfBoundsException before closePreference runs, so none of the batch is
        // saved. Extra values are ignored, and a repeated key keeps its last value.
        int i = 0;
        for (String key : keys) {
            editor.putString(key, values[i++]);
        }

        closePreference();
    }

    public static void saveSharedPreference(Context context, String key, int value) {
        initialize(context);
        editor.putInt(key, value);
        closePreference();
    }

    public static void saveSharedPreference(Context context, String[] keys, int[] values) {
        initialize(context);

        int i = 0;
        for (String key : keys) {
            editor.putInt(key, values[i++]);
        }

        closePreference();
    }

    public static void saveSharedPreference(Context context, String key, boolean value) {
        initialize(context);
        editor.putBoolean(key, value);
        closePreference();
    }

    public static void saveSharedPreference(Context context, String[] keys, boolean[] values) {
        initialize(context);

        int i = 0;
        for (String key : keys) {
            editor.putBoolean(key, values[i++]);
        }

        closePreference();
    }

    public static void saveSharedPreference(Context context, String key, float value) {
        initialize(context);
        editor.putFloat(key, value);
        closePreference();
    }

    public static void saveSharedPreference(Context context, String[] keys, float[] values) {
        initialize(context);

        int i = 0;
        for (String key : keys) {
            editor.putFloat(key, values[i++]);
        }

        closePreference();
    }

    public static String getSharedPrefStringValue(Context context, String key) {
        initialize(context);
        // The defaults are "", 0, false and 0.0f, so a missing key reads the same as a stored
        // default value.
        return sharedPreferences.getString(key, "");
    }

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
        return sharedPreferences.getFloat(key, 0.0f);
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
        // Removes every key in the cmxSDK file, not just those saved by one caller.
        editor.clear();
        closePreference();
    }
}
