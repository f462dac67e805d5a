package com.lanretec.nview.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the camera (QR check-in) and storage (floor map cache) permissions.
 */
public class RequestUserPermission {

    private static final int REQUEST_PERMISSIONS = 1;
    private static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Activity mActivity;

    public RequestUserPermission(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Returns true when every permission is already granted; otherwise asks for them and returns
     * false, so the caller tries again once the user has answered.
     */
    public boolean verifyStoragePermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, PERMISSIONS, REQUEST_PERMISSIONS);
                return false;
            }
        }
        return true;
    }
}
