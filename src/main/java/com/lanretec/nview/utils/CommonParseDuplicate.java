/*
 * Reduces a JSON reply to a two-element array, with the value under Constants.STATUS at index 0
 * and the value under Constants.MSG at index 1.
 */
package com.lanretec.nview.utils;

import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ParseJson;
import com.lanretec.nview.vertical.common.Constants;

import org.json.JSONObject;

public class CommonParseDuplicate {
    private static final String TAG = "CommonParse";
    public static String[] parseResponse(String resultJSONString) {

        Logger.debug(TAG, "***Response***" + resultJSONString);
        // These defaults survive any failure; neither slot is written until both values are read,
        // so a missing message also leaves the status at "0".
        String[] result = new String[]{"0","fail"};
        try {
            JSONObject object = ParseJson.parseJsonObject(resultJSONString);
            String status = object.getString(Constants.STATUS);
            String msg = object.getString(Constants.MSG);
            result[0] = status;
            result[1] = msg;
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return result;
    }
}
