package com.fennolor.art.studio.social.model;

/** One entry of a user's notificationsList: what another user did. */
public class Notification {
    public String message;
    /** Epoch ms; 0 or less means keep forever. */
    public long dateTime;
    /**
     * Starts false, so a newly added notification counts as unread.
     */
    public boolean read;

    public long getDateTime() {
        return dateTime;
    }
}
