/*
 * Holds one notification as four strings, filled through setters and read through getters, with no
 * checks or conversion in between.
 */
package com.lanretec.nview.vertical.common.notifications;

/**
 * One stored notification, as NotificationDataSource reads it back.
 */
public class NotificationPOJO {
    /**
     * All four stay null until set; expiryDate is kept as text, so any parsing or comparing of it
     * happens in the caller.
     */
    private String notificationId, title, message, expiryDate;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }
}
