package com.fennolor.art.studio.social.model;

import java.util.ArrayList;
import java.util.List;

/** A community profile as stored under users/<userId>. */
public class User {
    public String userId;
    public String displayName;
    public String avatarUrl;
    /** 1 male, 2 female, anything else not given. */
    public int gender;
    /** Ids of the users who follow this one. */
    public List<String> followers = new ArrayList<>();
    public List<Notification> notificationsList = new ArrayList<>();

    public String getDisplayName() {
        return displayName;
    }

    public boolean isFollowedByUser(String userId) {
        return followers.contains(userId);
    }

    public int getUnreadCount() {
        int count = 0;
        for (Notification notification : notificationsList) {
            // Null slots, which a stored list with gaps can read back as, are skipped. Three
            // entries with one read give 2.
            if (notification != null && !notification.read) {
                count++;
            }
        }
        return count;
    }
}
