/*
 * Fetches a path response from the stored URL on a background thread and hands it to pathAsync on
 * the UI thread. When requested, a progress dialog is shown in onPreExecute and dismissed in
 * onPostExecute. A null or empty response, or any exception thrown by the callback, shows a "Path
 * not found." toast instead.
 */
package com.meltatix.cmxsdk.path;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ServiceCall;
import com.meltatix.cmxsdk.utils.ToastMessage;

public class PathService extends AsyncTask<String, Void, String> {
    private final String TAG = "PathService";
    private String url;
    private final String LOADING_PATH = "Loading path...";
    private final String PATH_NOT_FOUND = "Path not found.";

    private Context context;
    private boolean showProgress;
    /**
     * Must be assigned before execute, because onPostExecute calls it for every non-empty
     * response.
     */
    public PathAsync pathAsync;

    public PathService(Context context, String url, boolean showProgress) {
        this.context = context;
        this.url = url;
        this.showProgress=showProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if(showProgress) {
            CommonProgress.showProgress(context, LOADING_PATH);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        // Stays null if the request throws, which onPostExecute treats as not found. Parameters
        // passed to execute are ignored; only the constructor URL is used.
        String response = null;
        try {
            Log.e(TAG, " PathService  :"+url);
            response = ServiceCall.initializeClient(url);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debug(TAG, e);
        }
        return response;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if(showProgress) {
            CommonProgress.cancelProgress();
        }

        try {
            if (s != null && !s.equals("")) {
                pathAsync.processPath(s);
            } else {
                ToastMessage.show(context, PATH_NOT_FOUND);
            }
        } catch (Exception e) {
            ToastMessage.show(context, PATH_NOT_FOUND);
            e.printStackTrace();
            Logger.debug(TAG, e);
        }
    }
}
