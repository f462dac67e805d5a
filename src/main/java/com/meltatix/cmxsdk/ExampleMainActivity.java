/*
 * Stores the API token, MAC id, category and service endpoints in a CMXInstance when the launch
 * screen is created. It also offers two click handlers that open the floor example and the campus
 * example. Both examples read these values back by the same key strings.
 */
package com.meltatix.cmxsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meltatix.cmxsdk.activity.CMXInstance;

public class ExampleMainActivity extends Activity {

    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;
        createInstance();
    }

    private static final String token = "YOUR_API_TOKEN";
    private static final String macId = "00:00:00:00:00:00";

    private void createInstance(){
        // Every value is stored under a string key, and the other screens read it back with the
        // same key string, so a renamed key must be changed in both places.
        CMXInstance cmxInstance = new CMXInstance(context);
        //setting current user credentials
        cmxInstance.setToken("token",token);
        cmxInstance.setMacId("macId",macId);
        // The category is stored as an empty string.
        cmxInstance.setCategory("category","");


        //Campus
        String serverUrl = "https://cmx-server.example/"; //set the Server
        String cmx_urn = "ws/location/cmx/msc/byCategory";
        // Each endpoint is serverUrl followed by a relative path, so serverUrl must end with a
        // slash for the two parts to join correctly.
        String url = serverUrl+cmx_urn;
        cmxInstance.setCampusUrl("campusUrl",url);

        String cmx_urn_floor_id = "ws/location/cmx/current/byMac";
        String urlFloorId= serverUrl+cmx_urn_floor_id;
        cmxInstance.setFloorIdUrl("floorIdUrl",urlFloorId);


        // Floor
        String cmx_urn_floor_map = "floorRest/byHierarchy";
        String cmx_url_floor_map = serverUrl+cmx_urn_floor_map;

        // Same path as the floor id endpoint, so the current-floor lookup and the
        // location-on-floor setting point to one service.
        String cmx_urn_location = "ws/location/cmx/current/byMac";
        String cmx_url_location = serverUrl + cmx_urn_location;

        String poiDomain = "http://192.168.15.252:8090/";

        cmxInstance.setFloorMapUrl("floorMapUrl",cmx_url_floor_map);
        cmxInstance.setLocationOnFloorMapUrl("locationOnFloorMap",cmx_url_location);
        cmxInstance.setPoiUrl("poiUrl",poiDomain);
        // The context URL is the bare server root, with no path added.
        cmxInstance.setContextUrl("contextUrl",serverUrl);

    }


    /**
     * Public with a single View parameter, which is the signature a layout's onClick attribute
     * requires.
     */
    public void tempActivity(View view) {
        Intent intent = new Intent(this, ExampleFloorActivity.class);
        startActivity(intent);
    }

    public void campus(View view) {
        Intent intent = new Intent(this, ExampleCampusActivity.class);
        startActivity(intent);
    }
}
