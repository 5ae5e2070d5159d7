package com.fennolor.art.studio.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.fennolor.art.studio.ads.NativeAdManager;
import com.fennolor.art.studio.collage.CollageFragment;
import com.fennolor.art.studio.community.ui.FeedFragment;
import com.fennolor.art.studio.community.ui.LeaderBoardFragment;
import com.fennolor.art.studio.community.ui.NotificationFragment;
import com.fennolor.art.studio.community.ui.ProfileFragment;
import com.fennolor.art.studio.community.ui.RegisterFragment;
import com.fennolor.art.studio.community.ui.SocialFragment;
import com.fennolor.art.studio.data.MediaItem;
import com.fennolor.art.studio.effect.BuyPremiumDialogFragment;
import com.fennolor.art.studio.effect.BuyPremiumFragment;
import com.fennolor.art.studio.effect.CollectionFragment;
import com.fennolor.art.studio.effect.EffectFragment;
import com.fennolor.art.studio.effect.FullscreenFragment;
import com.fennolor.art.studio.home.MemeFragment;
import com.fennolor.art.studio.home.ThumbnailFragment;
import com.fennolor.art.studio.social.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the full-screen fragments of the home screen to a container and finds them again. Each
 * fragment is added under its class's simple name as tag; a finder returns null when none is added.
 */
