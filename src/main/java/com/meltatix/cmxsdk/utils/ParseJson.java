/*
 * Parses text into org.json arrays or objects. Any exception the parser throws, such as on
 * malformed or null input, is logged at debug level and null is returned instead.
 */
package com.meltatix.cmxsdk.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseJson {
	
	private static final String TAG = "ParseJson";
	
	public static JSONArray parseJsonArray(String resultText){		
		JSONArray jsonArray = null;
		try {
			jsonArray = new JSONArray(resultText);
		} catch (Exception e) {
			Logger.debug(TAG, e);
		}
		return jsonArray;
	}

	public static JSONObject parseJsonObject(String resultText){	
		JSONObject jobj;
		JSONObject jsonObject = null;
		try {
			jobj = new JSONObject(resultText);
			jsonObject = jobj;
		} catch (Exception e) {
			Logger.debug(TAG, e);
		}		
		return jsonObject;
	}

}
