/*
 * Asks the server for client location records and extracts a floor reference id from them. The
 * request runs in doInBackground. onPostExecute parses the response on the UI thread, passes the
 * id to asyncCampus.processFloorId and closes the progress dialog shown in onPreExecute. A null
 * response or a parsing error shows a toast and skips the callback.
 */
package com.meltatix.cmxsdk.location;

import android.content.Context;
import android.os.AsyncTask;

import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ServiceCall;
import com.meltatix.cmxsdk.utils.ToastMessage;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetFloorId extends AsyncTask<String, Void, String> {
    private static final String TAG = "GetFloorId";
    private static final String UNABLE_TO_GET_LOCATION = "Unable to get location.";
    private static final String GETTING_LOCATION = "Getting location...";
    private Context context;
    private String url;
    private String[] headerKeys;
    private String[] headerValues;
    public AsyncCampus asyncCampus;

    public GetFloorId(Context context, String url, String[] headerKeys, String[] headerValues) {
        this.context = context;
        this.url = url;
        this.headerKeys = headerKeys;
        this.headerValues = headerValues;
    }

    @Override
    protected void onPreExecute() {
        CommonProgress.showProgress(context, GETTING_LOCATION);
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        try {
            // Only IOException is caught here; it leaves result null, which onPostExecute reports
            // as an error.
            result = ServiceCall.initializeClient(url, headerKeys, headerValues);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            try {
                String[] responses = CommonParse.parseResponse(result);
                // Uses the second element from CommonParse.parseResponse, read as a JSON array of
                // client entries.
                String floorId = populateClientJson(responses[1]);
                asyncCampus.processFloorId(floorId);
            } catch (Exception e) {
                Logger.debug(TAG, e);
                ToastMessage.show(context, UNABLE_TO_GET_LOCATION);
            }
        } else {
            ToastMessage.show(context, UNABLE_TO_GET_LOCATION);
        }
        CommonProgress.cancelProgress();
    }

    /**
     * Reads mapInfo.floorRefId from every entry and keeps the last one, so with several entries
     * only the final entry's floor is returned. An empty array returns null, which is still passed
     * to processFloorId. Every entry must also contain macAddress, or a JSONException aborts the
     * parse.
     */
    private String populateClientJson(String clientJson) throws JSONException {

        String floorRefId = null;
        JSONArray arrayMapsList = new JSONArray(clientJson);
        for (int i = 0; i < arrayMapsList.length(); i++) {
            String floor = arrayMapsList.getString(i);
            JSONObject clientObject = new JSONObject(floor);
            String macAddress = clientObject.getString("macAddress");
            String mapInfo = clientObject.getString("mapInfo");
            JSONObject mapInfoObject = new JSONObject(mapInfo);
            floorRefId = mapInfoObject.getString("floorRefId");
        }
        return floorRefId;
    }
}
