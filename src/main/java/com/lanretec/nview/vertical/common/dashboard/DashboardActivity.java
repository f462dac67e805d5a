/*
 * onCreate reads the stored token and MAC once, restores the last section on a fresh start, then
 * starts PingSynchronize if a connection exists. The ping reports back through processFinish with
 * a string used as the server base URL. From there the location library is configured and
 * DisclaimerTask runs, and push registration starts only while a stored flag is still false. The
 * token and macId fields are shared by processFinish and DisclaimerTask. Without a connection, the
 * ping never runs, so none of the work in processFinish happens during this start.
 */
package com.lanretec.nview.vertical.common.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.firebase.iid.FirebaseInstanceId;
import com.meltatix.cmxsdk.activity.CMXInstance;
import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.Logger;
import com.lanretec.nview.R;
import com.lanretec.nview.fcm.FCMServerRegister;
import com.lanretec.nview.utils.KillTopActivity;
import com.lanretec.nview.utils.MobileConnectivity;
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.AsyncResponse;
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.CustomDisclaimerDialog;
import com.lanretec.nview.vertical.common.PingSynchronize;
import com.lanretec.nview.vertical.common.login.UsernameActivity;
import com.lanretec.nview.vertical.common.notifications.NotificationActivity;
import com.lanretec.nview.vertical.it.conferences.tabs.ConferenceAvailabilityFragment;
import com.lanretec.nview.vertical.it.conferences.tabs.ConferenceBookingsFragment;
import com.lanretec.nview.vertical.it.conferences.tabs.ConferenceHistoryFragment;
import com.lanretec.nview.vertical.it.conferences.tabs.ConferenceSupportFragment;
import com.lanretec.nview.vertical.it.desk.tabs.DeskAvailabilityFragment;
import com.lanretec.nview.vertical.it.desk.tabs.DeskBookingFragment;
import com.lanretec.nview.vertical.it.desk.tabs.DeskHistoryFragment;

import org.json.JSONObject;

/**
 * The home screen: the toolbar menu opens each section in one container and the last one opened
 * comes back on the next start. On start it asks for the workplace policy until the user has
 * accepted it, registers the device for push messages once, and gives the location library the
 * user's credentials and server URLs.
 */
public class DashboardActivity extends AppCompatActivity implements AsyncResponse {

