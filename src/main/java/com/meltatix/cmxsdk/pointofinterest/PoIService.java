/*
 * Downloads the point-of-interest response for the constructor URL off the UI thread and passes it
 * to poIAsync on the UI thread.
 */
package com.meltatix.cmxsdk.pointofinterest;

import android.content.Context;
import android.os.AsyncTask;

import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ServiceCall;

public class PoIService extends AsyncTask<String, Void, String> {
    private final String TAG = "PoIService";
    private String url;
    /**
     * Must be set before execute, because it is called even when the response is null.
     */
    public PoIAsync poIAsync;

    private Context context;

    public PoIService(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays null if the request throws; the error is only logged.
        String response = null;
        try {
            response = ServiceCall.initializeClient(url);
        } catch (Exception e) {
            Logger.debug(TAG, e);
        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        poIAsync.processPoI(s);
    }
}
