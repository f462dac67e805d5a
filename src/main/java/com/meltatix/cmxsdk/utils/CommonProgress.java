/*
 * Keeps a single static progress dialog that the user cannot cancel. Each showProgress first
 * dismisses any dialog still open, so at most one is tracked at a time. cancelProgress can be
 * called whether or not a dialog is showing. Both must run on the UI thread, as PathService does
 * from onPreExecute and onPostExecute.
 */
package com.meltatix.cmxsdk.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class CommonProgress {

    private static String TAG = "CommonProgress";

    private static ProgressDialog progressDialog;

    private static void initialiseProgress(Context context) {
        CommonProgress.cancelProgress();
        progressDialog = new ProgressDialog(context);
        // Neither back nor an outside touch dismisses it; only cancelProgress closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public static void showProgress(Context context, String message) {
        CommonProgress.initialiseProgress(context);
        CommonProgress.setProgressMessage(progressDialog, message);
        progressDialog.show();
    }

    public static void showProgress(Context context, String title, String message) {
        CommonProgress.initialiseProgress(context);
        CommonProgress.setProgressTitleAndMessage(progressDialog, title, message);
        progressDialog.show();
    }

    private static void setProgressTitleAndMessage(ProgressDialog progressDialog, String title, String message) {
        progressDialog.setMessage(message);
        progressDialog.setTitle(title);
    }

    private static void setProgressMessage(ProgressDialog progressDialog, String message) {
        progressDialog.setMessage(message);
    }

    public static void cancelProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        } catch (Exception e) {
            Logger.debug(TAG, e);
        }
        // Cleared even if cancel threw, so the next showProgress starts fresh.
        progressDialog = null;
    }


}
