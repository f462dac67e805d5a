/*
 * Checks whether Wi-Fi or mobile data is connected and shows fixed or caller-given message dialogs
 * with a single Ok button. Every method is static and takes its own Context, and none of them
 * reads the stored mContext.
 */
package com.lanretec.nview.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import com.lanretec.nview.R;

import java.io.IOException;

public class MobileConnectivity {

    private Context mContext;

    public MobileConnectivity() {
    }

    public MobileConnectivity(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Check for network with boolean value
     */
    public static boolean checkConnection(Context context) {
        // Only the Wi-Fi and mobile network types are checked, so a device connected some other
        // way, such as over Ethernet, reports false; a null NetworkInfo counts as not connected.
        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifi = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        final NetworkInfo mobile = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
            return true;
        } else {
            return false;
        }
    }

    public static void InternetFailrePOpUp(final Context context) {
        // The dialog uses the AppCompat alert style and needs an activity context on the main
        // thread; the empty Ok listener leaves the button to simply dismiss it.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder
                .setMessage(
                        "Network failure. Please connect and try again.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        alertDialogBuilder.show();
    }

    /**
     * IOException is declared although nothing in the body throws it, so callers still have to
     * catch or declare it.
     */
    public static void ConnectionFailedPOpUp(final Context context)
            throws IOException {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder
                .setMessage(
                        "Your application is disconnected from server. Please login again.")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        alertDialogBuilder.show();
    }

    /**
     * Shows msg as given, in the same Ok-only dialog as the popups above.
     */
    public static void SessionExpired(final Context context, String msg)
            throws IOException {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        alertDialogBuilder
                .setMessage(
                        msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        alertDialogBuilder.show();
    }


}
