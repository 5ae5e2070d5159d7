/*
 * Reuses the feed screen for one user's profile: ProfileFragment extends FeedFragment, shows the
 * profile header and keeps only posts whose authorId matches userId. showPosts refreshes the
 * header from the loaded users map, counts that user's posts and then lets the feed fill the list.
 * The owner gets an edit button on the header and posts; the editor opens as the overlay and
 * triggers a reload when it reports a change. A notification left in
 * AppSession.pendingNotification is shown once when the view is created.
 */
package com.fennolor.art.studio.community.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.community.session.AppSession;
import com.fennolor.art.studio.community.util.TimeFormatter;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.ui.ProfileEditFragment;
import com.squareup.picasso.Picasso;

import java.util.List;

/** A user's profile: avatar, name, counts and that user's posts; one's own can be edited. */
public class ProfileFragment extends FeedFragment {
    private User user;
    private String userId;
    private boolean isOwn;
    private boolean showBack;
    private ImageView avatarView;
    private TextView nameView;
    private TextView statsView;
    private TextView notificationView;

    /**
     * Feed options not set here keep their defaults: no tag row, no notification button, no tag
     * and no post cap.
     */
    public static ProfileFragment newInstance(User user, String userId, int containerId, int registerContainerId,
                                              boolean isOwn, boolean showBack) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.user = user;
        fragment.userId = userId;
        fragment.containerId = containerId;
        fragment.registerContainerId = registerContainerId;
        fragment.isOwn = isOwn;
        fragment.showBack = showBack;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The feed layout holds the hidden profile header; the feed's setup, including the first
        // refresh(), runs here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(R.id.ll_profile_header).setVisibility(View.VISIBLE);
        avatarView = view.findViewById(R.id.civ_profile_avatar);
        nameView = view.findViewById(R.id.txt_profile_name);
        statsView = view.findViewById(R.id.txt_profile_stats);
        notificationView = view.findViewById(R.id.txt_profile_notification);
        View editButton = view.findViewById(R.id.btn_profile_edit);
        editButton.setVisibility(isOwn ? View.VISIBLE : View.GONE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editProfile();
            }
        });
        // Own profiles show the edit button on each post, which offers deletion.
        adapter.setShowEditButton(isOwn);
        if (AppSession.pendingNotification != null) {
            showNotification(AppSession.pendingNotification, 0);
            // Cleared after use so the notice shows only once.
            AppSession.pendingNotification = null;
        }
        return view;
    }

    @Override
    protected void showTitle() {
        // Replaces the feed's tag-based title, so the feed's title and filter state play no part
        // here.
        titleView.setText(R.string.social_profile);
        backButton.setVisibility(showBack ? View.VISIBLE : View.GONE);
    }

    public void setUser(User user, String userId) {
        this.user = user;
        // No reload here; accept and showPosts read these fields at the next refresh().
        this.userId = userId;
    }

    @Override
    protected boolean accept(Post post) {
        // TextUtils.equals also treats two nulls as equal.
        return TextUtils.equals(userId, post.authorId);
    }

    @Override
    protected void showPosts(List<Post> posts) {
        // The freshly loaded user replaces the one passed in, so names and counts are current; an
        // unknown id keeps the old one.
        if (users.get(userId) != null) {
            user = users.get(userId);
        }
        int count = 0;
        for (Post post : posts) {
            // Counts every post by the user, before the feed applies any cap.
            count += accept(post) ? 1 : 0;
        }
        if (user != null) {
            Resources res = getResources();
            nameView.setText(user.getDisplayName());
            // The post and follower counts are joined by " · ", each using the plural for its
            // number.
            statsView.setText(res.getQuantityString(R.plurals.social_posts, count, count) + " · "
                    + res.getQuantityString(R.plurals.social_followers, user.followers.size(), user.followers.size()));
            // An empty avatar URL leaves the avatar image as it is.
            if (!TextUtils.isEmpty(user.avatarUrl)) {
                Picasso.with(activity).load(user.avatarUrl).placeholder(R.drawable.ic_avatar_user_2)
                        .error(R.drawable.ic_avatar_user_2).fit().into(avatarView);
            }
        }
        // Runs last, once the header is up to date.
        super.showPosts(posts);
    }

    private void editProfile() {
        closeOverlay();
        ProfileEditFragment edit = ProfileEditFragment.newInstance(R.layout.fragment_profile_edit);
        edit.setResultListener(new ProfileEditFragment.ProfileEditListener() {
            @Override
            public void onFinished(boolean hasChanged) {
                if (hasChanged) {
                    // The profile reloads only when the editor reports a change.
                    refresh();
                }
            }
        });
        // Kept as the overlay so back closes the editor before anything else.
        overlay = edit;
        activity.getSupportFragmentManager().beginTransaction().add(registerContainerId, edit, "ProfileEditFragment").commit();
    }

    /** Shows what the notification says above the posts and scrolls the posts to position. */
    public void showNotification(Notification notification, int position) {
        notificationView.setText(notification.message + " · " + TimeFormatter.format(activity, notification.getDateTime()));
        notificationView.setVisibility(View.VISIBLE);
        // Called from onCreateView with position 0.
        layoutManager.scrollToPosition(position);
    }

    /** Closes what is open over it; then one's own profile goes back home, another's closes. */
    @Override
    public void handleBack() {
        if (closeOverlay()) {
            return;
        }
        // One's own profile goes to the home tab; someone else's closes itself together with any
        // overlay.
        if (isOwn && activity instanceof MainActivity) {
            ((MainActivity) activity).showHomeTab();
        } else {
            close();
        }
    }

    /** Every post here is by the user shown: the author is already open. */
    @Override
    public void onAuthorClick(Post clickedPost, int position) {
    }
}
