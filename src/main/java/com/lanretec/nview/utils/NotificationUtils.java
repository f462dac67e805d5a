package com.lanretec.nview.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counters are stored in the "notifications" preferences file and written synchronously with
 * commit.
 */
public class NotificationUtils {
    public static void updateRemainderNotificationCount(Context context, Integer remainderCount) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("remaindersCount", remainderCount);
        editor.commit();
    }

    public static void updateAlertNotificationCount(Context context, Integer alertCount) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("alertsCount", alertCount);
        editor.commit();
    }

    /**
     * A missing key returns 0, the same as getInt with a default of 0.
     */
    public static Integer getRemainderNotificationCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("remaindersCount")) {
            return sharedPreferences.getInt("remaindersCount", 0);
        }
        return new Integer(0);
    }

    public static Integer getAlertsNotificationCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        if (sharedPreferences.contains("alertsCount")) {
            return sharedPreferences.getInt("alertsCount", 0);
        }
        return new Integer(0);
    }

    public static void clearRemainderNotificationCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("remaindersCount", 0);
        editor.commit();
    }

    /**
     * Cancels notification id 101; whatever posts the reminder notification must use the same id.
     */
    public static void clearRemainderNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(101);
        clearRemainderNotificationCount(context);
    }

    /**
     * Cancels notification id 100; whatever posts the alert notification must use the same id.
     */
    public static void clearAlertNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(100);
        clearAlertNotificationCount(context);
    }

    public static void clearAlertNotificationCount(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("alertsCount", 0);
        editor.commit();
    }
}
