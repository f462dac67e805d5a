/*
 * Reads the "status" and "msg" fields of a JSON response into a two-element array of status and
 * message.
 */
package com.meltatix.cmxsdk.utils;

import org.json.JSONObject;

/**
 * Parse from the response
 */
public class CommonParse {

    private static final String TAG = "CommonParse";

    private static final String STATUS = "status", MSG = "msg";

    /**
     * Falls back to {"0", "fail"} when status is "0" or on any exception, including a missing msg.
     * For example, {"status":"1","msg":"ok"} gives {"1", "ok"}.
     */
    public static String[] parseResponse(String response) {
        String[] result = {"0", "fail"};

        try {
            JSONObject jsonObjectParent = ParseJson.parseJsonObject(response);
            String status = jsonObjectParent.getString(STATUS);
            String message = jsonObjectParent.getString(MSG);

            if (status.equals("0")) {
                result[0] = "0";
                result[1] = "fail";
            } else {
                result[0] = status;
                result[1] = message;
            }
        } catch (Exception e) {
            Logger.debug(TAG, e);
        }

        return result;
    }
}
