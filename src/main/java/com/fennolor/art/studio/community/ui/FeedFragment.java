/*
 * Shows the community posts in a RecyclerView and answers the post actions its adapter reports.
 * onCreateView wires the header, badge and list, then calls refresh(), which clears the list,
 * shows the loading footer and asks PostUploader for posts and users. The load callback keeps the
 * users map and hands the posts to showPosts, which adds an optional hashtag row, keeps what
 * accept() lets through, sorts and caps it. filter() swaps the tag and reloads. handleBack() first
 * closes any overlay, then drops the filter, then goes to the home tab. Subclasses change what is
 * shown by overriding showTitle, accept and showPosts.
 */
package com.fennolor.art.studio.community.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.community.session.AppSession;
import com.fennolor.art.studio.helper.FullscreenLauncher;
import com.fennolor.art.studio.social.feed.PostFeedAdapter;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.util.PostUploader;
import com.fennolor.art.studio.social.util.ProfileUploader;
import com.fennolor.art.studio.util.DialogHelper;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The community feed: posts newest first, optionally only those with one hashtag. */
public class FeedFragment extends Fragment implements PostFeedAdapter.PostActionListener {
    protected FragmentActivity activity;
    /**
     * Container that an author's profile is added to when an author is tapped.
     */
    protected int containerId;
    /**
     * Container for the register, notification and profile-edit screens opened from here.
     */
    protected int registerContainerId;
    protected RecyclerView list;
    protected LinearLayoutManager layoutManager;
    protected PostFeedAdapter adapter;
    /**
     * Mixed row list shared with the adapter: an optional List<String> of hashtags first, then
     * Post objects.
     */
    protected final List<Object> items = new ArrayList<>();
    /**
     * Replaced on each load; used to turn liked-by ids into display names and by ProfileFragment
     * to find its user.
     */
    protected Map<String, User> users = new HashMap<>();
    protected TextView titleView;
    protected View backButton;
    private View badgeView;
    private boolean showNotificationButton;
    private boolean showHashTagRows;
    /** The tag the feed was opened with (null: all posts) and the one it shows now. */
    private String hashTag;
    private String filterTag;
    private int scrollPosition;
    /**
     * Cap on the posts shown; 0 or less means no cap.
     */
    private int maxPosts;
    private String title;
    private SocialFragment.Callback registerCallback;
    /** A screen this one opened over itself (notifications, an author's profile), closed by back. */
    protected Fragment overlay;
    /**
     * The AppSession.lastPost seen at the last refresh; onResume compares against it to tell
     * whether a new post appeared since.
     */
    private Object shownLastPost;

