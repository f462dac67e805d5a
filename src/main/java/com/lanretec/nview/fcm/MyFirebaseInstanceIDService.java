package com.lanretec.nview.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.meltatix.cmxsdk.utils.Logger;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.Constants;

/**
 * Receives refreshed notification tokens and stores them in shared preferences.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called whenever the messaging token changes; the new token is stored but not sent anywhere
     * here.
     */
    @Override
    public void onTokenRefresh() {
        //Get the current token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.debug(TAG, "Refreshed token: " + refreshedToken);
        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Persist token in shared preferences.
     */
    private void sendRegistrationToServer(String refreshedToken) {

        //if registration is not successful
        if (refreshedToken == null || refreshedToken.isEmpty()) {
            Logger.debug(TAG, Constants.FCM_REGISTRATION_FAILED);
        } else {
            SharedPreferencesData.saveSharedPreference(getApplicationContext(), new String[]{Constants.PREFERENCE_FCM_TOKEN}, new String[]{refreshedToken});
        }
    }
}
