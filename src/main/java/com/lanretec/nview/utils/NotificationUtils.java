/*
 * Keeps reminder and alert counters as ints in the private Constants.NOTIFICATIONS preferences
 * file and clears the matching system notifications. The update methods overwrite a count, and the
 * getters return 0 for a count never written. The clear methods cancel a notification by its fixed
 * id, then reset its count to 0 rather than removing the key.
 */
package com.lanretec.nview.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanretec.nview.vertical.common.Constants;

public class NotificationUtils {
    /**
     * Each count is a plain overwrite, not an increment; a null Integer fails on unboxing in
     * putInt.
     */
    public static void updateRemainderNotificationCount(Context context, Integer remainderCount) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.NOTIFICATIONS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Constants.REMAINDERS_COUNT, remainderCount);
        // commit writes to disk synchronously on the calling thread before returning.
        editor.commit();
    }

    public static void updateAlertNotificationCount(Context context, Integer alertCount) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.NOTIFICATIONS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Constants.ALERTS_COUNT, alertCount);
        editor.commit();
    }

    public static Integer getRemainderNotificationCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.NOTIFICATIONS, Context.MODE_PRIVATE);
        // A missing key gives 0 either way; the returned Integer may be a new object, so compare
        // counts with equals or after unboxing, not with ==.
        if (sharedPreferences.contains(Constants.REMAINDERS_COUNT)) {
            return sharedPreferences.getInt(Constants.REMAINDERS_COUNT, 0);
        }
        return new Integer(0);
    }

    public static Integer getAlertsNotificationCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.NOTIFICATIONS, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(Constants.ALERTS_COUNT)) {
            return sharedPreferences.getInt(Constants.ALERTS_COUNT, 0);
        }
        return new Integer(0);
    }

    public static void clearRemainderNotificationCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.NOTIFICATIONS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key is set to 0 rather than removed, so contains stays true afterwards.
        editor.putInt(Constants.REMAINDERS_COUNT, 0);
        editor.commit();
    }

    /**
     * Cancels the notification with REMAINDER_NOTIFICATION_ID; whatever posts the reminder notification must use the same id.
     */
    public static void clearRemainderNotifications(Context context) {
        // Cancelling runs before the count is reset; cancelling an id with no visible notification
        // does nothing.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(Constants.REMAINDER_NOTIFICATION_ID);
        clearRemainderNotificationCount(context);
    }

    /**
     * Cancels the notification with ALERT_NOTIFICATION_ID; whatever posts the alert notification must use the same id.
     */
    public static void clearAlertNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(Constants.ALERT_NOTIFICATION_ID);
        clearAlertNotificationCount(context);
    }

    public static void clearAlertNotificationCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.NOTIFICATIONS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Constants.ALERTS_COUNT, 0);
        editor.commit();
    }
}
