/*
 * Stores two notifications in NotificationDataSource, checks that they are read back in insertion
 * order with each field intact, then deletes one by id and checks that only the other is left.
 */
package com.lanretec.nview.vertical.common.notifications;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotificationDataSourceTest {

    @Test
    public void storesListsAndDeletesNotifications() {
        NotificationDataSource source = new NotificationDataSource(RuntimeEnvironment.getApplication());
        // The source is opened before any add or read and closed at the end.
        source.open();
        source.addNotification("41", "Desk", "Your desk booking starts soon.", "12/12/2026 10:00:00");
        source.addNotification("42", "Conference", "Room A is booked.", "12/12/2026 11:00:00");

        // Rows come back in the order they were added, so index 0 is notification "41".
        ArrayList<NotificationPOJO> stored = source.getNotifications();
        assertEquals(2, stored.size());
        assertEquals("41", stored.get(0).getNotificationId());
        assertEquals("Desk", stored.get(0).getTitle());
        assertEquals("Your desk booking starts soon.", stored.get(0).getMessage());
        assertEquals("12/12/2026 10:00:00", stored.get(0).getExpiryDate());

        // Deleting by id "41" leaves the row added second.
        source.deleteNotification("41");
        ArrayList<NotificationPOJO> left = source.getNotifications();
        assertEquals(1, left.size());
        assertEquals("Room A is booked.", left.get(0).getMessage());
        source.close();
    }
}
