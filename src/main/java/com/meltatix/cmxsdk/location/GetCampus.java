/*
 * Fetches the campus list from the server and turns it into a three-level tree of MapsPOJO nodes,
 * with campuses holding buildings and buildings holding floors. doInBackground only makes the
 * request, and parsing happens in onPostExecute on the UI thread. When the task was built with a
 * floor id, it searches that tree for the matching floor and passes a FloorPOJO to
 * asyncCampus.processFloor; otherwise the whole tree goes to processCampus. A null response, a
 * parsing error or a callback error shows a toast instead, and the progress dialog is closed in
 * every case.
 */
package com.meltatix.cmxsdk.location;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.meltatix.cmxsdk.floormap.FloorPOJO;
import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ServiceCall;
import com.meltatix.cmxsdk.utils.ToastMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCampus extends AsyncTask<String, Void, String> {
    private static final String LOADING_CAMPUS = "Loading Campus...";
    private static final String UNABLE_TO_GET_CAMPUS = "Unable to get campus.";
    private Context context;
    private String TAG = "GetCampus";
    private String url;
    private String[] headerKeys;
    private String[] headerValues;
    /**
     * Must be set before the task finishes, since onPostExecute calls it directly.
     */
    public AsyncCampus asyncCampus;
    /**
     * Null unless the five-argument constructor was used; it decides which callback onPostExecute
     * calls.
     */
    private String floorId;

    public GetCampus(Context context, String floorId, String url, String[] headerKeys, String[] headerValues) {
        this.context = context;
        this.floorId = floorId;
        this.url = url;
        this.headerKeys = headerKeys;
        this.headerValues = headerValues;

    }

    /**
     * Leaves floorId null, so the result is delivered through processCampus.
     */
    public GetCampus(Context context, String url, String[] headerKeys, String[] headerValues) {
        this.context = context;
        this.url = url;
        this.headerKeys = headerKeys;
        this.headerValues = headerValues;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CommonProgress.showProgress(context, LOADING_CAMPUS);
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            // Any failure is logged and leaves result null, which onPostExecute reports as an
            // error.
            result = ServiceCall.initializeClient(url, headerKeys, headerValues);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            try {
                ArrayList<MapsPOJO> mapsArrayList = populateJSON(result);
                if (floorId != null) {
                    // getFloor returns null when no floor matches, and that null is passed on to
                    // processFloor unchanged.
                    FloorPOJO floorPojo = getFloor(mapsArrayList);
                    asyncCampus.processFloor(floorPojo);
                } else {
                    asyncCampus.processCampus(mapsArrayList);
                }
            } catch (Exception e) {
                // Any exception inside the try, including one thrown by the callback, ends here
                // with the toast.
                Logger.debug(TAG, e);
                ToastMessage.show(context, UNABLE_TO_GET_CAMPUS);
            }
        } else {
            ToastMessage.show(context, UNABLE_TO_GET_CAMPUS);
        }
        // Reached on every path, after the callback or the toast.
        CommonProgress.cancelProgress();
    }

    /**
     * Reads the second element of CommonParse.parseResponse as a JSON object and walks its
     * campuses array in order. Each JSON element is read as text with getString and then parsed
     * again. A missing key at any level throws JSONException and aborts the whole parse.
     */
    private ArrayList<MapsPOJO> populateJSON(String mapsResult) throws JSONException {
        Log.e(TAG, "populateJSON MapsPojo: result: " + mapsResult);
        ArrayList<MapsPOJO> mapsObject = new ArrayList<>();
        String[] responses = CommonParse.parseResponse(mapsResult);
        JSONObject mapObject = new JSONObject(responses[1]);
        String campusList = mapObject.getString("campuses");

        JSONArray arrayMapsList = new JSONArray(campusList);
        for (int i = 0; i < arrayMapsList.length(); i++) {
            // Campus node: only its list of building nodes is set, and the campus name is copied
            // onto each floor instead.
            MapsPOJO mapsPOJO = new MapsPOJO();
            ArrayList<MapsPOJO> campusListArray = new ArrayList<>();
            String campus = arrayMapsList.getString(i);
            JSONObject campusObject = new JSONObject(campus);
            String campusName = campusObject.getString("name");
            String building = campusObject.getString("buildingList");
            JSONArray buildingArray = new JSONArray(building);
            for (int j = 0; j < buildingArray.length(); j++) {
                ArrayList<MapsPOJO> buildingListArray = new ArrayList<>();
                // Building node: only buildingList is set, holding that building's floor nodes.
                MapsPOJO buildingPOJO = new MapsPOJO();
                String buildingText = buildingArray.getString(j);
                JSONObject buildingObject = new JSONObject(buildingText);
                String buildingName = buildingObject.getString("name");
                String  floorList = buildingObject.getString("floorList");
                JSONArray floorArray = new JSONArray(floorList);
                for (int k = 0; k < floorArray.length(); k++) {
                    // Floor leaf holding every field getFloor needs; dimension and zones stay as
                    // raw JSON text.
                    MapsPOJO floorPOJO = new MapsPOJO();
                    String floor = floorArray.getString(k);
                    JSONObject jsonObject = new JSONObject(floor);
                    String floorName = jsonObject.getString("name");
                    floorPOJO.setFloorName(floorName);
                    String floorDimenision = jsonObject.getString("dimension");
                    String floorMap = jsonObject.getString("image");
                    String floorNumber = jsonObject.getString("floorNumber");
                    String buildingHierartchy = jsonObject.getString("hierarchyName");
                    // This aesUidString value is what getFloor compares against floorId.
                    String floorId = jsonObject.getString("aesUidString");
                    floorPOJO.setFloorId(floorId);
                    floorPOJO.setBuildingHierarchy(buildingHierartchy);
                    floorPOJO.setFloorNumber(floorNumber);
                    floorPOJO.setImageDetail(floorMap);
                    floorPOJO.setFloorDimensions(floorDimenision);

                    String zone = jsonObject.getString("zones");
                    floorPOJO.setZone(zone);
                    floorPOJO.setCampusName(campusName);
                    floorPOJO.setBuildingName(buildingName);
                    buildingListArray.add(floorPOJO);
                }
                buildingPOJO.setBuildingList(buildingListArray);
                campusListArray.add(buildingPOJO);
            }
            mapsPOJO.setList(campusListArray);
            mapsObject.add(mapsPOJO);
        }
        return mapsObject;
    }

    /**
     * Walks campuses, then buildings, then floors in list order and returns the first floor whose
     * id equals floorId, so a duplicate id later in the tree is never reached. Returns null when
     * nothing matches or the tree is empty.
     */
    private FloorPOJO getFloor(ArrayList<MapsPOJO> mapsArrayList) throws JSONException {
        FloorPOJO floor = new FloorPOJO();
        for (int m = 0; m < mapsArrayList.size(); m++) {
            ArrayList<MapsPOJO> buildingListArray = mapsArrayList.get(m).getList();
            for (int n = 0; n < buildingListArray.size(); n++) {
                ArrayList<MapsPOJO> floorsArray = buildingListArray.get(n).getBuildingList();
                for (int o = 0; o < floorsArray.size(); o++) {
                    MapsPOJO floorPojo = floorsArray.get(o);
                    if (floorId.equals(floorPojo.getFloorId())) {
                        floor.setCampusName(floorPojo.getCampusName());
                        floor.setBuildingName(floorPojo.getBuildingName());
                        floor.setFloorName(floorPojo.getFloorName());
                        floor.setFloorId(floorId);
                        floor.setFloorHierarchy(floorPojo.getBuildingHierarchy());

                        String dimension = floorPojo.getFloorDimensions();
                        // The dimension text must hold width, length and unit. A non-numeric width
                        // or length throws NumberFormatException, which onPostExecute catches the
                        // same way as a JSON error.
                        JSONObject object = new JSONObject(dimension);
                        String width = object.getString("width");
                        float widthFloat = Float.parseFloat(width);
                        String length = object.getString("length");
                        float lengthFloat = Float.parseFloat(length);
                        String unit = object.getString("unit");
                        floor.setFloorWidth(widthFloat);
                        // Length becomes the floor height. Example: width "120.5" and length "80"
                        // give a floor 120.5 wide and 80 high, in the stated unit.
                        floor.setFloorHeight(lengthFloat);
                        floor.setDimensionUnits(unit);
                        return floor;
                    }
                }
            }
        }
        return null;
    }
}
