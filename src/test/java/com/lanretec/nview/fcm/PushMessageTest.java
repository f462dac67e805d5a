/*
 * Sends push intents straight to MyFirebaseMessagingService and reads the shadow
 * NotificationManager to check what each push shows and which intent its notification opens. The
 * helpers form a chain: message builds the data extras, push adds a notification title and body,
 * deliver runs the service once, and opens finds the shown notification by its text. The first
 * test then opens the dashboard and the notification list to check that each push was stored and
 * that a delete lasts after the list is opened again. The last test runs the token refresh service
 * and reads the "fcmToken" preference.
 */
package com.lanretec.nview.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanretec.nview.AppTestCase;
import com.lanretec.nview.R;
import com.lanretec.nview.utils.SharedPreferencesData;
import com.lanretec.nview.vertical.common.notifications.NotificationActivity;
import com.lanretec.nview.vertical.it.scanner.CodeScannerActivity;
import com.lanretec.nview.vertical.it.scanner.Conference_CodeScannerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PushMessageTest extends AppTestCase {

    /**
     * The shadow of this manager lists every notification posted while the test runs, which is how
     * opens finds them.
     */
    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A push message about a booking, with a data payload only. */
    private Intent message(String type, String bookingId) {
        // Addressing the intent to the service class lets Robolectric.buildService deliver it as
        // the start intent. The type and bookingId extras come back in the opened intent as
        // deskBookingId or cnfBookingId.
        return new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("from", "nview-server").putExtra("type", type).putExtra("bookingId", bookingId);
    }

    /** Delivers a push message with a notification part and returns the intent its notification opens. */
    private Intent push(String type, String bookingId, String body) {
        // The body is passed twice: once as the notification text and once as the text that opens
        // looks for. For type "Desk" the title is "Desk booking".
        return deliver(message(type, bookingId).putExtra("notification.title", type + " booking")
                .putExtra("notification.body", body), body);
    }

    private Intent deliver(Intent message, String body) {
        // create and then startCommand run the service's lifecycle once on this thread, so the
        // notification must already be posted when opens looks for it, or opens throws.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        return opens(body);
    }

    /** The intent that the notification with this text opens. */
    private Intent opens(String body) {
        // Notifications are matched by their text, so each push in a test needs its own body, and
        // the first match wins.
        for (Notification shown : shadowOf(notifications()).getAllNotifications()) {
            if (body.equals(shown.extras.getString(Notification.EXTRA_TEXT))) {
                // The last saved intent is taken because, when a PendingIntent holds several
                // intents, the last one is the activity that ends up on top.
                Intent[] opens = shadowOf(shown.contentIntent).getSavedIntents();
                return opens[opens.length - 1];
            }
        }
        throw new AssertionError("no notification says " + body);
    }

    @Test
    public void pushesShowNotificationsThatOpenTheirScannerAndAreListed() throws Exception {
        Intent desk = push("Desk", "9001", "Desk A-101 is yours from 9:00.");
        assertEquals(CodeScannerActivity.class.getName(), desk.getComponent().getClassName());
        assertEquals("9001", desk.getStringExtra("deskBookingId"));
        // The pause of 1100 ms puts the second push in a later second than the first.
        Thread.sleep(1100);
        Intent room = push("Conference", "7001", "Everest is yours from 10:00.");
        assertEquals(Conference_CodeScannerActivity.class.getName(), room.getComponent().getClassName());
        assertEquals("7001", room.getStringExtra("cnfBookingId"));
        // Two notifications are still shown, so the room push did not replace the desk push.
        assertEquals(2, shadowOf(notifications()).size());

        // The pushes came before this dashboard existed, so the two rows can only come from what
        // the service stored when each push arrived.
        openDashboard("asha.rao@example.com");
        shadowOf(dashboard).clickMenuItem(R.id.menuNotifications);
        NotificationActivity list = next(dashboard, NotificationActivity.class);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.my_recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        // Waiting for row 1's holder makes sure both rows are laid out before row 0's delete
        // button is clicked.
        waitFor("rows", () -> rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.customNotificationDeleteImageButton).performClick();
        waitForToast("Successfully deleted.");
        assertEquals(1, rows.getAdapter().getItemCount());

        // A new activity reads the stored list again, which shows that the delete was saved and
        // did not just drop a row from the adapter. The row left is the room push.
        NotificationActivity reopened = Robolectric.setupActivity(NotificationActivity.class);
        RecyclerView left = (RecyclerView) reopened.findViewById(R.id.my_recycler_view);
        assertEquals(1, left.getAdapter().getItemCount());
        waitFor("row", () -> left.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Everest is yours from 10:00.", ((android.widget.TextView) left.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.customNotificationMessageTextView)).getText().toString());
    }

    @Test
    public void dataOnlyPushIsShownAndKeepsItsBookingAfterANewerOne() throws Exception {
        // A data-only message carries its title and body as plain extras with no notification.*
        // keys, and the service still shows it with that body.
        Intent desk = deliver(message("Desk", "9002").putExtra("title", "Desk booking")
                .putExtra("body", "Desk A-103 is yours from 11:00."), "Desk A-103 is yours from 11:00.");
        assertEquals("9002", desk.getStringExtra("deskBookingId"));
        Thread.sleep(1100);
        push("Desk", "9003", "Desk A-102 is yours from 14:00.");
        // After a newer desk push, the older notification still opens with its own booking id 9002
        // and not 9003.
        assertEquals("9002", opens("Desk A-103 is yours from 11:00.").getStringExtra("deskBookingId"));
    }

    @Test
    public void refreshedTokenIsStored() {
        // The service is started twice; each time the stored token must equal the current instance
        // token.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = SharedPreferencesData.getSharedPrefStringValue(app, "fcmToken");
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), SharedPreferencesData.getSharedPrefStringValue(app, "fcmToken"));
        assertEquals(32, token.length());
    }
}
