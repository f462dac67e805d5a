/*
 * Finds the device's current floor and opens the floor map screen for it, in three steps. onResume
 * fetches CMXInstance and calls getFloorId, which starts a GetFloorId request with this activity
 * as its AsyncCampus receiver. processFloorId starts a GetCampus request for the given floor id.
 * processFloor adds credentials, endpoints and an emergency path setting to the FloorPOJO, starts
 * CMXFloorActivity with it, and finishes this activity. The CMXInstance field is shared by all
 * three steps and is first set in onResume.
 */
package com.meltatix.cmxsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.meltatix.cmxsdk.activity.CMXFloorActivity;
import com.meltatix.cmxsdk.activity.CMXInstance;
import com.meltatix.cmxsdk.floormap.FloorPOJO;
import com.meltatix.cmxsdk.location.AsyncCampus;
import com.meltatix.cmxsdk.location.GetCampus;
import com.meltatix.cmxsdk.location.GetFloorId;
import com.meltatix.cmxsdk.location.MapsPOJO;
import com.meltatix.cmxsdk.utils.Logger;

import java.util.ArrayList;

public class ExampleFloorActivity extends AppCompatActivity implements AsyncCampus {
    private static final String TAG = ExampleFloorActivity.class.getSimpleName();
    private Context mContext;
    /**
     * Set in onResume and read by getFloorId, processFloorId and processFloor, so those methods
     * depend on onResume having run first.
     */
    private CMXInstance cmxInstance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the current-floor lookup repeats each time the screen returns
        // to the foreground, until processFloor finishes the activity.
        cmxInstance = CMXInstance.getInstance(mContext);
        getFloorId();

    }


    /**
     * GCL - Get Current location
     * A Call for getting current floor id for given mac
     */
    private void getFloorId(){
        String getFloorIdUrl = cmxInstance.getFloorIdUrl("floorIdUrl");
        String[] params = new String [2];
        String token = cmxInstance.getToken("token");
        String macId = cmxInstance.getMacId("macId");
        // Parallel to params: config[i] is the name of the field whose value is params[i], with
        // two entries here: the MAC id and the token.
        String[] config = new String[2];
        config[0] = "macId";
        config[1] = "token";
        params[0] = macId;
        params[1] = token;
        GetFloorId getFloorId = new GetFloorId(mContext, getFloorIdUrl, config, params);
        getFloorId.asyncCampus=ExampleFloorActivity.this;
        getFloorId.execute();
    }


    /***
     * Logs the campus list received.
     */
    @Override
    public void processCampus(ArrayList<MapsPOJO> campusArrayList) {
        Logger.debug("**CAMPUS***", campusArrayList.toString());
    }

    /***
     * After getting floor id, requests the map structure for that floor
     */
    @Override
    public void processFloorId(String floorId) {
       /*
         * SSDC - Single Site Detailed call
         * A call for Map Structure for given floor id
         */
        String getCampusUrl = cmxInstance.getCampusUrl("campusUrl");
        String[] params = new String[3];
        String token = cmxInstance.getToken("token");
        String macId = cmxInstance.getMacId("macId");
        String category = cmxInstance.getCategory("category");
        // Same three fields in the same order as in ExampleCampusActivity; only the floor id
        // passed to the constructor below differs.
        String[] config = new String[3];
        config[0] = "macId";
        config[1] = "category";
        config[2] = "token";

        params[0] = macId;
        params[1] = category;
        params[2] = token;
        // The floorId from the previous step is passed as the second argument, ahead of the URL.
        GetCampus getCampus = new GetCampus(mContext, floorId, getCampusUrl, config, params);
        getCampus.asyncCampus = ExampleFloorActivity.this;
        getCampus.execute();

    }

    @Override
    public void processFloor(FloorPOJO floorRESTResponse) {

        String token = cmxInstance.getToken("token");
        String macId = cmxInstance.getMacId("macId");
        /**
         * set values to POJO and pass to new activity
         */
        floorRESTResponse.setToken(token);
        floorRESTResponse.setMacId(macId);
        // The endpoint keys must match the ones ExampleMainActivity uses when storing these URLs.
        floorRESTResponse.setPoiDomain(cmxInstance.getPoiUrl("poiUrl"));
        floorRESTResponse.setFloorMapUrl(cmxInstance.getFloorMapUrl("floorMapUrl"));
        floorRESTResponse.setLocationOnFloorUrl(cmxInstance.getLocationOnFloorMapUrl("locationOnFloorMap"));
        // Turns on path drawing by category with the category fixed to EMERGENCY; these two
        // setters are the only ones in this method that take no value from CMXInstance.
        floorRESTResponse.setPathByCategory(true);
        floorRESTResponse.setCategoryName("EMERGENCY");

        // The receiving activity must read the object back under the key floor.
        Intent cmxFloorIntent = new Intent(ExampleFloorActivity.this, CMXFloorActivity.class)
                .putExtra("floor", floorRESTResponse);
        startActivity(cmxFloorIntent);
        // Finishing removes this screen, so going back from the floor map does not return here and
        // does not run the lookup in onResume again.
        finish();
    }
}