    public static FeedFragment newInstance(int containerId, int registerContainerId, boolean showNotificationButton,
                                           boolean showHashTagRows, String hashTag, int scrollPosition, int maxPosts,
                                           String title, SocialFragment.Callback registerCallback) {
        FeedFragment fragment = new FeedFragment();
        fragment.containerId = containerId;
        fragment.registerContainerId = registerContainerId;
        fragment.showNotificationButton = showNotificationButton;
        fragment.showHashTagRows = showHashTagRows;
        fragment.hashTag = hashTag;
        // Both start equal, which showTitle and handleBack read as "no filter applied beyond the
        // opening one".
        fragment.filterTag = hashTag;
        fragment.scrollPosition = scrollPosition;
        fragment.maxPosts = maxPosts;
        fragment.title = title;
        fragment.registerCallback = registerCallback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        activity = getActivity();
        titleView = view.findViewById(R.id.txt_feed_title);
        backButton = view.findViewById(R.id.btn_feed_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        badgeView = view.findViewById(R.id.vie_feed_badge);
        View notificationButton = view.findViewById(R.id.btn_feed_notification);
        // The button's visibility comes from the factory flag; its click handler is attached
        // either way.
        notificationButton.setVisibility(showNotificationButton ? View.VISIBLE : View.GONE);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any screen already open over the feed is removed first, so only one overlay is
                // tracked at a time.
                closeOverlay();
                overlay = FullscreenLauncher.showNotificationFragment(activity, registerContainerId, registerContainerId, true);
            }
        });
        // Badge shows only with a signed-in user who has at least one unread notification.
        setBadgeVisibility(AppSession.currentUser != null && AppSession.currentUser.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
        list = view.findViewById(R.id.rcv_feed_list);
        layoutManager = new LinearLayoutManager(activity);
        list.setLayoutManager(layoutManager);
        adapter = new PostFeedAdapter(items, activity);
        adapter.setListener(this);
        list.setAdapter(adapter);
        showTitle();
        // The first load starts here, so the adapter and layout manager must already be set.
        refresh();
        return view;
    }

    /** Comes back after another screen (e.g. the post screen) shared a post: show it. */
    @Override
    public void onResume() {
        super.onResume();
        // Reference comparison: the feed reloads only when AppSession.lastPost is a different
        // object from the one recorded by refresh().
        if (AppSession.lastPost != shownLastPost) {
            refresh();
        }
    }

    protected void showTitle() {
        // Without an extra filter the opening title shows and back is hidden; after filter("cats")
        // the title reads "#cats" and back appears.
        titleView.setText(TextUtils.equals(filterTag, hashTag) ? title : "#" + filterTag);
        backButton.setVisibility(TextUtils.equals(filterTag, hashTag) ? View.GONE : View.VISIBLE);
    }

    /** Loads the posts again (the footer spins meanwhile). */
    public void refresh() {
        // Recorded before loading so a post shared during the load does not trigger a second
        // reload in onResume.
        shownLastPost = AppSession.lastPost;
        items.clear();
        // Old rows are cleared and the footer is shown at once; showPosts hides it when data
        // arrives.
        adapter.setLoadingItemEnabled(true);
        adapter.notifyDataSetChanged();
        PostUploader.load(new PostUploader.PostsListener() {
            @Override
            public void onLoaded(List<Post> posts, Map<String, User> loadedUsers) {
                // The answer can come after the fragment left its activity; touching views then
                // would fail, so it is dropped.
                if (!isAdded()) {
                    return;
                }
                users = loadedUsers;
                showPosts(posts);
            }
        });
    }

    protected void showPosts(List<Post> posts) {
        items.clear();
        // The hashtag row shows only on the unfiltered feed and only when the session config has
        // categories.
        if (showHashTagRows && filterTag == null && AppSession.config != null && AppSession.config.hashTagCategory != null) {
            List<String> tags = new ArrayList<>();
            for (HashTagCategory category : AppSession.config.hashTagCategory) {
                // Tags of categories whose type is 0, or whose list is null, are left out; all
                // others are merged into one row.
                if (category.type != 0 && category.hashTagList != null) {
                    tags.addAll(category.hashTagList);
                }
            }
            // An empty merge adds no row, so the first item stays a post.
            if (!tags.isEmpty()) {
                items.add(tags);
            }
        }
        List<Post> shown = new ArrayList<>();
        for (Post post : posts) {
            if (accept(post)) {
                shown.add(post);
            }
        }
        Collections.sort(shown, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return Long.compare(a.dateTime, b.dateTime);
            }
        });
        // With maxPosts 10 and 25 matches only the first 10 of the sorted list are shown; with
        // maxPosts 0 all 25 are.
        items.addAll(maxPosts > 0 && shown.size() > maxPosts ? shown.subList(0, maxPosts) : shown);
        adapter.notifyDataSetChanged();
        adapter.hideLoadingItem();
        // The empty text depends on the matches before the cap, so it shows only when no post
        // passes accept().
        getView().findViewById(R.id.txt_feed_empty).setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
        // A start position is applied once, after the first load, then reset so later reloads do
        // not jump.
        if (scrollPosition > 0) {
            layoutManager.scrollToPosition(scrollPosition);
            scrollPosition = 0;
        }
    }

    protected boolean accept(Post post) {
        // With no filter every post passes; otherwise the post's hashTags must contain the exact
        // tag string.
        return filterTag == null || post.hashTags.contains(filterTag);
    }

    /** Shows only the posts with this tag; back returns to the feed as opened. */
    public void filter(String tag) {
        // The tag view replaces whatever was opened over the feed.
        closeOverlay();
        filterTag = tag;
        showTitle();
        refresh();
    }

    public void handleBack() {
        // Back closes an open overlay first and goes no further.
        if (closeOverlay()) {
            return;
        }
        // A filtered feed returns to the opening tag, which may be null for all posts; only the
        // unfiltered feed leaves to home.
        if (!TextUtils.equals(filterTag, hashTag)) {
            filter(hashTag);
        } else if (activity instanceof MainActivity) {
            ((MainActivity) activity).showHomeTab();
        }
    }

    protected boolean closeOverlay() {
        Fragment open = overlay;
        // The field is cleared before the check, so an overlay already removed elsewhere is
        // forgotten and false is returned.
        overlay = null;
        if (open == null || !open.isAdded()) {
            return false;
        }
        activity.getSupportFragmentManager().beginTransaction().remove(open).commit();
        return true;
    }

    public void close() {
        closeOverlay();
        // The overlay is removed in its own transaction before the feed itself.
        activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    public void setBadgeVisibility(int visibility) {
        badgeView.setVisibility(visibility);
    }

    public void showMessage(String title, String message, boolean isMarkup) {
        new AlertDialog.Builder(activity).setTitle(title)
                .setMessage(isMarkup ? Html.fromHtml(message) : message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** True with a profile; otherwise opens the register screen (the feed reloads once registered). */
    protected boolean requireProfile() {
        // Callers stop their action when this returns false; after registering, the user taps
        // again on the reloaded feed.
        if (AppSession.currentUser != null) {
            return true;
        }
        FullscreenLauncher.showRegisterFragment(activity, new SocialFragment.Callback() {
            @Override
            public void onCancel() {
                if (registerCallback != null) {
                    registerCallback.onCancel();
                }
            }

            @Override
            public void onSuccess() {
                // The feed reloads first so it reflects the new profile before the outer callback
                // runs.
                refresh();
                if (registerCallback != null) {
                    registerCallback.onSuccess();
                }
            }
        }, registerContainerId);
        return false;
    }

    /** Adds or removes the signed-in user's id; true when added. */
    private static boolean toggle(List<String> ids) {
        // Needs a signed-in user; each caller checks requireProfile() first.
        String me = AppSession.currentUser.userId;
        // Removing an id already present is an unlike; for example ["a","me"] becomes ["a"] and
        // false is returned.
        if (ids.remove(me)) {
            return false;
        }
        ids.add(me);
        return true;
    }

    private void notifyAuthor(Post post, String message) {
        // No notice for a post without author or for acting on one's own post.
        if (post.author != null && !post.author.userId.equals(AppSession.currentUser.userId)) {
            ProfileUploader.notifyUser(post.author.userId, message);
        }
    }

    private void rankingChanged() {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).markLeaderBoardPending();
        }
    }

    @Override
    public void onAuthorClick(Post clickedPost, int position) {
        // A post with no author has no profile to open.
        if (clickedPost.author == null) {
            return;
        }
        closeOverlay();
        overlay = ProfileFragment.newInstance(clickedPost.author, clickedPost.author.userId, containerId,
                registerContainerId, false, true);
        // The profile is added on top of the feed in containerId and remembered as the overlay, so
        // back closes it.
        activity.getSupportFragmentManager().beginTransaction().add(containerId, overlay, "AuthorProfile").commit();
    }

    @Override
    public void onLikeClick(Post post, int position) {
        if (!requireProfile()) {
            return;
        }
        // Only a new like notifies the author; taking a like back sends nothing.
        if (toggle(post.likedList)) {
            notifyAuthor(post, activity.getString(R.string.social_notify_like, AppSession.currentUser.getDisplayName()));
        }
        // The changed likedList is written back, then only that row is redrawn.
        PostUploader.update(post);
        adapter.notifyItemChanged(position);
        rankingChanged();
    }

    /** The comments, to read. */
    @Override
    public void onCommentClick(Post post, int position) {
        // Read-only: the comment strings are joined one per line in a dialog.
        showLines(R.string.social_comments, post.commentList);
    }

    @Override
    public void onFollowClick(Post post, int position) {
        // Following needs both a profile and a known author.
        if (!requireProfile() || post.author == null) {
            return;
        }
        if (toggle(post.author.followers)) {
            notifyAuthor(post, activity.getString(R.string.social_notify_follow, AppSession.currentUser.getDisplayName()));
        }
        // The whole followers list under the author's user node is overwritten with the toggled
        // list.
        FirebaseDatabase.getInstance().getReference("users").child(post.author.userId).child("followers")
                .setValue(post.author.followers);
        // Every post of that author shows the new label.
        adapter.notifyDataSetChanged();
        rankingChanged();
    }

    @Override
    public void onPostImageClick(Post post, int position) {
        ImageView image = new ImageView(activity);
        // Keeps the image's aspect ratio inside the dialog.
        image.setAdjustViewBounds(true);
        Picasso.with(activity).load(post.imagePath).into(image);
        new AlertDialog.Builder(activity).setView(image).setPositiveButton(android.R.string.ok, null).show();
    }

    /** The author is gone: the post is dropped from the list once binding is over. */
    @Override
    public void onNoAuthor(final Post post, int position) {
        // Reported while a row is being bound; the removal is posted so the adapter is not changed
        // during that layout pass.
        list.post(new Runnable() {
            @Override
            public void run() {
                int index = items.indexOf(post);
                // The post may already be gone, for example after a reload, so a missing index is
                // ignored.
                if (index >= 0) {
                    adapter.removeItem(index);
                }
            }
        });
    }

    @Override
    public void onLikeTotalClick(Post clickedPost, int position) {
        List<String> names = new ArrayList<>();
        for (String id : clickedPost.likedList) {
            User user = users.get(id);
            // Ids with no loaded user are shown as the raw id.
            names.add(user != null ? user.getDisplayName() : id);
        }
        showLines(R.string.social_liked_by, names);
    }

    private void showLines(int title, List<String> lines) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(TextUtils.join("\n", lines))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    /** The edit button of one's own post: offers to delete it. */
    @Override
    public void onEditClick(View clickedView, final Post post, int position, List<String> tags) {
        DialogHelper.showDialog(activity, null, getString(R.string.social_delete_post), getString(R.string.social_delete),
                true, true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deleted remotely, then removed locally by looking it up again, since the
                        // bound position may no longer match.
                        PostUploader.delete(post);
                        int index = items.indexOf(post);
                        if (index >= 0) {
                            adapter.removeItem(index);
                        }
                        rankingChanged();
                    }
                });
    }

    @Override
    public void onHahaClick(List<String> selectedTags, Post post, int position) {
        if (!requireProfile()) {
            return;
        }
        // Toggles the user's id in notFunnyList; unlike a like, no notice is sent and the ranking
        // is not marked.
        toggle(post.notFunnyList);
        PostUploader.update(post);
        adapter.notifyItemChanged(position);
    }

    @Override
    public void onHashTagClick(String hashTag) {
        // Tags from a post's text are lowercased with a fixed locale before filtering; onTagClick
        // passes its tag unchanged.
        filter(hashTag.toLowerCase(Locale.US));
    }

    @Override
    public void onTagClick(String tag) {
        filter(tag);
    }
}
