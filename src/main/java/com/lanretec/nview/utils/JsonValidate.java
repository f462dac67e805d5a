/*
 * Reads optional values from a JSONObject, returning the caller's default instead of failing when
 * the key is absent or holds JSON null.
 */
package com.lanretec.nview.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonValidate {
    public static String view(JSONObject object, String paramKey, String defVal,
                              boolean trim) throws JSONException {
        String value = defVal;
        if (!object.isNull(paramKey)) {
            // The text "null" in any letter case, such as "Null", is treated as absent too.
            if (object.getString(paramKey).toUpperCase().equals("NULL")) {
                value = defVal;
            } else {
                // The trim flag strips no whitespace; it only makes an empty string fall back to
                // defVal, so "  " is still returned as it is.
                if (trim) {
                    if (object.getString(paramKey).equals("")) {
                        value = defVal;
                    } else {
                        value = object.getString(paramKey);
                    }
                } else {
                    value = object.getString(paramKey);
                }
            }
        }
        return value;
    }

    /**
     * A present value of the wrong type still throws JSONException, and a bare null default
     * matches both this and the JSONArray overload, so it needs a cast.
     */
    public static JSONObject view(JSONObject object, String key,
                                  JSONObject defval) throws JSONException {
        JSONObject value = defval;
        if (!object.isNull(key)) {
            value = object.getJSONObject(key);
        }

        return value;
    }

    public static JSONArray view(JSONObject object, String key,
                                 JSONArray defval) throws JSONException {
        JSONArray value = defval;
        if (!object.isNull(key)) {
            value = object.getJSONArray(key);
        }

        return value;
    }
}
