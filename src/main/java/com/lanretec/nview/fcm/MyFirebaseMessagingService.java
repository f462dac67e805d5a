/*
 * Turns incoming push messages into system notifications. onMessageReceived reads the type and
 * bookingId from a data payload and builds an intent for the conference or desk scanner screen,
 * carrying the booking id and the status "FCM". A message with only a notification part opens the
 * splash screen instead. showNotification creates the channel on Android 8 and later, builds the
 * notification with the default sound and wraps the intent in a pending intent from a task stack.
 * It then records the entry in NotificationDataSource and posts it under an id taken from the
 * current time.
 */
package com.lanretec.nview.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanretec.nview.R;
import com.lanretec.nview.vertical.common.SplashActivity;
import com.lanretec.nview.vertical.common.notifications.NotificationDataSource;
import com.lanretec.nview.vertical.it.scanner.CodeScannerActivity;
import com.lanretec.nview.vertical.it.scanner.Conference_CodeScannerActivity;

import java.util.Date;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    public static Context mContext;
    private static final String TAG = "MyFirebaseMsgService";
    private Intent intent;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Locks this service instance while the shared intent field is assigned and used, so two
        // messages handled on it cannot interleave.
        synchronized (this) {
            Log.d("RAV", "Message data payload: " + remoteMessage.getData().toString());
            String bookingId, type;
            // A non-empty data payload wins: the notification-only branch below runs only when
            // there is no data at all.
            if (remoteMessage.getData().size() > 0) {

                Log.e("RAV", "onMessageReceived");
                Map<String, String> message = remoteMessage.getData();
                Log.e("RAV", "response " + message);
                type = message.get("type");
                bookingId = message.get("bookingId");
                // Without both type and bookingId the message is dropped, and nothing is shown or
                // stored.
                if (type == null || bookingId == null)
                    return;
                // A data-only message carries its title and body among the data entries.
                RemoteMessage.Notification notification = remoteMessage.getNotification();
                String title = notification != null ? notification.getTitle() : message.get("title");
                String body = notification != null ? notification.getBody() : message.get("body");
                // type is matched exactly and case-sensitively, so "desk", or any value other than
                // "Conference" or "Desk", produces no notification.
                if (type.equals("Conference")) {
                    intent = new Intent(this, Conference_CodeScannerActivity.class).putExtra("cnfBookingId", bookingId).putExtra("status", "FCM");
                    // With FLAG_ACTIVITY_CLEAR_TOP, a scanner activity already in the task is
                    // reused and any activities above it are finished.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    showNotification(this, title, body, intent);

                } else if (type.equals("Desk")) {
                    intent = new Intent(this, CodeScannerActivity.class).putExtra("deskBookingId", bookingId).putExtra("status", "FCM");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    showNotification(this, title, body, intent);
                }

            } else if (remoteMessage.getNotification() != null) {

                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
                Log.d(TAG, "Message Notification Tittle: " + remoteMessage.getNotification().getTitle());
                Intent intent = new Intent(this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                showNotification(this, remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), intent);

            }
        }
    }

    /**
     * The title argument is not shown; every notification uses a fixed title and the message as
     * its text. Title and message are also stored for the notifications screen.
     */
    public void showNotification(Context context, String title, String message, Intent intent) {
        String channel = "channel-01";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; creating the same channel id again on each call does
        // not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channel, "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
                .setSmallIcon(getNotificationIcon())
                .setContentTitle("CMX EXAMPLECORP")
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(alarmSound);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Only the target intent goes on the stack, so no parent activities are placed beneath it.
        stackBuilder.addNextIntent(intent);
        // Seconds since the epoch, wrapped into the int range: 5,000,000,000,000 ms gives
        // 5,000,000,000 s, and 5,000,000,000 mod 2,147,483,647 is 705,032,706. Two notifications
        // posted in the same second get the same id, so the later one replaces the earlier one and
        // its pending intent.
        int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
        // The request code is the notification's id, so each notification keeps its own extras.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        notificationId,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);
        // The entry is saved under the same id string as the posted notification, with an empty
        // last field, and the source is closed before posting.
        NotificationDataSource notificationDataSource = new NotificationDataSource(context);
        notificationDataSource.open();
        notificationDataSource.addNotification(String.valueOf(notificationId), title, message, "");
        notificationDataSource.close();
        manager.notify(notificationId, builder.build());
    }

    private int getNotificationIcon() {
        // Android 5.0 and later use the drawable icon; older versions fall back to the launcher
        // mipmap.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_notification_wipro : R.mipmap.ic_launcher_wipro;
    }
}
