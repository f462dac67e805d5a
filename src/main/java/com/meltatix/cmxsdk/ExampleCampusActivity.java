/*
 * Loads the campus list for the configured device and shows it in a CMXCampusFragment. onCreate
 * reads credentials from CMXInstance and starts a GetCampus request with this activity as its
 * AsyncCampus receiver. processCampus puts the received list into the fragment's arguments and
 * places the fragment in the container. The two floor callbacks of the interface are left empty on
 * this screen.
 */
package com.meltatix.cmxsdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.meltatix.cmxsdk.activity.CMXCampusFragment;
import com.meltatix.cmxsdk.activity.CMXInstance;
import com.meltatix.cmxsdk.floormap.FloorPOJO;
import com.meltatix.cmxsdk.location.AsyncCampus;
import com.meltatix.cmxsdk.location.GetCampus;
import com.meltatix.cmxsdk.location.MapsPOJO;

import java.util.ArrayList;

public class ExampleCampusActivity extends AppCompatActivity implements AsyncCampus {
    private Context mContext;
    private final String TAG = ExampleCampusActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mContext = this;

        getCampus();
    }

    private void getCampus(){
        CMXInstance cmxInstance;
        cmxInstance = CMXInstance.getInstance(mContext);
        /*
         * MSC - Map Structure call without floor UUID
         * A call for Map Structure for given macId
         */
        String getCampusUrl = cmxInstance.getCampusUrl("campusUrl");
        // config and params are parallel arrays: config[i] names the query field whose value is
        // params[i], so both must keep the same order and the same length of three.
        String[] params = new String[3];
        String token = cmxInstance.getToken("token");
        String macId = cmxInstance.getMacId("macId");
        String category = cmxInstance.getCategory("category");
        String[] config = new String[3];
        config[0] = "macId";
        config[1] = "category";
        config[2] = "token";

        params[0] = macId;
        params[1] = category;
        params[2] = token;
        // This four-argument constructor passes no floor id, unlike the five-argument call in
        // ExampleFloorActivity, which adds one.
        GetCampus getCampus = new GetCampus(mContext, getCampusUrl, config, params);
        // The receiver is assigned before execute() is called, so it is already in place when the
        // request starts.
        getCampus.asyncCampus = ExampleCampusActivity.this;
        getCampus.execute();
    }

    @Override
    public void processCampus(ArrayList<MapsPOJO> campusArrayList) {

        /**
         Create campus fragment and process list here
         */

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = new CMXCampusFragment();
        Bundle campusBundle = new Bundle();
        // The key must match the one CMXCampusFragment reads in onCreateView, and the list travels
        // as a Serializable.
        campusBundle.putSerializable("campusArrayList", campusArrayList);
        fragment.setArguments(campusBundle);
        // replace removes any fragment already in the container instead of stacking a second one,
        // and the transaction is not added to the back stack.
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    /**
     * Required by AsyncCampus; this screen does nothing with floor results or floor ids.
     */
    @Override
    public void processFloor(FloorPOJO floorPOJO) {

    }

    @Override
    public void processFloorId(String s) {

    }
}
