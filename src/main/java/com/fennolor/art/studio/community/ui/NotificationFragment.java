/*
 * Lists the signed-in user's notifications as text rows with formatted times. onCreateView reads
 * the user node once from the Firebase database and passes it to show(), which fills the rows from
 * the end of the list, toggles the empty state and, when markRead is set, marks everything read
 * and hides the feed badge. A tap stores that notification in AppSession.pendingNotification,
 * closes this screen and asks MainActivity to deliver it, where ProfileFragment reads it when
 * created.
 */
package com.fennolor.art.studio.community.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.binding.NotificationBinding;
import com.fennolor.art.studio.community.session.AppSession;
import com.fennolor.art.studio.community.util.TimeFormatter;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.util.ProfileUploader;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's notifications, newest first; a tap hands one to the profile. */
public class NotificationFragment extends Fragment {
    private final RowAdapter adapter = new RowAdapter();
    /**
     * Kept in row order, so a tapped row position indexes straight into it.
     */
    private final List<Notification> notifications = new ArrayList<>();
    /**
     * When set, showing the list also marks every notification read and clears the feed badge.
     */
    private boolean markRead;
    private NotificationBinding binding;

    public static NotificationFragment newInstance(boolean markRead) {
        NotificationFragment fragment = new NotificationFragment();
        fragment.markRead = markRead;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = new NotificationBinding(null, inflater.inflate(R.layout.fragment_notification, container, false));
        binding.textViewHeader.setText(R.string.social_notifications);
        binding.menuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        binding.rcvSocialListNotification.setLayoutManager(new LinearLayoutManager(getActivity()));
        binding.rcvSocialListNotification.setAdapter(adapter);
        adapter.setClickListener(new RowAdapter.RowClickListener() {
            @Override
            public void onRowClick(int position) {
                // Stored in the session before closing; the activity picks it up in
                // sendPendingNotification.
                AppSession.pendingNotification = notifications.get(position);
                // The activity is read before close() removes this fragment.
                FragmentActivity activity = getActivity();
                close();
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).sendPendingNotification();
                }
            }
        });
        if (AppSession.currentUser == null) {
            // Without a signed-in user there is nothing to fetch, so the empty state shows
            // directly.
            show(null);
        } else {
            binding.pgbNotification.setVisibility(View.VISIBLE);
            FirebaseDatabase.getInstance().getReference("users").child(AppSession.currentUser.userId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // The read is asynchronous; a fragment closed meanwhile skips the view
                            // update.
                            if (isAdded()) {
                                show(snapshot.getValue(User.class));
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            if (isAdded()) {
                                // A failed read shows the same empty state as no user.
                                show(null);
                            }
                        }
                    });
        }
        return binding.getRoot();
    }

    private void show(User user) {
        binding.pgbNotification.setVisibility(View.GONE);
        notifications.clear();
        List<String[]> rows = new ArrayList<>();
        if (user != null) {
            // Walks from the last entry, so the last one stored is on top; notifications and rows
            // are filled in the same order.
            for (int i = user.notificationsList.size() - 1; i >= 0; i--) {
                Notification notification = user.notificationsList.get(i);
                notifications.add(notification);
                rows.add(new String[]{notification.message, TimeFormatter.format(getActivity(), notification.getDateTime())});
            }
        }
        adapter.setRows(rows);
        binding.rltSocialListUserNoData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // The looping animation runs only when the list is empty.
        if (rows.isEmpty()) {
            binding.lavSocialListUserNoData.setAnimation("no.json");
            binding.lavSocialListUserNoData.loop(true);
            binding.lavSocialListUserNoData.playAnimation();
        }
        // The write happens only when something was unread, so opening a read list uploads
        // nothing.
        if (markRead && user != null && user.getUnreadCount() > 0) {
            for (Notification notification : user.notificationsList) {
                notification.read = true;
            }
            ProfileUploader.updateProfile(user);
        }
        // The badge is hidden whenever markRead is set, even if the user could not be read.
        if (markRead && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideFeedBadge();
        }
    }

    public void close() {
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }
}
