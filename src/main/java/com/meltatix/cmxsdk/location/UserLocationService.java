/*
 * Polls a location endpoint on a background timer and passes each parsed coordinate triple to the
 * static asyncLocation callback. Every intent overwrites the static url, floor id and header
 * arrays, but only the first intent creates the timer. Later intents therefore change what the
 * running task fetches instead of starting a second poll. The task first runs after 1000 ms and
 * then every Config.LOCATION_REFRESH ms.
 */
package com.meltatix.cmxsdk.location;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ServiceCall;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>Used to fetch user location in every 3 seconds.</p>
 */
public class UserLocationService extends IntentService {

    private String TAG = "UserLocationService";
    private static String url;
    public static Timer timer;
    public static AsyncLocation asyncLocation;
    /**
     * Static like the timer, so its task reads what the latest intent gave.
     */
    private static String floorId,
            headerKeys[],
            headerValues[];

    public UserLocationService() {
        super("MyIntentServiceName");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        getIntentBundle(intent);
        // The timer is static and never cleared here, so this block runs once per process.
        if (timer == null) {
            timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Index 1 of the parsed response is the body handed to LocationPopulate; a
                        // null result from it skips the callback.
                        String json = CommonParse.parseResponse(ServiceCall.initializeClient(url, headerKeys, headerValues))[1];
                        String[] coordinates = LocationPopulate.populateJSON(json, floorId);
                        if (coordinates != null) {
                            Log.e("TAG", "UserLocationService : " + coordinates[0] + coordinates[1] + coordinates[2]);
                            asyncLocation.processLocation(coordinates);
                        }
                    } catch (Exception e) {
                        // Catching every exception keeps the Timer thread alive, since an uncaught
                        // one would cancel the timer and stop polling. asyncLocation must be
                        // assigned before coordinates arrive, or the resulting
                        // NullPointerException ends up here.
                        Logger.debug(TAG, e);
                    }
                }
            }, 1000, Config.LOCATION_REFRESH);
        }
    }

    private void getIntentBundle(Intent intent) {
        // The intent must carry a Bundle under "bundle"; without it getBundleExtra returns null
        // and the next line throws.
        Bundle intentBundle = intent.getBundleExtra("bundle");
        floorId = intentBundle.getString("floorId");
        url = intentBundle.getString("url");
        headerKeys = intentBundle.getStringArray("headerKeys");
        headerValues = intentBundle.getStringArray("headerValues");
    }
}