public final class FullscreenLauncher {
    private FullscreenLauncher() {
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T byTag(FragmentActivity activity, Class<T> type) {
        // The cast holds as long as the tag was set by add, which uses the fragment's own class's
        // simple name.
        return (T) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    private static <T extends Fragment> T add(FragmentActivity activity, int containerId, T fragment) {
        activity.getSupportFragmentManager().beginTransaction()
                .add(containerId, fragment, fragment.getClass().getSimpleName()).commit();
        return fragment;
    }

    private static void remove(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    public static FeedFragment getFeedFragment(FragmentActivity activity) {
        return byTag(activity, FeedFragment.class);
    }

    public static SocialFragment getSocialFragment(FragmentActivity activity) {
        return byTag(activity, SocialFragment.class);
    }

    public static ProfileFragment getProfileFragment(FragmentActivity activity) {
        return byTag(activity, ProfileFragment.class);
    }

    public static LeaderBoardFragment getLeaderBoardFragment(FragmentActivity activity) {
        return byTag(activity, LeaderBoardFragment.class);
    }

    public static RegisterFragment getRegisterFragment(FragmentActivity activity) {
        return byTag(activity, RegisterFragment.class);
    }

    public static EffectFragment getEffectFragment(FragmentActivity activity) {
        return byTag(activity, EffectFragment.class);
    }

    public static CollectionFragment getCollectionFragment(FragmentActivity activity) {
        return byTag(activity, CollectionFragment.class);
    }

    public static CollageFragment getCollageFragment(FragmentActivity activity) {
        return byTag(activity, CollageFragment.class);
    }

    public static BuyPremiumFragment getBuyPremiumFragment(FragmentActivity activity) {
        return byTag(activity, BuyPremiumFragment.class);
    }

    public static BuyPremiumDialogFragment getBuyPremiumDialogFragment(FragmentActivity activity) {
        return byTag(activity, BuyPremiumDialogFragment.class);
    }

    public static ThumbnailFragment getThumbnailFragment(FragmentActivity activity) {
        return byTag(activity, ThumbnailFragment.class);
    }

    /** The meme popup: it offers to make a meme or to close. */
    public static void showMemeFragment(FragmentActivity activity, int containerId) {
        // At most one meme popup is added; a second call while one is found does nothing.
        if (byTag(activity, MemeFragment.class) == null) {
            add(activity, containerId, new MemeFragment());
        }
    }

    /** Shows the saved-images collection; its close (back on the grid) removes it. */
    public static void showGalleryFragment(final FragmentActivity activity, int containerId,
                                           NativeAdManager adManager, boolean fromHome) {
        // An open collection is left as it is, and this call does nothing.
        if (getCollectionFragment(activity) != null) {
            return;
        }
        final CollectionFragment fragment = new CollectionFragment();
        fragment.setCloseListener(new CollectionFragment.CollectionCloseListener() {
            @Override
            public void onClose() {
                // The listener removes exactly the instance created here.
                remove(activity, fragment);
            }
        });
        add(activity, containerId, fragment);
    }

    /** Opens {@code items} full screen at {@code index}; the caller sets its close listener. */
    public static FullscreenFragment launch(FragmentActivity activity, int containerId, ArrayList items, int index) {
        // An open viewer is removed first, so only the new one, starting at index, is found
        // afterwards.
        FullscreenFragment old = find(activity);
        if (old != null) {
            remove(activity, old);
        }
        return add(activity, containerId, FullscreenFragment.newInstance(items, index));
    }

    public static FullscreenFragment find(FragmentActivity activity) {
        return byTag(activity, FullscreenFragment.class);
    }

    /** The collage screen; an open one is reused, so this never returns null. */
    public static CollageFragment openCollageFragment(FragmentActivity activity, int containerId,
                                                      NativeAdManager adManager, boolean fromHome) {
        CollageFragment fragment = getCollageFragment(activity);
        // An open collage is returned as it is; otherwise a new one is added and returned.
        return fragment != null ? fragment : add(activity, containerId, new CollageFragment());
    }

    /** Browses every pack of a home strip; a pick goes to the activity's MainCallback.onItemClick. */
    public static void showThumbnailFragment(FragmentActivity activity, int containerId, List<MediaItem> items,
                                             int position, boolean isFrameMode) {
        ThumbnailFragment old = getThumbnailFragment(activity);
        if (old != null) {
            // A new browser replaces any open one, so the new items and position take effect.
            remove(activity, old);
        }
        add(activity, containerId, ThumbnailFragment.newInstance(items, position, isFrameMode));
    }

    /** The notification list (a new one replaces an open one); markRead marks them all read once shown. */
    public static NotificationFragment showNotificationFragment(FragmentActivity activity, int containerId,
                                                                int registerContainerId, boolean markRead) {
        NotificationFragment old = byTag(activity, NotificationFragment.class);
        if (old != null) {
            remove(activity, old);
        }
        return add(activity, containerId, NotificationFragment.newInstance(markRead));
    }

    /**
     * The community feed: an optional notification button, a row of suggested hashtags, only the posts with
     * hashTag (null: all), scrolled to scrollPosition, at most maxPosts posts (0: all). Liking, commenting or
     * following without a profile opens the register screen in registerContainerId; registerCallback hears it too.
     */
    public static void openFeeds(FragmentActivity activity, int containerId, int registerContainerId,
                                 NativeAdManager adManager, boolean showNotificationButton, boolean showHashTagRows,
                                 String hashTag, int scrollPosition, int maxPosts, String title,
                                 SocialFragment.Callback registerCallback) {
        // No open feed is looked up first, so each call adds another feed, and getFeedFragment
        // returns one of them.
        add(activity, containerId, FeedFragment.newInstance(containerId, registerContainerId, showNotificationButton,
                showHashTagRows, hashTag, scrollPosition, maxPosts, title, registerCallback));
    }

    public static void showLeaderBoardFragment(FragmentActivity activity, int containerId, int registerContainerId,
                                               NativeAdManager adManager) {
        // Each call adds another leaderboard; an open one is not looked up first.
        add(activity, containerId, new LeaderBoardFragment());
    }

    /** The register screen, unless one is open; the callback hears success or cancel. */
    public static void showRegisterFragment(FragmentActivity activity, SocialFragment.Callback callback, int containerId) {
        if (getRegisterFragment(activity) == null) {
            add(activity, containerId, RegisterFragment.newInstance(callback));
        }
    }

    /** The user's profile (replacing an open one); isOwn allows editing it and its posts. */
    public static void showProfileFragment(FragmentActivity activity, User user, int containerId, int registerContainerId,
                                           NativeAdManager adManager, boolean isOwn, boolean showBack) {
        ProfileFragment old = getProfileFragment(activity);
        if (old != null) {
            remove(activity, old);
        }
        // user must not be null, because its userId is read here.
        add(activity, containerId, ProfileFragment.newInstance(user, user.userId, containerId, registerContainerId, isOwn, showBack));
    }
}
