/*
 * A click reads and checks the two fields, then starts PingSynchronize if a connection exists. The
 * ping reports back through processFinish with a base URL, which starts LoginTask. LoginTask sends
 * the stored userName and password in the background and, on the UI thread, either saves the
 * session and opens the dashboard or shows a message. userName and password are shared between the
 * click handler and the task.
 */
package com.lanretec.nview.vertical.common.login;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.meltatix.cmxsdk.utils.CommonParse;
import com.meltatix.cmxsdk.utils.CommonProgress;
import com.meltatix.cmxsdk.utils.Logger;
import com.meltatix.cmxsdk.utils.ToastMessage;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.MobileConnectivity;
import com.lanretec.nview.utils.ServiceCall;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.AsyncResponse;
import com.lanretec.nview.vertical.common.Constants;
import com.lanretec.nview.vertical.common.PingSynchronize;
import com.lanretec.nview.vertical.common.dashboard.DashboardActivity;

import org.json.JSONObject;

/**
 * Log-in with user name and password. A success keeps the session token, the device's Wi-Fi MAC
 * and the user name, and opens the dashboard.
 */
public class UsernameActivity extends AppCompatActivity implements View.OnClickListener, AsyncResponse {

    private String TAG = UsernameActivity.class.getSimpleName();
    private Context mContext;
    private EditText userNameET, passwordET;
    /**
     * Captured at click time and read later by LoginTask on its background thread.
     */
    private String userName, password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_username);
        mContext = this;
        userNameET = (EditText) findViewById(R.id.usernameEditText);
        passwordET = (EditText) findViewById(R.id.passwordEditText);
        Button loginBTN = (Button) findViewById(R.id.loginButton);
        loginBTN.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The user name is trimmed but the password is not, so spaces inside or around the
        // password are sent as typed.
        userName = userNameET.getText().toString().trim();
        password = passwordET.getText().toString();
        // The user name is checked first, so when both fields are empty only the user name message
        // appears.
        if (userName.equals("")) {
            ToastMessage.show(mContext, Constants.ENTER_USERNAME);
        } else if (password.equals("")) {
            ToastMessage.show(mContext, Constants.ENTER_PASSWORD);
        } else if (MobileConnectivity.checkConnection(mContext)) {
            PingSynchronize pingSynchronize = new PingSynchronize(mContext);
            pingSynchronize.delegate = this;
            pingSynchronize.execute();
        } else {
            MobileConnectivity.InternetFailrePOpUp(mContext);
        }
    }

    @Override
    public void processFinish(String output) {
        // The ping result is used as the base URL that the login path is appended to.
        new LoginTask().execute(output);
    }

    private class LoginTask extends AsyncTask<String, Void, String[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator appears before the request and is cancelled first in
            // onPostExecute on every path.
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            try {
                // The field names and values are passed as two arrays in matching order, pairing
                // the user name with the first name and the password with the second.
                return CommonParse.parseResponse(ServiceCall.initializeClient(params[0] + Constants.LOGIN,
                        new String[]{Constants.LOGIN_USER_NAME, Constants.LOGIN_PASSWORD},
                        new String[]{userName, password}));
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            // A null result is turned into a CONNECTION_FAILED toast.
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            CommonProgress.cancelProgress();
            try {
                if (result == null) {
                    ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
                } else if (result[0].equals("1")) {
                    String token = new JSONObject(result[1]).getString(Constants.TOKEN);
                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    // The Wi-Fi MAC is read from the current connection info at login time and
                    // stored for the dashboard's requests.
                    String macAddress = wifiManager.getConnectionInfo().getMacAddress();
                    // The keys and values line up by position. SplashActivity later reads the
                    // token from here, and DashboardActivity reads both the token and the MAC
                    // address.
                    SharedPreferencesData.saveSharedPreference(mContext,
                            new String[]{Constants.PREFERENCE_TOKEN, Constants.PREFERENCE_MAC_ADDRESS, Constants.LOGIN_USER_NAME},
                            new String[]{token, macAddress, userName});
                    startActivity(new Intent(mContext, DashboardActivity.class));
                    // Finishing removes the login screen from the back stack, so Back from the
                    // dashboard does not return here.
                    finish();
                } else {
                    // Any other status shows the server's errMsg text.
                    ToastMessage.show(mContext, new JSONObject(result[1]).getString("errMsg"));
                }
            } catch (Exception e) {
                // A parse error or missing key ends in the same CONNECTION_FAILED toast as a
                // failed request.
                Logger.error(TAG, e);
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
            }
        }
    }
}
