/*
 * Robolectric tests of the community features reached from MainActivity and SaveActivity: sign-in,
 * registration, profile editing, the post feed, posting, the leader board, notifications and the
 * feed adapter's row kinds. Each test starts signed out, with the database reset and the static
 * AppSession fields cleared. It seeds the store through user, post and save, then drives the
 * screens with clicks and checks both views and stored values. Asynchronous work is awaited with
 * waitFor, and stored data is read back with read. Helpers chain in a fixed order: ownProfile runs
 * start, signIn and register, and openFeed signs in only when nobody is signed in yet.
 */
package com.fennolor.art.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cas.winter.photo.editor.R;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.activity.SaveActivity;
import com.fennolor.art.studio.community.session.AppSession;
import com.fennolor.art.studio.helper.FullscreenLauncher;
import com.fennolor.art.studio.ads.AdManager;
import com.fennolor.art.studio.social.feed.PostFeedAdapter;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.util.ProfileUploader;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.SignInActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Kept so a test can drive the lifecycle to destroy. Each start replaces both this field and
     * main, and the notification test calls start twice.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * AppSession fields are static, so without this reset one test's user, config, last post or
     * pending notification would be visible in the next test.
     */
    @Before
    public void cleanStore() {
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.reset();
        AppSession.currentUser = null;
        AppSession.config = null;
        AppSession.lastPost = null;
        AppSession.pendingNotification = null;
    }

    private MainActivity start(boolean openProfile) {
        // With openProfile true, MainActivity goes on to the profile after sign-in and
        // registration; ownProfile relies on this.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("openProfile", openProfile)).setup();
        return main = controller.get();
    }

    /** Lets time pass in frames until the condition holds (at most 5 s). */
    private static void waitFor(BooleanSupplier condition) {
        // At most 250 rounds of 20 ms, which is 5 s, stopping early once the condition holds.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            // This moves the main looper's clock forward so delayed UI tasks run. The real sleep
            // below gives callbacks from other threads time to arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // When the time is up, this fails the test if the condition still does not hold.
        assertTrue(condition.getAsBoolean());
    }

    private static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Runs the tasks the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the sign-in button and answers as the sign-in screen does, or as if the user backed out of it. */
    private static void signIn(Activity a, boolean answer) {
        a.findViewById(R.id.btn_social_sign_in).performClick();
        // The sign-in button must start an activity for result with request code 18.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(18, request.requestCode);
        // The real sign-in screen is built from the same intent, and its result is passed back to
        // the caller unchanged.
        Activity screen = Robolectric.buildActivity(SignInActivity.class, request.intent).setup().get();
        // Backing out is sent as RESULT_CANCELED with no data intent.
        shadowOf(a).receiveResult(request.intent, answer ? shadowOf(screen).getResultCode() : Activity.RESULT_CANCELED,
                answer ? shadowOf(screen).getResultIntent() : null);
        shadowOf(Looper.getMainLooper()).idle();
        if (answer) {
            // The session config loads only after a successful sign-in, so a declined sign-in does
            // not wait.
            waitFor(() -> AppSession.config != null);
        }
    }

    private static void register(FragmentActivity a, String name) {
        View form = FullscreenLauncher.getRegisterFragment(a).getView();
        ((EditText) form.findViewById(R.id.edt_register_display_name)).setText(name);
        click(form, R.id.btn_register_done);
        // Registration counts as done only when the user is stored in AppSession and the form
        // fragment has been removed.
        waitFor(() -> AppSession.currentUser != null && FullscreenLauncher.getRegisterFragment(a) == null);
    }

    /** Signs in through the openProfile launch and registers: the own profile is shown. */
    private View ownProfile() {
        start(true);
        signIn(main, true);
        register(main, "Dora");
        waitFor(() -> FullscreenLauncher.getProfileFragment(main) != null);
        return FullscreenLauncher.getProfileFragment(main).getView();
    }

    private View openFeed() {
        click(main, R.id.btn_main_feed);
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            signIn(main, true);
        }
        // The fragment can exist before its list is filled, so this also waits until the rows have
        // loaded.
        waitFor(() -> FullscreenLauncher.getFeedFragment(main) != null
                && loaded(FullscreenLauncher.getFeedFragment(main).getView()));
        return FullscreenLauncher.getFeedFragment(main).getView();
    }

    /** The item views of the first list in root (the list stand-in holds them in one scrolled column). */
    private static ViewGroup rows(View root) {
        // The root may be the list itself; otherwise the first RecyclerView found depth-first is
        // used.
        RecyclerView list = (RecyclerView) (root instanceof RecyclerView ? root : find(root, RecyclerView.class));
        // Item rows sit two levels below the list. Callers count and index them here rather than
        // through the adapter.
        return (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
    }

    /** The list in root shows its items: it is not empty and the loading footer is gone. */
    private static boolean loaded(View root) {
        ViewGroup rows = rows(root);
        // An empty list counts as not loaded, so an empty feed would make waitFor time out.
        return rows.getChildCount() > 0 && rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.pgb_item_social_bottom) == null;
    }

    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) {
            return root;
        }
        // Depth-first in child order, so the first match in drawing order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static <T> T read(String path, Class<T> type) {
        // The value starts at the read sentinel, so a stored null still counts as an answer and
        // ends the wait.
        AtomicReference<Object> value = new AtomicReference<>(read);
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue(type));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> value.get() != read);
        return type.cast(value.get());
    }

    /**
     * Only its identity matters: no snapshot value can ever be this object.
     */
    private static final Object read = new Object();

    private static File image(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // A 60×40 PNG filled with one colour, so pixel checks can tell which picture a view is
        // showing.
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Writes a user to the store, followed by these users (ids). */
    private static void user(String id, String name, String... followers) {
        User user = new User();
        user.userId = id;
        user.displayName = name;
        // These are the ids of users who follow this one. The leader board's follower ranking
        // counts them.
        user.followers = Arrays.asList(followers);
        FirebaseDatabase.getInstance().getReference("users/" + id).setValue(user);
    }

    /** A post with a picture of its own, posted hoursAgo and liked by these users (ids); save writes it. */
    private static Post post(String id, String author, int hoursAgo, String caption, String... likers) throws Exception {
        Post post = new Post();
        post.postId = id;
        post.authorId = author;
        post.caption = caption;
        // The picture path is derived from the id, so image(id + ".png", …) later rewrites the
        // same file.
        post.imagePath = Uri.fromFile(image(id + ".png", Color.GRAY)).toString();
        // The time is stored negated and offset by the post's age. For 3 hours ago this gives -now
        // + 10,800,000, and for 1 hour ago -now + 3,600,000, a smaller value. The feed test's
        // asserted row order lists the 1-hour post first.
        post.dateTime = hoursAgo * 3600000L - System.currentTimeMillis();
        post.likedList = Arrays.asList(likers);
        return post;
    }

    private static void save(Post... posts) {
        for (Post post : posts) {
            // Each post is stored under posts/<postId>.
            FirebaseDatabase.getInstance().getReference("posts/" + post.postId).setValue(post);
        }
    }

    private static int centre(View view) {
        // Renders the view off screen and samples its centre pixel, to check an image after it has
        // loaded.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * A failed sign-in shows a toast and stays on the sign-in screen. A successful one replaces
     * that screen with the feed and loads three hashtag categories. No AppSession user exists
     * until registration.
     */
    @Test
    public void signInShowsTheScreenAndLoadsTheSession() throws Exception {
        start(false);
        click(main, R.id.btn_main_feed);
        assertNotNull(FullscreenLauncher.getSocialFragment(main));
        TestApp.screenshot(main, "community_sign_in");
        signIn(main, false);
        assertEquals(main.getString(R.string.social_sign_in_failed), ShadowToast.getTextOfLatestToast());
        assertNotNull(FullscreenLauncher.getSocialFragment(main));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        signIn(main, true);
        assertNull(FullscreenLauncher.getSocialFragment(main));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(3, AppSession.config.hashTagCategory.size());
        assertNull(AppSession.currentUser);
        waitFor(() -> FullscreenLauncher.getFeedFragment(main) != null);
    }

    @Test
    public void registerAsksForANameAndOpensTheProfile() throws Exception {
        start(true);
        signIn(main, true);
        View form = FullscreenLauncher.getRegisterFragment(main).getView();
        // Submitting an empty name leaves the user unregistered and shows a required-field error
        // on the name field.
        click(form, R.id.btn_register_done);
        assertEquals(main.getString(R.string.error_field_required),
                ((EditText) form.findViewById(R.id.edt_register_display_name)).getError().toString());
        assertNull(AppSession.currentUser);
        register(main, "Dora");
        waitFor(() -> FullscreenLauncher.getProfileFragment(main) != null);
        View profile = FullscreenLauncher.getProfileFragment(main).getView();
        waitFor(() -> text(profile, R.id.txt_profile_name).equals("Dora"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fml_main_profile_fragment).getVisibility());
        User stored = read("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid(), User.class);
        assertEquals("Dora", stored.displayName);
        TestApp.screenshot(main, "community_profile");
    }

    @Test
    public void profileShowsOwnPostsAndEditSavesNameGenderAndAvatar() throws Exception {
        ownProfile();
        String me = AppSession.currentUser.userId;
        Post mine = new Post();
        mine.postId = "-mine";
        mine.authorId = me;
        mine.caption = "Mine";
        mine.imagePath = Uri.fromFile(image("mine.png", Color.RED)).toString();
        // A dateTime of -now gives the newest possible post, under the same negated scheme that
        // post uses.
        mine.dateTime = -System.currentTimeMillis();
        FirebaseDatabase.getInstance().getReference("posts/-mine").setValue(mine);
        click(main, R.id.btn_main_profile);
        View profile = FullscreenLauncher.getProfileFragment(main).getView();
        waitFor(() -> loaded(profile) && rows(profile).getChildCount() == 1);
        View row = rows(profile).getChildAt(0);
        assertEquals("Mine", text(row, R.id.txt_item_social_caption));
        assertEquals(View.VISIBLE, row.findViewById(R.id.imv_item_social_edit_post).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.btn_item_social_follow).getVisibility());
        // The counts use the singular for 1 post and the plural for 0 followers.
        assertEquals("1 post · 0 followers", text(profile, R.id.txt_profile_stats));

        click(profile, R.id.btn_profile_edit);
        View edit = main.getSupportFragmentManager().findFragmentByTag("ProfileEditFragment").getView();
        ((EditText) edit.findViewById(R.id.edt_profile_edit_display_name)).setText("Dora K");
        ((Spinner) edit.findViewById(R.id.spn_profile_edit_gender)).setSelection(1);
        click(edit, R.id.imv_profile_edit_avatar);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The picked image is blue and is then passed through the real crop screen, so the avatar
        // check below can look for blue.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image("face.png", Color.BLUE))));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        click(edit, R.id.imb_profile_edit_done);
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ProfileEditFragment") == null
                && text(profile, R.id.txt_profile_name).equals("Dora K"));
        User stored = read("users/" + me, User.class);
        assertEquals("Dora K", stored.displayName);
        assertEquals(2, stored.gender);
        assertTrue(stored.avatarUrl.startsWith("file:"));
        View avatar = profile.findViewById(R.id.civ_profile_avatar);
        // The avatar loads asynchronously, so this waits for a mostly blue centre pixel.
        waitFor(() -> Color.blue(centre(avatar)) > 200 && Color.red(centre(avatar)) < 60);
        TestApp.screenshot(main, "community_profile_edited");

        click(profile, R.id.btn_profile_edit);
        // Leaving with back closes the edit form.
        click(main.getSupportFragmentManager().findFragmentByTag("ProfileEditFragment").getView(), R.id.menu_back);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ProfileEditFragment"));
    }

    @Test
    public void feedShowsPostsAndActsOnLikeFollowAuthorGifAndHashtag() throws Exception {
        user("anna", "Anna");
        user("ben", "Ben");
        user("chloe", "Chloe");
        Post golden = post("-1", "anna", 3, "Golden hour", "ben", "chloe"), monday = post("-2", "ben", 2, "Monday mood #meme"),
                moves = post("-3", "chloe", 1, "It moves!");
        golden.commentList.add("Ben: Lovely!");
        monday.hashTags.add("meme");
        // imageType 1 marks this as a GIF post, which uses the animated preview checked below.
        moves.imageType = 1;
        save(golden, monday, moves);
        start(false);
        View feed = openFeed();
        ViewGroup rows = rows(feed);
        // One hashtag strip row followed by the three posts.
        assertEquals(4, rows.getChildCount());
        assertTrue(rows.getChildAt(0) instanceof RecyclerView);
        View gif = rows.getChildAt(1), ben = rows.getChildAt(2), anna = rows.getChildAt(3);
        assertEquals("It moves!", text(gif, R.id.txt_item_social_caption));
        assertEquals("Anna", text(anna, R.id.txt_item_social_title));
        assertEquals("2 likes", text(anna, R.id.txt_item_social_like_total));
        assertEquals("1 comment", text(anna, R.id.txt_item_social_comment));
        assertEquals(View.VISIBLE, anna.findViewById(R.id.txt_social_date_time).getVisibility());
        TestApp.screenshot(main, "community_feed");

        // Liking while signed in but unregistered opens the register form. Once registered, the
        // button still reads Like, so the first tap did not record a like.
        click(anna, R.id.btn_item_social_like);
        register(main, "Dora");
        waitFor(() -> loaded(feed));
        // Rows are fetched again after each reload because the earlier references can be stale.
        anna = rows(feed).getChildAt(3);
        assertEquals("Like", text(anna, R.id.txt_item_social_like_btn));
        click(anna, R.id.btn_item_social_like);
        anna = rows(feed).getChildAt(3);
        assertEquals("Unlike", text(anna, R.id.txt_item_social_like_btn));
        assertEquals("3 likes", text(anna, R.id.txt_item_social_like_total));
        String me = AppSession.currentUser.userId;
        assertTrue(read("posts/-1", Post.class).likedList.contains(me));
        // A like writes a notification into the post author's user record.
        assertEquals("Dora liked your post", read("users/anna", User.class).notificationsList.get(0).message);

        assertEquals("Follow", text(anna, R.id.btn_item_social_follow));
        click(anna, R.id.btn_item_social_follow);
        assertEquals("Following", text(rows(feed).getChildAt(3), R.id.btn_item_social_follow));
        assertTrue(read("users/anna", User.class).followers.contains(me));

        gif = rows(feed).getChildAt(1);
        ImageView preview = gif.findViewById(R.id.imv_item_social_preview);
        // image() rewrites the GIF post's picture file, so deleting its result leaves the post
        // with no picture to load.
        assertTrue(image("-3.png", Color.GRAY).delete());
        click(gif, R.id.imv_item_social_preview);
        View loading = gif.findViewById(R.id.lav_item_social_loading);
        waitFor(() -> loading.getVisibility() == View.GONE);
        // When the load fails, the loading animation hides but the play icon stays visible.
        assertEquals(View.VISIBLE, gif.findViewById(R.id.imv_item_social_gif_loading).getVisibility());
        image("-3.png", Color.GRAY);
        click(gif, R.id.imv_item_social_preview);
        // With the file back, a tap plays the GIF and hides the icon. A further tap below pauses
        // it and shows the icon again.
        waitFor(() -> preview.getDrawable() instanceof GifDrawable && ((GifDrawable) preview.getDrawable()).isRunning());
        assertEquals(View.GONE, gif.findViewById(R.id.imv_item_social_gif_loading).getVisibility());
        click(gif, R.id.imv_item_social_preview);
        assertFalse(((GifDrawable) preview.getDrawable()).isRunning());
        assertEquals(View.VISIBLE, gif.findViewById(R.id.imv_item_social_gif_loading).getVisibility());

        click(rows(feed).getChildAt(2), R.id.txt_item_social_title);
        Fragment author = main.getSupportFragmentManager().findFragmentByTag("AuthorProfile");
        waitFor(() -> text(author.getView(), R.id.txt_profile_name).equals("Ben") && loaded(author.getView()));
        assertEquals("Monday mood #meme", text(rows(author.getView()).getChildAt(0), R.id.txt_item_social_caption));
        // Back removes the author profile fragment before it closes the feed.
        main.onBackPressed();
        assertFalse(author.isAdded());

        // The first chip of the hashtag strip in row 0 filters the feed by that tag.
        rows(rows(feed).getChildAt(0)).getChildAt(0).performClick();
        waitFor(() -> text(feed, R.id.txt_feed_title).equals("#meme") && loaded(feed));
        assertEquals(1, rows(feed).getChildCount());
        assertEquals("Monday mood #meme", text(rows(feed).getChildAt(0), R.id.txt_item_social_caption));
        main.onBackPressed();
        // Back from a tag filter restores the full feed of four rows.
        waitFor(() -> loaded(feed) && rows(feed).getChildCount() == 4);
    }

    private SaveActivity openSave(File image) {
        // saveMessage pre-fills the post text, as asserted in the posting test.
        Intent intent = new Intent(main, SaveActivity.class).putExtra("imagePath", image.getPath()).putExtra("saveMessage", "#meme");
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        click(save, R.id.save_btn_social_post);
        signIn(save, true);
        register(save, "Dora");
        return save;
    }

    @Test
    public void postingSharesTheImageWithItsTagsToTheFeed() throws Exception {
        start(false);
        SaveActivity save = openSave(image("saved.png", Color.GREEN));
        Fragment post = save.getSupportFragmentManager().findFragmentByTag("SocialPostFragment");
        View form = post.getView();
        EditText content = form.findViewById(R.id.edt_post_dialog_content);
        assertEquals("#meme", content.getText().toString());
        // The post form fills the whole content area of SaveActivity.
        assertEquals(save.getWindow().getDecorView().findViewById(android.R.id.content).getHeight(), form.getHeight());
        TestApp.screenshot(save, "community_post");
        // Picking the second category shows that category's tags, starting with #frame.
        rows(form.findViewById(R.id.rcv_create_post_category_list)).getChildAt(1).performClick();
        ViewGroup tags = rows(form.findViewById(R.id.rcv_create_post_hash_tag_list));
        assertEquals("#frame", ((TextView) tags.getChildAt(0)).getText().toString());
        tags.getChildAt(2).performClick();
        content.append(" Again #MEME");
        // Tapping the third tag appends it to the text.
        assertEquals("#meme #selfie Again #MEME", content.getText().toString());
        click(form, R.id.txt_create_post_share);
        waitFor(() -> !post.isAdded());
        assertEquals(save.getString(R.string.post_feed_success), ShadowToast.getTextOfLatestToast());
        // Tags are taken from the text in lower case without repeats, so #meme and #MEME give one
        // tag.
        assertEquals(Arrays.asList("meme", "selfie"), AppSession.lastPost.hashTags);

        View feed = openFeed();
        // Row 0 is the hashtag strip, so the new post is row 1.
        View first = rows(feed).getChildAt(1);
        assertEquals("#meme #selfie Again #MEME", text(first, R.id.txt_item_social_caption));
        assertEquals("Dora", text(first, R.id.txt_item_social_title));
        TextView caption = first.findViewById(R.id.txt_item_social_caption);
        ClickableSpan[] links = ((Spanned) caption.getText()).getSpans(0, caption.length(), ClickableSpan.class);
        // The third link is the #MEME tag. It opens the lower-case #meme filter.
        links[2].onClick(caption);
        waitFor(() -> text(feed, R.id.txt_feed_title).equals("#meme") && loaded(feed));
        assertEquals("#meme #selfie Again #MEME", text(rows(feed).getChildAt(0), R.id.txt_item_social_caption));
    }

    @Test
    public void postingWithoutTagCategoriesOrFileSaysSoAndStays() throws Exception {
        // With an empty category list, both the category and tag lists stay hidden.
        FirebaseDatabase.getInstance().getReference("config/hashTagCategory").setValue(new ArrayList<>());
        start(false);
        File image = image("gone.png", Color.GREEN);
        SaveActivity save = openSave(image);
        Fragment post = save.getSupportFragmentManager().findFragmentByTag("SocialPostFragment");
        assertEquals(View.GONE, post.getView().findViewById(R.id.rcv_create_post_category_list).getVisibility());
        assertEquals(View.GONE, post.getView().findViewById(R.id.rcv_create_post_hash_tag_list).getVisibility());
        assertTrue(image.delete());
        click(post.getView(), R.id.txt_create_post_share);
        // A missing image file shows the invalid_image toast and posts nothing, and the form stays
        // open.
        assertEquals(save.getString(R.string.invalid_image), ShadowToast.getTextOfLatestToast());
        assertTrue(post.isAdded());
        assertNull(AppSession.lastPost);
        save.onBackPressed();
        // Back asks for confirmation, and the positive button closes the form.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(post.isAdded());

        HashTagCategory hidden = new HashTagCategory();
        hidden.hashTagList = Arrays.asList("secret");
        // This changes the session config only. A category whose tag list is set still leaves the
        // tag list hidden in the reopened form.
        AppSession.config.hashTagCategory = Arrays.asList(hidden);
        click(save, R.id.save_btn_social_post);
        View form = save.getSupportFragmentManager().findFragmentByTag("SocialPostFragment").getView();
        assertEquals(View.GONE, form.findViewById(R.id.rcv_create_post_hash_tag_list).getVisibility());
    }

    @Test
    public void leaderBoardRanksUsersByLikesAndFollowers() throws Exception {
        user("anna", "Anna", "ben", "chloe");
        user("ben", "Ben", "anna");
        user("chloe", "Chloe");
        // Likes received: Anna 2, Ben 1, Chloe 0. Followers: Anna 2, Ben 1, Chloe 0.
        save(post("-1", "anna", 2, "A", "ben", "chloe"), post("-2", "ben", 1, "B", "anna"));
        start(false);
        click(main, R.id.btn_main_leader_board);
        signIn(main, true);
        waitFor(() -> FullscreenLauncher.getLeaderBoardFragment(main) != null
                && rows(FullscreenLauncher.getLeaderBoardFragment(main).getView()).getChildCount() == 3);
        View board = FullscreenLauncher.getLeaderBoardFragment(main).getView();
        assertEquals("1. Anna", text(rows(board).getChildAt(0), android.R.id.text1));
        assertEquals("2 likes", text(rows(board).getChildAt(0), android.R.id.text2));
        assertEquals("1 like", text(rows(board).getChildAt(1), android.R.id.text2));
        assertEquals("0 likes", text(rows(board).getChildAt(2), android.R.id.text2));
        TestApp.screenshot(main, "community_leader_board");
        // Switching to followers re-ranks the rows in place, and the counts use the singular for
        // 1.
        click(board, R.id.btn_leader_board_followers);
        assertEquals("2 followers", text(rows(board).getChildAt(0), android.R.id.text2));
        assertEquals("2. Ben", text(rows(board).getChildAt(1), android.R.id.text1));
        assertEquals("1 follower", text(rows(board).getChildAt(1), android.R.id.text2));
        main.onBackPressed();
        assertNull(FullscreenLauncher.getLeaderBoardFragment(main));
        // Closing the board leaves its container INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fml_main_leader_board_fragment).getVisibility());

        // With the board switched off in config, tapping it shows the maintenance message in a
        // dialog and does not open the board.
        FirebaseDatabase.getInstance().getReference("config/leaderBoardActive").setValue(false);
        FirebaseDatabase.getInstance().getReference("config/leaderBoardMaintenanceMessage").setValue("Back soon");
        click(main, R.id.btn_main_leader_board);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Back soon", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(FullscreenLauncher.getLeaderBoardFragment(main));
    }

    @Test
    public void notificationFromAnotherUserShowsBadgeSnackbarAndList() throws Exception {
        ownProfile();
        String me = AppSession.currentUser.userId;
        View feed = openFeed();
        click(feed, R.id.btn_feed_notification);
        View list = main.getSupportFragmentManager().findFragmentByTag("NotificationFragment").getView();
        // With no notifications, the list shows its no-data view.
        waitFor(() -> list.findViewById(R.id.rlt_social_list_user_no_data).getVisibility() == View.VISIBLE);
        click(list, R.id.menu_back);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("NotificationFragment"));

        ProfileUploader.notifyUser(me, "Anna liked your post");
        View badge = main.findViewById(R.id.vie_home_feed_badge);
        // A notification for the signed-in user shows the home badge and a snackbar, whose action
        // opens the list.
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        TextView ok = snackbarAction();
        assertEquals("OK", ok.getText().toString());
        TestApp.screenshot(main, "community_snackbar");
        ok.performClick();
        View shown = main.getSupportFragmentManager().findFragmentByTag("NotificationFragment").getView();
        waitFor(() -> rows(shown).getChildCount() == 1);
        assertEquals("Anna liked your post", text(rows(shown).getChildAt(0), android.R.id.text1));
        assertEquals(View.GONE, shown.findViewById(R.id.rlt_social_list_user_no_data).getVisibility());
        // Opening the list marks the notification read in the store, and the badge then hides.
        waitFor(() -> read("users/" + me, User.class).getUnreadCount() == 0 && badge.getVisibility() == View.GONE);
        TestApp.screenshot(main, "community_notifications");

        // A new MainActivity is started, so the profile opened below comes from the notification
        // row and not from the earlier screen.
        start(false);
        click(openFeed(), R.id.btn_feed_notification);
        View again = main.getSupportFragmentManager().findFragmentByTag("NotificationFragment").getView();
        waitFor(() -> rows(again).getChildCount() == 1);
        rows(again).getChildAt(0).performClick();
        waitFor(() -> FullscreenLauncher.getProfileFragment(main) != null);
        View profile = FullscreenLauncher.getProfileFragment(main).getView();
        // The profile shows the notification message at the start of its notification text.
        assertTrue(text(profile, R.id.txt_profile_notification).startsWith("Anna liked your post"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fml_main_profile_fragment).getVisibility());
        TestApp.screenshot(main, "community_notification_profile");
    }

    private TextView snackbarAction() {
        ViewGroup content = main.findViewById(android.R.id.content);
        // The snackbar is taken as the last child added to the content view, with its action as
        // its second child.
        ViewGroup bar = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return (TextView) bar.getChildAt(1);
    }

    @Test
    public void destroyDropsNotificationsOlderThanTheTtl() throws Exception {
        ownProfile();
        String me = AppSession.currentUser.userId;
        long day = 24L * 60 * 60 * 1000, now = System.currentTimeMillis();
        FirebaseDatabase.getInstance().getReference("config/notificationTtlDays").setValue(2);
        click(main, R.id.btn_main_profile);
        // Opening the profile loads the TTL from config, given as 2 days in milliseconds.
        waitFor(() -> AppSession.getNotificationTtl() == 2 * day);
        ArrayList<Notification> list = new ArrayList<>();
        // Times used: 0, 3 days old, and 1 day old.
        for (long time : new long[]{0, now - 3 * day, now - day}) {
            Notification n = new Notification();
            n.message = "at " + time;
            n.dateTime = time;
            list.add(n);
        }
        FirebaseDatabase.getInstance().getReference("users/" + me + "/notificationsList").setValue(list);
        waitFor(() -> AppSession.currentUser.notificationsList.size() == 3);
        controller.pause().stop().destroy();
        // On destroy, only the 3-day-old entry is dropped. The entry with time 0 and the 1-day-old
        // entry stay, in their original order.
        waitFor(() -> read("users/" + me, User.class).notificationsList.size() == 2);
        assertEquals("at 0", read("users/" + me, User.class).notificationsList.get(0).message);
        assertEquals(now - day, read("users/" + me, User.class).notificationsList.get(1).dateTime);
    }

    @Test
    public void genderPlaceholderIsShownNotOfferedAndKeepsTheCode() throws Exception {
        click(ownProfile(), R.id.btn_profile_edit);
        Spinner gender = main.findViewById(R.id.spn_profile_edit_gender);
        // The placeholder for stored gender code 0 sits at position 2. The adapter offers only 2
        // items, so it is shown but cannot be picked.
        assertEquals(2, gender.getSelectedItemPosition());
        assertEquals(2, gender.getAdapter().getCount());
        // Saving without changing the selection keeps code 0.
        click(main, R.id.imb_profile_edit_done);
        assertEquals(0, AppSession.currentUser.gender);
    }

    @Test
    public void feedItemsGetTheRowOfTheirType() throws Exception {
        start(false);
        HashTagCategory category = new HashTagCategory();
        category.name = "Fun";
        Post post = new Post();
        post.caption = "Hi";
        AdView banner = new AdView(main);
        // The items, in order: a tag list, a category list, a post, null, an empty list and a
        // banner. These six plus the loading footer make 7 rows.
        List<Object> items = new ArrayList<>(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList(category), post, null, new ArrayList<>(), banner));
        PostFeedAdapter adapter = new PostFeedAdapter(items, main);
        adapter.setLoadingItemEnabled(true);
        RecyclerView list = new RecyclerView(main, null);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(adapter);
        ViewGroup rows = rows(list);
        assertEquals(7, rows.getChildCount());
        // A list of strings becomes a strip of tags with # added. Its second chip reads #b.
        assertEquals("#b", ((TextView) rows(rows.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("Fun", ((TextView) rows(rows.getChildAt(1)).getChildAt(0)).getText().toString());
        assertEquals("Hi", text(rows.getChildAt(2), R.id.txt_item_social_caption));
        // A null item becomes an ad row. Its layout depends on whether AdMob is in use.
        assertNotNull(rows.getChildAt(3).findViewById(AdManager.getInstance().useAdMob() ? R.id.ad_view : R.id.native_ad_title));
        // An empty list still gets a nested list row.
        assertTrue(rows.getChildAt(4) instanceof RecyclerView);
        assertNotNull(rows.getChildAt(6).findViewById(R.id.pgb_item_social_bottom));
        adapter.hideLoadingItem();
        assertEquals(6, rows(list).getChildCount());
        // An AdView item is placed into the rectangle ad container of its row.
        assertEquals(banner.getParent(), rows(list).getChildAt(5).findViewById(R.id.ll_item_social_ad_rectangle));
    }
}