    /**
     * Tag passed to Logger for errors from this screen.
     */
    private String TAG = DashboardActivity.class.getSimpleName();
    private Context mContext;
    /**
     * Read once in onCreate and reused by every later request from this screen.
     */
    private String token, macId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mContext = this;
        token = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_TOKEN);
        macId = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_MAC_ADDRESS);

        // When the activity is recreated, the fragment manager restores the container's fragment
        // itself, so a new one is only added on a fresh start.
        if (savedInstanceState == null) {
            String lastSection = SharedPreferencesData.getSharedPrefStringValue(mContext,
                    Constants.PREFERENCE_LAST_LAUNCH_FRAGMENT);
            // The stored value is a full class name written by showSection, so it must still name
            // a Fragment class with a public no-argument constructor for Fragment.instantiate to
            // succeed. An empty value falls back to desk availability.
            showSection(lastSection.equals("") ? new DeskAvailabilityFragment()
                    : Fragment.instantiate(mContext, lastSection));
        }

        if (MobileConnectivity.checkConnection(mContext)) {
            PingSynchronize pingSynchronize = new PingSynchronize(mContext);
            // Setting the delegate makes PingSynchronize report its result to processFinish.
            pingSynchronize.delegate = this;
            pingSynchronize.execute();
        } else {
            MobileConnectivity.InternetFailrePOpUp(mContext);
        }
    }

    @Override
    public void processFinish(String baseUrl) {
        // Each setter gets a fixed key string and a URL built from the base URL plus a path
        // constant. floorIdUrl and locationOnFloorMap both use the LOCATION_BY_MAC path, and
        // poiUrl gets the bare base URL.
        CMXInstance cmxInstance = CMXInstance.getInstance(mContext);
        cmxInstance.setToken("token", token);
        cmxInstance.setMacId("macId", macId);
        cmxInstance.setCampusUrl("campusUrl", baseUrl + Constants.MAPS_BY_CATEGORY);
        cmxInstance.setFloorIdUrl("floorIdUrl", baseUrl + Constants.LOCATION_BY_MAC);
        cmxInstance.setFloorMapUrl("floorMapUrl", baseUrl + Constants.FLOOR_IMAGE);
        cmxInstance.setLocationOnFloorMapUrl("locationOnFloorMap", baseUrl + Constants.LOCATION_BY_MAC);
        cmxInstance.setPoiUrl("poiUrl", baseUrl);

        // The base URL is passed in so the task can use it for both the request and the dialog.
        new DisclaimerTask().execute(baseUrl);

        // Registration runs only while the PREFERENCE_DEVICE_REGISTER_SERVER flag reads false.
        if (!SharedPreferencesData.getSharedPrefBooleanValue(mContext, Constants.PREFERENCE_DEVICE_REGISTER_SERVER)) {
            new FCMServerRegister(mContext, token, macId, FirebaseInstanceId.getInstance().getToken())
                    .execute(baseUrl);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every section entry goes through showSection, so it is remembered. The notifications
        // entry opens a separate activity instead and is not remembered.
        switch (item.getItemId()) {
            case R.id.menuDeskAvailability:
                showSection(new DeskAvailabilityFragment());
                return true;
            case R.id.menuDeskBookings:
                showSection(new DeskBookingFragment());
                return true;
            case R.id.menuDeskHistory:
                showSection(new DeskHistoryFragment());
                return true;
            case R.id.menuConferenceAvailability:
                showSection(new ConferenceAvailabilityFragment());
                return true;
            case R.id.menuConferenceBookings:
                showSection(new ConferenceBookingsFragment());
                return true;
            case R.id.menuConferenceHistory:
                showSection(new ConferenceHistoryFragment());
                return true;
            case R.id.menuConferenceSupport:
                showSection(new ConferenceSupportFragment());
                return true;
            case R.id.menuNotifications:
                startActivity(new Intent(mContext, NotificationActivity.class));
                return true;
            case R.id.menuLogout:
                // Only the token key is passed for clearing, so the remembered section survives
                // and is restored after the next login.
                SharedPreferencesData.clearSharedPreference(mContext, Constants.PREFERENCE_TOKEN);
                KillTopActivity.move(mContext, UsernameActivity.class);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a section in the container and remembers it for the next start.
     */
    private void showSection(Fragment section) {
        // replace swaps out whatever fragment the container holds. The commit runs asynchronously,
        // but the preference below is saved right away.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, section).commit();
        // The full class name saved here is what onCreate passes to Fragment.instantiate on the
        // next fresh start.
        SharedPreferencesData.saveSharedPreference(mContext, Constants.PREFERENCE_LAST_LAUNCH_FRAGMENT,
                section.getClass().getName());
    }

    /**
     * Shows the workplace policy on top of the dashboard until the user has accepted it.
     */
    private class DisclaimerTask extends AsyncTask<String, Void, String[]> {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so the
         * dialog gets the same URL as the request.
         */
        private String baseUrl;

        @Override
        protected String[] doInBackground(String... params) {
            baseUrl = params[0];
            try {
                // The parsed result is read later as a status code in index 0 and JSON text in
                // index 1.
                return CommonParse.parseResponse(ServiceCall.initializeClient(baseUrl + Constants.GET_DISCLAIMER,
                        new String[]{Constants.TOKEN}, new String[]{token}));
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            // Any failure gives null, and onPostExecute then does nothing.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            try {
                // Stops a dialog from being shown on an activity that is already closing, for
                // example after logout.
                if (result == null || isFinishing()) {
                    return;
                }
                JSONObject msg = new JSONObject(result[1]);
                // Any status other than "1" is handled as an expired session, using the server's
                // errMsg.
                if (!result[0].equals("1")) {
                    MobileConnectivity.SessionExpired(mContext, msg.getString("errMsg"));
                } else if (!msg.getString(Constants.POLICY_STATUS).equals("1")) {
                    CustomDisclaimerDialog dialog = new CustomDisclaimerDialog(mContext,
                            msg.getString(Constants.DISCLAIMER), baseUrl);
                    // Not cancelable, so the back key cannot dismiss the policy dialog.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            } catch (Exception e) {
                // JSON errors and missing keys are only logged, and the user sees nothing.
                Logger.error(TAG, e);
            }
        }
    }
}
