/*
 * Scans a code with the camera and reports presence for a desk booking to the server. onCreate
 * starts the camera and loads the saved token, and handleResult keeps the scanned text and calls
 * confirmPresence, which pings the server only when the device is connected. The ping hands its
 * output to processFinish, which starts ConfirmPresenceTask to post the code, the token and the
 * booking id from the launching intent. The task's onPostExecute confirms and leaves through
 * onBackPressed, shows the server's error in a dialog, or resumes the preview for another scan.
 */
package com.lanretec.nview.vertical.it.scanner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.Result;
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

import java.io.IOException;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

public class CodeScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler, AsyncResponse {

    private ZXingScannerView mScannerView;
    /**
     * Set on the UI thread in handleResult and read later by ConfirmPresenceTask on its background
     * thread; only the latest scan is kept.
     */
    private String qrcode_data;
    private String TAG = "CodeScannerActivity";
    private Context mContext;
    /**
     * Read once in onCreate and sent with every presence request from this screen.
     */
    private String token;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);                // Set the scanner view as the content view
        mContext = CodeScannerActivity.this;
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();                  // Start camera
        token = SharedPreferencesData.getSharedPrefStringValue(mContext, Constants.PREFERENCE_TOKEN);
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();                   // Stop camera on pause
        // Any pause ends the activity, so returning to it starts a fresh scanner.
        finish();
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.e("handler", rawResult.getText());
        Log.e("handler", rawResult.getBarcodeFormat().toString());
        // Keeps the trimmed string form of the result as the code posted to the server.
        qrcode_data = rawResult.toString().trim();

        // No new result handler is set after a scan; a failed check resumes the preview.
        confirmPresence();
    }

    //To check server connection
    private void confirmPresence() {
        if (MobileConnectivity.checkConnection(mContext)) {
            PingSynchronize serverCall = new PingSynchronize(mContext);
            // With the delegate set, PingSynchronize calls processFinish on this activity when it
            // completes.
            serverCall.delegate = this;
            serverCall.execute();
        } else {
            MobileConnectivity.InternetFailrePOpUp(mContext);
        }
    }

    //Override method to process the Result after asynctask get finished.
    @Override
    public void processFinish(String out) {
        // The ping output becomes the first task parameter and so the start of the request URL.
        ConfirmPresenceTask task = new ConfirmPresenceTask();
        task.execute(out);
    }

    private class ConfirmPresenceTask extends AsyncTask<String, Void, String[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CommonProgress.showProgress(mContext, Constants.LOADING);
        }

        @Override
        protected String[] doInBackground(String... params) {
            String url = params[0] + Constants.CONFIRM_PRESENCE;
            String[] errors = null;
            try {
                String[] keys = {"action", "qrCode", "token", "deskBookingId"};
                // Values pair with keys by index; the booking id is the deskBookingId extra of the
                // launching intent and is null if that extra is absent.
                String[] values = new String[]{"up", qrcode_data, token, getIntent().getStringExtra("deskBookingId")};
                String responseHtml = ServiceCall.initializeClient(url, keys, values);
                // On IOException errors stays null, which onPostExecute reports as a connection
                // failure.
                errors = CommonParse.parseResponse(responseHtml);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return errors;
        }

        @Override
        protected void onPostExecute(final String[] result) {
            super.onPostExecute(result);
            // The progress dialog is dismissed before any of the outcomes below.
            CommonProgress.cancelProgress();
            try {
                if (result != null) {
                    String status = result[0];
                    // Status "1" means confirmed; any other status reads the JSON held in
                    // result[1].
                    if (status.equals("1")) {
                        Toast.makeText(mContext, Constants.DESK_CONFIRMED, Toast.LENGTH_LONG).show();
                        onBackPressed();
                    } else {
                        // A body that is not JSON, a missing errMsg key or a result with no index
                        // 1 throws, and the catch below treats it as a connection failure.
                        JSONObject errorResponse = new JSONObject(result[1]);
                        // An empty JSON object shows nothing and leaves the user on the scanner
                        // screen, which scans again.
                        if (errorResponse.length() > 0) {
                            String errMsg = errorResponse.getString("errMsg");
                            Confirmpresence(mContext, errMsg);
                        } else {
                            mScannerView.resumeCameraPreview(CodeScannerActivity.this);
                        }
                    }
                } else {
                    ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
                    mScannerView.resumeCameraPreview(CodeScannerActivity.this);
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
                ToastMessage.show(mContext, Constants.CONNECTION_FAILED);
                mScannerView.resumeCameraPreview(CodeScannerActivity.this);
            }
        }
    }

    /**
     * Shows the server message with a single OK button that routes through onBackPressed, so the
     * screen closes instead of scanning again.
     */
    public void Confirmpresence(Context context, String errMsg) throws IOException {
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                context, R.style.AppCompatAlertDialogStyle);
        dialog.setMessage("" + errMsg);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onBackPressed();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Starting the dashboard does not finish this activity here, but the pause that follows
        // runs onPause, which does.
        try {
            // Only "FCM" opens the dashboard instead of finishing; a missing status finishes.
            if (!("null".equals(getIntent().getStringExtra("status"))) && ("FCM".equals(getIntent().getStringExtra("status"))))
                startActivity(new Intent(mContext, DashboardActivity.class));
            else
                finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
