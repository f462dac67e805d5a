/*
 * Extracts one client's position on a given floor from a tracking JSON array and returns three
 * values: the map hierarchy string, x and y. All three are null when no entry's floorRefId
 * matches.
 */
package com.meltatix.cmxsdk.location;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationPopulate {

    public  static String[] populateJSON(String trackingResults,String floorId) throws JSONException {
        String[] locationValues =new String[3];
        locationValues[0] =null;
        locationValues[1] =null;
        locationValues[2] =null;
        Log.e("TAG","LocationPopulate : " + trackingResults);
        JSONArray arrayMapsList = new JSONArray(trackingResults);
        // Every entry must contain macAddress, mapInfo and mapCoordinate with x and y, even when
        // its floor does not match, or a JSONException aborts the whole call.
        for (int i = 0; i < arrayMapsList.length(); i++) {
            JSONObject clientObject = arrayMapsList.getJSONObject(i);
            String macAddress = clientObject.getString("macAddress");
            String mapInfo = clientObject.getString("mapInfo");
            JSONObject mapInfoObject = new JSONObject(mapInfo);
            String mapInforStr = mapInfoObject.getString("mapHierarchyString");
            String floorRefId = mapInfoObject.getString("floorRefId");
            String mapCoordinateStr = clientObject.getString("mapCoordinate");
            JSONObject mapCoordinate = new JSONObject(mapCoordinateStr);
            String locationValuesX = mapCoordinate.getString("x");
            String locationValuesY = mapCoordinate.getString("y");
            // Later matches overwrite earlier ones, so the last matching entry wins. A null
            // floorId throws NullPointerException here when the array is not empty.
            if(floorId.equals(floorRefId)) {
                locationValues[0] = mapInforStr;
                locationValues[1] = locationValuesX;
                locationValues[2] = locationValuesY;
            }

        }
        return  locationValues;
    }

}
