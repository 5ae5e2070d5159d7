/*
 * Wraps users/<userId> in the database and the avatars/ storage folder. upload stores a new avatar
 * file, writes its URL into the given User and then saves the whole profile. A listener can be
 * attached and detached for live updates, and notifyUser reads a profile once and writes back only
 * its notification list.
 */
package com.fennolor.art.studio.social.util;

import android.app.Activity;
import android.net.Uri;

import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

/** Profiles on the community server: users/<userId>, avatars in storage under avatars/. */
public final class ProfileUploader {
    private ProfileUploader() {
    }

    public interface ProfileUploadListener {
        void onUploadSuccess();

        void onUploadFailed();
    }

    /** Stores the avatar (a new name each time, so no cached old one shows), then the whole profile. */
    public static void upload(Activity activity, final User user, Uri avatarUri, final ProfileUploadListener listener) {
        FirebaseStorage.getInstance().putFile("avatars/" + user.userId + "-" + System.currentTimeMillis() + ".jpg", avatarUri,
                new FirebaseStorage.UploadListener() {
                    @Override
                    public void onSuccess(String downloadUrl) {
                        // The caller's User object is changed in place before it is written.
                        user.avatarUrl = downloadUrl;
                        updateProfile(user);
                        // This is reported once the write is started, not when the server confirms
                        // it.
                        listener.onUploadSuccess();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // On failure nothing is written, and avatarUrl keeps its old value.
                        listener.onUploadFailed();
                    }
                });
    }

    public static void updateProfile(User user) {
        updateUser(user, null);
    }

    /** Writes the user; the listener, if any, then hears the stored profile once. */
    public static void updateUser(User user, ValueEventListener listener) {
        DatabaseReference ref = user(user.userId);
        // setValue replaces the whole node, so followers and notificationsList are also written
        // from this object.
        ref.setValue(user);
        if (listener != null) {
            ref.addListenerForSingleValueEvent(listener);
        }
    }

    /** The listener hears the user's profile now and after every change. */
    public static void attachListener(String userId, ValueEventListener listener) {
        // Stays active until detachListener is called with the same user id and listener instance.
        user(userId).addValueEventListener(listener);
    }

    public static void detachListener(String userId, ValueEventListener listener) {
        user(userId).removeEventListener(listener);
    }

    /** Adds an unread notification to the user's list. */
    public static void notifyUser(final String userId, final String message) {
        user(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                User user = snapshot.getValue(User.class);
                // With no stored profile the value is null and nothing is written.
                if (user != null) {
                    Notification notification = new Notification();
                    notification.message = message;
                    notification.dateTime = System.currentTimeMillis();
                    // The new entry keeps read false, so getUnreadCount counts it.
                    user.notificationsList.add(notification);
                    // Writing only this child leaves the rest of the profile untouched.
                    user(userId).child("notificationsList").setValue(user.notificationsList);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private static DatabaseReference user(String userId) {
        return FirebaseDatabase.getInstance().getReference("users").child(userId);
    }
}
