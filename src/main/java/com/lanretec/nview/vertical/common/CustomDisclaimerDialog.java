/*
 * Shows a disclaimer in a dialog and records whether the user accepts it. onCreate renders the
 * disclaimer HTML in a WebView and reads the stored token. Accept runs AcceptDisclaimer, which
 * posts that token to the server address passed in. On status "1" it closes the dialog and stores
 * POLICY_STATUS as "1". Decline deletes the stored token and moves to UsernameActivity through
 * KillTopActivity.
 */
package com.lanretec.nview.vertical.common;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ToastMessage;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.KillTopActivity;
import com.lanretec.nview.utils.MobileConnectivity;
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.login.UsernameActivity;

import org.json.JSONObject;

public class CustomDisclaimerDialog extends Dialog {
    private String TAG = CustomDisclaimerDialog.class.getSimpleName();
    private Context mContext;
    private String ip;
    private String token;
    private String[] paramKeys, paramValues;

    private String disclaimerinfo = "";

    public CustomDisclaimerDialog(Context context, String disclaimerinfo, String ip) {
        super(context);
        this.mContext = context;
        this.disclaimerinfo = disclaimerinfo;
        this.ip = ip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.disclaimer_custom_popup_dialog);

        WebView webView = (WebView) findViewById(R.id.disclaimerWebView);
        Button declineBtn = (Button) findViewById(R.id.decline);
        Button acceptBtn = (Button) findViewById(R.id.accept);

        // Read once when the dialog is created; the accept request sends this value, so a token
        // changed afterwards is not picked up.
        token = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.TOKEN);

        // The disclaimer string is rendered as HTML with empty base and history URLs.
        webView.loadDataWithBaseURL("", disclaimerinfo, "text/html", "UTF-8", "");

        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor's ip becomes params[0], the prefix of the request URL.
                new AcceptDisclaimer().execute(ip);
            }
        });

        declineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After removal, later reads of Constants.TOKEN return the empty string.
                SharedPreferencesData.clearSharedPreference(mContext, Constants.TOKEN);
                KillTopActivity.move(mContext, UsernameActivity.class);
            }
        });
    }

    /**
     * Sends the accept request off the main thread and handles the parsed result on it; it writes
     * the outer dialog's paramKeys and paramValues fields.
     */
    private class AcceptDisclaimer extends AsyncTask<String, Void,
            String[]> {
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(String... params) {

            try {
                // Address and endpoint path are joined by plain concatenation, so ip must already
                // carry whatever prefix the server needs.
                String URL = params[0] + Constants.ACCEPT_DISCLAIMER;
                paramKeys = new String[]{Constants.TOKEN};
                paramValues = new String[]{token};
                String response = ServiceCall.initializeClient(URL, paramKeys, paramValues);
                // onPostExecute reads element 0 of this array as a status and element 1 as a JSON
                // object.
                return CommonParse.parseResponse(response);

            } catch (Exception e) {
                Logger.error(TAG, e);
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }
            // Reached only after an exception; a null result sends onPostExecute to its
            // connection-failed toast.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {

            super.onPostExecute(result);
            CommonProgress.cancelProgress();

            try {
                if (result != null) {
                    if (result[0].equals("1")) {
                        dismiss();
                        // The accepted status is saved after the dialog is dismissed.
                        SharedPreferencesData.saveSharedPreference(mContext, Constants.POLICY_STATUS, "1");
                    } else {
                        // Any other status is an error. If the JSON object has any fields, its
                        // errMsg goes to MobileConnectivity.SessionExpired; an empty object shows
                        // nothing.
                        JSONObject outer = new JSONObject(result[1]);
                        if (outer.length() > 0) {
                            String msg = outer.getString("errMsg");
                            MobileConnectivity.SessionExpired(mContext, msg);
                        }
                    }
                } else {
                    ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
                }
            } catch (Exception e) {
                // Covers malformed JSON, a missing errMsg field or a result array shorter than the
                // indexes read above, all with the same failure toast.
                Logger.error(TAG, e);
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }
        }
    }

}
