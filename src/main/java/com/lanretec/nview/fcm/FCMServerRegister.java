/*
 * Registers the device with a server off the main thread. doInBackground appends
 * REGISTER_DEVICE_URL to the first execute argument and sends token, regId and macId as request
 * headers through ServiceCall. On a non-empty reply it sets the PREFERENCE_DEVICE_REGISTER_SERVER
 * flag in shared preferences. The trimmed reply then replaces the token field and becomes the task
 * result, which onPostExecute parses as JSON on the main thread.
 */
package com.lanretec.nview.fcm;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ToastMessage;
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.Constants;

import org.json.JSONObject;

public class FCMServerRegister extends AsyncTask<String, Void, String> {
    private String TAG = "FCMServerRegister";
    private Context mContext;
    private String token, macId, regId, gettoken;

    public FCMServerRegister(Context context, String token, String macId, String regId) {
        this.mContext = context;
        this.token = token;
        this.macId = macId;
        this.regId = regId;
    }
    @Override
    protected String doInBackground(String... urls) {
        // A missing execute argument or a network IOException is caught below, and the task then
        // returns the token it was given.
        try {

            String url = urls[0] + Constants.REGISTER_DEVICE_URL;
            String regKey = regId;
            // A null or empty regId is sent as "defaultkey", so an absent id never goes out empty.
            if (regId == null || regId.isEmpty() || regId.length() == 0) {
                regKey = "defaultkey";
            }
            Log.d("TAG", "REGISTER_DEVICE_URL");
            Log.d("TAG", " reg:" + regKey + " macId:" + macId);

            String resultJSONString = ServiceCall.initializeClient(url, new String[]{"token", "regId", "macId"},
                    new String[]{token, regKey, macId});
            Log.d("TAG", resultJSONString);
            gettoken = token;
            // Html.fromHtml drops markup and decodes entities, so an HTML-wrapped reply is reduced
            // to its text before the emptiness test.
            String parseToken = Html.fromHtml(resultJSONString).toString();
            Log.d("TAG", parseToken);
            if (!TextUtils.isEmpty(parseToken)) {
                token = parseToken.trim();
                SharedPreferencesData.saveSharedPreference(mContext, Constants.PREFERENCE_DEVICE_REGISTER_SERVER, true);
            } else {
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }

        } catch (Exception ex) {
            Logger.error(TAG, ex);
            ToastMessage.show(mContext, "Unable to  register with server.");
        }
        return token;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            if (result != null) {
                // The result is either the reply text or, after a failed request, the original
                // token; anything that is not a JSON object with a "success" entry throws and is
                // only logged.
                JSONObject object = new JSONObject(result);
                String response = object.getString("success");
                response.equals("success");
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);

        }
    }
}
