/*
 * Turns the point-of-interest response into a list of named map points sorted by name.
 * populatePoIJSON walks the outer array of floor objects, poiList builds entries from each floor's
 * "PoIList" array, and sortList orders them. Any JSON error stops parsing and returns whatever
 * list was held at that point, which is empty if none was built.
 */
package com.meltatix.cmxsdk.pointofinterest;

import com.meltatix.cmxsdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoIFloor {
    private static final String TAG = "PoIFloor";

    public static ArrayList<PoIPOJO> populatePoIJSON(String poi) {
        ArrayList<PoIPOJO> p= new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(poi);
            for (int i = 0; i < jsonArray.length(); i++) {
                String data = jsonArray.getString(i);
                JSONObject jObjectArray = new JSONObject(data);
                // throws if the floor id is missing
                jObjectArray.getString("floor_id");
                // Replaces the list rather than appending to it, so with several floors only the
                // last floor's entries are returned.
                p = sortList(poiList(jObjectArray.getString("PoIList")));
            }
        } catch (JSONException e) {
            Logger.debug(TAG, e);
        }
        return p;
    }

    /**
     * Sorts in place. The sort is stable, so names differing only in case, such as "Cafe" and
     * "cafe", keep their input order.
     */
    private static ArrayList<PoIPOJO> sortList(ArrayList<PoIPOJO> poiList) {
        // sort by name, ignoring case
        Collections.sort(poiList, new Comparator<PoIPOJO>() {
            @Override
            public int compare(PoIPOJO first, PoIPOJO second) {
                return first.getPoiName().compareToIgnoreCase(second.getPoiName());
            }

        });

        return poiList;
    }

    private static ArrayList<PoIPOJO> poiList(String s) throws JSONException {
        ArrayList<PoIPOJO> poiList = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(s);
        for (int j = 0; j < jsonArray.length(); j++) {
            String dataPerInd = jsonArray.getString(j);
            JSONObject jObjectPerInd = new JSONObject(dataPerInd);
            // isNull is also true for a missing key, so entries lacking a name or either
            // coordinate are skipped silently.
            if (!jObjectPerInd.isNull("Name") && !jObjectPerInd.isNull("poi_x") && !jObjectPerInd.isNull("poi_y")) {
                try {
                    PoIPOJO poiPOJO = new PoIPOJO();
                    poiPOJO.setPoiName(jObjectPerInd.getString("Name"));
                    poiPOJO.setPoiX(Float.parseFloat(jObjectPerInd.getString("poi_x")));
                    poiPOJO.setPoiY(Float.parseFloat(jObjectPerInd.getString("poi_y")));
                    poiList.add(poiPOJO);
                } catch (NumberFormatException e) {
                    Logger.debug(TAG, e);
                }
            }
        }
        return poiList;
    }

}
