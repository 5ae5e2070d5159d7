package com.fennolor.art.studio.community.session;

import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

/** The signed-in community session: null user when the account has no profile yet. */
public final class AppSession {
    private static final int DEFAULT_TTL_DAYS = 30;
    /**
     * One day is 86,400,000 ms.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static User currentUser;
    public static Config config;
    /** A notification picked in the list, for the profile to show. */
    public static Notification pendingNotification;
    /** The last post this session shared. */
    public static Post lastPost;

    private AppSession() {
    }

    /** How long (ms) a notification is kept: the config's days, else 30. */
    public static long getNotificationTtl() {
        // A config value of zero or less falls back to 30 days.
        int days = config != null && config.notificationTtlDays > 0 ? config.notificationTtlDays : DEFAULT_TTL_DAYS;
        // Multiplying by the long DAY_MS keeps the result in range: 30 days is 2,592,000,000 ms,
        // which is more than an int can hold.
        return days * DAY_MS;
    }
}
