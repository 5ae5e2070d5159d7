/*
 * Robolectric tests that drive the home activity through whole user journeys, with the helpers
 * standing in for the outside parties: answer() replies to the permission request, pick() replies
 * to the gallery chooser, and the camera test writes the capture file itself. Each test first
 * calls launch() or start(), which set the shared fields a and sa; click() and next() then act on
 * that activity. The usual step order is click, then next(), which idles the main looper and
 * returns the next activity started for result. Assertions then check the started component, its
 * request code and its extras, and some tests build that target activity from the same intent.
 * Static stores are put back to a known state in setUp() because several tests change them.
 */
package com.fennolor.art.studio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.activity.SaveActivity;
import com.fennolor.art.studio.activity.ShopActivity;
import com.fennolor.art.studio.collage.CollageFragment;
import com.fennolor.art.studio.community.session.AppSession;
import com.fennolor.art.studio.community.utils.PremiumChecker;
import com.fennolor.art.studio.effect.BuyPremiumDialogFragment;
import com.fennolor.art.studio.effect.BuyPremiumFragment;
import com.fennolor.art.studio.effect.CollectionFragment;
import com.fennolor.art.studio.favorite.FavoriteData;
import com.fennolor.art.studio.favorite.FavoriteStore;
import com.fennolor.art.studio.helper.FullscreenLauncher;
import com.fennolor.art.studio.home.ThumbnailFragment;
import com.fennolor.art.studio.service.StatusService;
import com.fennolor.art.studio.util.PackRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cas.winter.photo.editor.R;

/** The home screen's jobs as a user runs them; the test plays the gallery, the camera and the permission dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The only permission the home screen is expected to request; answer() checks that the request
     * names exactly this one.
     */
    private static final String READ = android.Manifest.permission.READ_MEDIA_IMAGES;
    /**
     * Container that show() adds premium pages into, the same way the activity hosts them.
     */
    private static final int BOX = R.id.fml_main_gallery_fragment_container;
    private Application app;
    private MainActivity a;
    private ShadowActivity sa;
    /**
     * Red 40x20 JPEG in the cache dir whose EXIF says rotate 90, made fresh by setUp(); editor()
     * picks this image by default.
     */
    private Uri photo;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These statics are written by several tests below, so they are reset before each test's
        // activity reads them.
        FavoriteStore.favorites = null;
        FavoriteStore.isIndexed = false;
        AppSession.currentUser = null;
        FirebaseAuth.getInstance().signOut();
        Media.rows.clear();
        // Marks the tutorial as already shown so its overlay stays out of every test; only the
        // tutorial test turns it back off.
        PremiumChecker.setTutorialShown(app, true);
        TestApp.startPackServer();
        photo = image(app.getCacheDir(), "p.jpg", Color.RED, true);
    }

    /** Launches from the launcher; {@code grant}: image access already granted. */
    private void launch(boolean grant) throws Exception {
        // Granting before launch means the activity already has access when it starts;
        // launch(false) leaves access ungranted, so the first gated button must ask for it.
        if (grant) shadowOf(app).grantPermissions(READ);
        a = (MainActivity) TestApp.launch();
        sa = shadowOf(a);
    }

    /** Starts MainActivity (image access granted) with the named boolean extras set. */
    private void start(String... flags) {
        shadowOf(app).grantPermissions(READ);
        Intent intent = new Intent(app, MainActivity.class);
        // Each name becomes a true boolean extra; start("openProfile") sets openProfile=true and
        // nothing else.
        for (String f : flags) intent.putExtra(f, true);
        // setup() runs create, start and resume, so the views exist before the test clicks
        // anything.
        a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        sa = shadowOf(a);
    }

    private static void idle() {
        // Runs every task that is already due without moving the clock; later() moves the virtual
        // clock forward so that delayed posts such as the tutorial or the back-press window also
        // run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void click(View v) {
        // Idling after each click lets the click handlers and any fragment transactions finish
        // before the test asserts on them.
        v.performClick();
        idle();
    }

    private void click(int id) {
        click(a.findViewById(id));
    }

    private void click(android.support.v4.app.Fragment f, int id) {
        click(f.getView().findViewById(id));
    }

    /** Adds a premium page the way the host does: through the fragment manager, under its class name. */
    private <T extends android.support.v4.app.Fragment> T show(T page) {
        // The page is tagged with its simple class name; commit() is asynchronous, so callers
        // idle() before touching the page's views.
        a.getSupportFragmentManager().beginTransaction().add(BOX, page, page.getClass().getSimpleName()).commit();
        return page;
    }

    private static void assertStarts(Class<?> type, IntentForResult r) {
        // Only the target class is compared; the tests check the request code and the extras
        // separately.
        assertEquals(type.getName(), r.intent.getComponent().getClassName());
    }

    private IntentForResult next() {
        // Idling first records a start that was queued by a posted task; a null result means
        // nothing was started, which several tests assert.
        idle();
        return sa.getNextStartedActivityForResult();
    }

    /** Plays the permission dialog: checks the storage request and answers it. */
    private void answer(boolean grant) {
        IntentForResult r = next();
        // The permission request shows up as an activity started for result, and it must use
        // request code 7.
        assertEquals(7, r.requestCode);
        assertArrayEquals(new String[]{READ}, sa.getLastRequestedPermission().requestedPermissions);
        // The grant goes into the shadow application before the reply, so a later permission check
        // by the activity agrees with the result sent.
        if (grant) shadowOf(app).grantPermissions(READ);
        // The reply is shaped like the system's permission result, with names and results in
        // parallel arrays; 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        sa.receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                new String[]{READ}).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? 0 : -1}));
    }

    /** Plays the gallery: checks the pick intent under the request code and answers with the image. */
    private void pick(int code, Uri image) {
        IntentForResult r = next();
        assertEquals(code, r.requestCode);
        // The started intent is a chooser that wraps the real GET_CONTENT request in EXTRA_INTENT,
        // so the action and type are read from the inner intent.
        Intent get = r.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        // The chosen image is returned as the result's data URI.
        sa.receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** Picks {@link #photo} under 123 and returns the editor's intent (started for result 404). */
    private Intent editor() {
        pick(123, photo);
        // A file URI's path is the path on disk, so the editor must receive that same path in
        // selectedImagePath.
        return editor(photo.getPath());
    }

    private Intent editor(String path) {
        IntentForResult r = next();
        assertStarts(FrameEditorActivity.class, r);
        assertEquals(404, r.requestCode);
        assertEquals(path, r.intent.getStringExtra("selectedImagePath"));
        return r.intent;
    }

    /** A 40x20 JPEG of one colour; {@code turned}: EXIF says rotate 90. */
    private static Uri image(File dir, String name, int color, boolean turned) throws Exception {
        // mkdirs() lets callers pass nested external folders such as Pictures/PhotoFrameEditor
        // that do not exist yet.
        dir.mkdirs();
        File f = new File(dir, name);
        // The bitmap is 40 wide and 20 high, so once the rotate-90 tag is applied it shows as
        // 20x40, which the share test asserts.
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (OutputStream o = new FileOutputStream(f)) {
            // JPEG is lossy even at quality 95, which is why colour checks go through near() and
            // not through equality.
            b.compress(Bitmap.CompressFormat.JPEG, 95, o);
        }
        if (turned) {
            ExifInterface exif = new ExifInterface(f.getPath());
            // EXIF keeps orientation as text, so the constant is turned into a string;
            // saveAttributes() rewrites the file with the tag.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
            exif.saveAttributes();
        }
        return Uri.fromFile(f);
    }

    private View cell(int listId, int position) {
        RecyclerView rv = a.findViewById(listId);
        // Starting the search at the list itself finds the cell even when it sits deeper than a
        // direct child.
        return item(rv, rv, position);
    }

    private static View item(View v, RecyclerView rv, int position) {
        // Depth-first search that returns the first view whose adapter position in rv equals
        // position, or null if no view in the subtree matches.
        if (rv.getChildAdapterPosition(v) == position) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = item(((ViewGroup) v).getChildAt(i), rv, position);
            if (found != null) return found;
        }
        return null;
    }

    private static int pixel(View v) {
        // Draws the view into an offscreen bitmap and samples its centre; the view must already be
        // laid out, because createBitmap rejects a width or height of zero.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
    }

    private static boolean near(int expected, int actual) {
        // Shifts 0, 8 and 16 pick blue, green and red, and alpha is ignored; each channel may be
        // off by up to 24. For example, 0xFFFF0000 against 0xFFE81010 differs by 23, 16 and 16, so
        // the colours count as near.
        for (int s = 0; s <= 16; s += 8) {
            if (Math.abs((expected >> s & 255) - (actual >> s & 255)) > 24) return false;
        }
        return true;
    }

    @Test
    public void editFramesAndFavouriteAskAccessPickThenOpenTheEditor() throws Exception {
        // Launched without image access, so the edit button has to ask for it before the gallery
        // opens.
        launch(false);
        click(R.id.rlt_main_edit_btn);
        answer(true);
        Intent e = editor();
        assertEquals(-2, e.getIntExtra("selectedFrameType", 0));
        // photo carries the rotate-90 EXIF tag, so the editor is told 90; the default of 0 makes a
        // missing extra fail.
        assertEquals(90, e.getIntExtra("orientationImage", 0));
        assertFalse(e.hasExtra("selectedPackFrame") || e.hasExtra("selectedSticker"));

        click(R.id.rlt_main_frame_btn);
        Uri plain = image(app.getCacheDir(), "q.jpg", Color.BLUE, false);
        pick(123, plain);
        e = editor(plain.getPath());
        assertEquals(-3, e.getIntExtra("selectedFrameType", 0));
        // This image has no orientation tag, so 0 is expected; the default of -1 makes a missing
        // extra fail.
        assertEquals(0, e.getIntExtra("orientationImage", -1));

        click(cell(R.id.rcv_main_favorite_list, 1));
        e = editor();
        assertEquals(0, e.getIntExtra("selectedFrameType", -1));
        assertEquals("_default_frame", e.getStringExtra("selectedPackFrame"));
        assertEquals(1, e.getIntExtra("selectedFrameRes", -1));
        // Building the editor from the same intent and seeing it stay open shows that these extras
        // are enough for it to start.
        assertFalse(Robolectric.buildActivity(FrameEditorActivity.class, e).setup().get().isFinishing());
        sa.receiveResult(e, Activity.RESULT_OK, null);
    }

    @Test
    public void packStripsBrowserAndShopsLeadToTheEditor() throws Exception {
        launch(true);
        // The sticker strip runs first, then the frame strip; each strip has its own list id, pack
        // count and editor extra key.
        for (boolean frames : new boolean[]{false, true}) {
            int list = frames ? R.id.rcv_main_frame_list : R.id.rcv_main_sticker_list, packs = frames ? 2 : 3;
            String key = frames ? "selectedPackFrame" : "selectedSticker";
            click(cell(list, 1));
            Intent e = editor();
            assertEquals(frames ? "bright" : "gems", e.getStringExtra(key));
            assertEquals(frames ? 2 : -1, e.getIntExtra("selectedFrameType", 0));
            FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, e).setup().get();
            // On opening with a pack it does not have yet, the editor at once starts a download
            // under a strip-specific request code.
            IntentForResult download = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(frames ? 2312 : 2311, download.requestCode);
            ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, download.intent).setup().get();
            // Waits up to 10 s for the shop to finish on its own, fetching from the pack server
            // started in setUp().
            assertTrue(TestApp.idleUntil(shop::isFinishing, 10000));
            // The shop's own result is passed back to the editor, the same path a real download
            // takes.
            shadowOf(editor).receiveResult(download.intent, Activity.RESULT_OK, shadowOf(shop).getResultIntent());
            later(100);
            Bitmap shot = BitmapFactory.decodeFile(TestApp.screenshot(editor, "home_strip_" + key).getPath());
            int[] seen = new int[shot.getWidth() * shot.getHeight()];
            shot.getPixels(seen, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
            // More than 1000 pixels of the pack's exact colour in the editor screenshot show that
            // the downloaded pack is drawn.
            assertTrue(Arrays.stream(seen).filter(p -> p == (frames ? 0xFFFF5722 : 0xFF2196F3)).count() > 1000);
            // Position packs in the strip opens the thumbnail browser, which lists one entry per
            // pack, and position packs + 1 opens the shop.
            click(cell(list, packs));
            ThumbnailFragment t = FullscreenLauncher.getThumbnailFragment(a);
            assertTrue(t.isVisible());
            RecyclerView grid = t.getView().findViewById(R.id.rcv_fragment_sticker_frame_pager);
            assertEquals(packs, grid.getAdapter().getItemCount());
            click(item(grid, grid, 0));
            // Picking from the browser closes it before the gallery pick starts.
            assertNull(FullscreenLauncher.getThumbnailFragment(a));
            assertEquals(frames ? "classic" : "hearts", editor().getStringExtra(key));
            click(cell(list, packs + 1));
            IntentForResult r = next();
            assertStarts(ShopActivity.class, r);
            assertEquals(frames ? 3011 : 2911, r.requestCode);
            assertEquals(frames, r.intent.getBooleanExtra("is_frame_shop", !frames));
            // Both strips read the chosen pack from the is_use_sticker extra of the shop's reply.
            sa.receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "signs"));
            assertEquals("signs", editor().getStringExtra(key));
        }
    }

    @Test
    public void cameraCaptureOpensTheEditorCancelOrEmptyDoesNot() throws Exception {
        launch(true);
        // Round 0 cancels, round 1 answers OK with nothing written, and round 2 copies photo into
        // the output URI before answering OK.
        for (int i = 0; i < 3; i++) {
            click(R.id.rlt_main_camera_btn);
            IntentForResult r = next();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
            assertEquals(54, r.requestCode);
            if (i == 2) {
                // The capture intent names its output URI in EXTRA_OUTPUT, and the test writes the
                // photo there in place of a camera.
                try (OutputStream o = app.getContentResolver().openOutputStream(r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    Files.copy(new File(photo.getPath()).toPath(), o);
                }
            }
            sa.receiveResult(r.intent, i == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
            // A cancelled or empty capture must not open the editor.
            if (i < 2) assertNull(next());
        }
        // The editor is opened on a fixed temp file in the cache dir, and the rotate-90 tag of the
        // copied photo comes through as 90.
        assertEquals(90, editor(new File(app.getCacheDir(), "tmppic209.jpg").getPath()).getIntExtra("orientationImage", 0));
    }

    @Test
    public void instantShareShowsAndSharesThePickedImage() throws Exception {
        // A row of the fake media provider: id 5, bucket "Camera", the file path and 0.
        Media.rows.add(new Object[]{5, "Camera", photo.getPath(), 0});
        // Registers the provider under the "media" authority, so the URI below resolves to row 5.
        Robolectric.setupContentProvider(Media.class, "media");
        launch(true);
        click(R.id.rlt_main_btn_share_intant);
        pick(1905, Uri.parse("content://media/external/images/media/5"));
        IntentForResult r = next();
        assertStarts(SaveActivity.class, r);
        assertEquals("#photoframe ", r.intent.getStringExtra("twitter_message"));
        assertEquals(photo.getPath(), r.intent.getStringExtra("imagePath"));
        SaveActivity s = Robolectric.buildActivity(SaveActivity.class, r.intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.home_imv_save_preview)).getDrawable()).getBitmap();
        // The preview honours the EXIF tag, so the 40x20 file is shown as 20x40.
        assertEquals("20x40", shown.getWidth() + "x" + shown.getHeight());
        // Point (10, 20) is the centre of the rotated preview.
        assertTrue(near(Color.RED, shown.getPixel(10, 20)));
        s.findViewById(R.id.home_btn_save_share).performClick();
        Intent send = shadowOf(s).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("#photoframe ", send.getStringExtra(Intent.EXTRA_TEXT));
        try (InputStream in = app.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            // The shared stream holds the unrotated file, so it decodes 40 wide.
            assertEquals(40, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void collectionInTwoColumnsOpensFullscreenBackClosesBoth() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.BLACK};
        for (int i = 0; i < 4; i++) {
            // Three images go into Pictures/PhotoFrameEditor and one into DCIM; the grid showing 3
            // proves that only that folder is listed.
            File dir = new File(Environment.getExternalStorageDirectory(), i < 3 ? "Pictures/PhotoFrameEditor" : "DCIM");
            Media.rows.add(new Object[]{i, dir.getName(), image(dir, i + ".jpg", colors[i], false).getPath(), 0});
        }
        Robolectric.setupContentProvider(Media.class, "media");
        launch(true);
        click(R.id.rlt_main_collection_btn);
        // The provider's cursor has to be closed once the collection has read it.
        assertTrue(Media.cursor.isClosed());
        CollectionFragment c = FullscreenLauncher.getCollectionFragment(a);
        RecyclerView grid = c.getView().findViewById(R.id.rcv_collection);
        assertEquals(3, grid.getAdapter().getItemCount());
        int[][] at = new int[3][2];
        for (int i = 0; i < 3; i++) {
            View v = item(grid, grid, i);
            v.getLocationInWindow(at[i]);
            int color = colors[i];
            // Thumbnails load asynchronously, so each cell is sampled every 50 ms for up to 5 s
            // until its colour shows up.
            assertTrue(TestApp.idleUntil(() -> {
                later(50);
                return near(color, pixel(v));
            }, 5000));
        }
        // Cells 0 and 1 share a row with 1 to the right, and cell 2 is in cell 0's column on a
        // lower row, which is a two-column grid.
        assertTrue(at[0][1] == at[1][1] && at[1][0] > at[0][0] && at[2][0] == at[0][0] && at[2][1] > at[0][1]);
        click(item(grid, grid, 1));
        assertTrue(near(Color.GREEN, pixel(FullscreenLauncher.find(a).getView().findViewById(R.id.home_imv_fullscreen))));
        // The first back press closes only the fullscreen view; the second closes the collection.
        a.onBackPressed();
        assertNull(FullscreenLauncher.find(a));
        assertTrue(c.isVisible());
        a.onBackPressed();
        assertNull(FullscreenLauncher.getCollectionFragment(a));
    }

    @Test
    public void collageOpensWithDefaultLayoutOnceGrantedBackClosesIt() throws Exception {
        launch(false);
        click(R.id.rlt_main_collage_btn);
        // A denied first request must start nothing and leave the collage closed.
        answer(false);
        assertNull(next());
        // With a rationale due, every click shows a dialog first; the negative button starts
        // nothing, while the positive one leads to a fresh permission request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            click(R.id.rlt_main_collage_btn);
            click(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
            if (button == AlertDialog.BUTTON_NEGATIVE) assertNull(next());
        }
        assertNull(FullscreenLauncher.getCollageFragment(a));
        answer(true);
        idle();
        ViewGroup grid = FullscreenLauncher.getCollageFragment(a).getView().findViewById(R.id.home_ll_collage_grid);
        int cells = 0;
        // Sums the cells of each row of the grid, which must match the default layout.
        for (int i = 0; i < grid.getChildCount(); i++) cells += ((ViewGroup) grid.getChildAt(i)).getChildCount();
        assertEquals(CollageFragment.DEFAULT_LAYOUT, cells);
        a.onBackPressed();
        assertNull(FullscreenLauncher.getCollageFragment(a));
    }

    @Test
    public void rateFacebookAndShopAfterTheCatalogue() throws Exception {
        // With status 0 and no packs the catalogue is not loaded, so the shop button only shows
        // the wait toast.
        StatusService.status = 0;
        PackRepository.packs = null;
        start();
        click(R.id.imb_main_shop);
        assertEquals(app.getString(R.string.wait_for_data), ShadowToast.getTextOfLatestToast());
        assertNull(next());
        // Runs the services the activity started and waits up to 10 s for the status to change,
        // after which the shop opens.
        TestApp.runStartedServices();
        TestApp.idleUntil(() -> StatusService.status != 0, 10000);
        click(R.id.imb_main_shop);
        assertStarts(ShopActivity.class, next());

        click(R.id.imb_main_rate);
        assertEquals("market://details?id=cas.winter.photo.editor", next().intent.getDataString());
        String page = "https://www.facebook.com/ExamplePage";
        // While the social app's package is not installed the page button opens the web URL; once
        // it is, the button uses the app's own URI scheme.
        click(R.id.imb_main_fb_page);
        assertEquals(page, next().intent.getDataString());
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        fb.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(fb);
        click(R.id.imb_main_fb_page);
        assertEquals("fb://facewebmodal/f?href=" + page, next().intent.getDataString());
    }

    @Test
    public void backClosesPagesInOrderThenTwoPressesWithin2sExit() throws Exception {
        // openProfile opens the social page; together with the two premium pages, the collection
        // and the collage, five pages are open.
        start("openProfile");
        show(BuyPremiumDialogFragment.newInstance());
        show(new BuyPremiumFragment());
        click(R.id.rlt_main_collection_btn);
        click(R.id.rlt_main_collage_btn);
        List<Object> open = pages();
        // Each press must close exactly one page, in pages() order from collage to premium dialog,
        // and leave the rest untouched.
        for (int i = 0; i < 5; i++) {
            a.onBackPressed();
            idle();
            for (int k = 0; k < 5; k++) assertEquals(k <= i ? null : open.get(k), pages().get(k));
        }
        // With no page left, back only shows the toast; waiting 2100 ms each time makes the next
        // press count as a first press again.
        for (int i = 0; i < 2; i++) {
            a.onBackPressed();
            assertEquals(app.getString(R.string.save_image_lib_press_back), ShadowToast.getTextOfLatestToast());
            assertFalse(a.isFinishing());
            later(2100);
        }
        // Two presses 1900 ms apart fall inside the window, so the activity finishes.
        a.onBackPressed();
        later(1900);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private List<Object> pages() {
        // The order of this list is the order in which back presses must close the pages.
        return Arrays.asList(FullscreenLauncher.getCollageFragment(a), FullscreenLauncher.getCollectionFragment(a),
                FullscreenLauncher.getSocialFragment(a), FullscreenLauncher.getBuyPremiumFragment(a), FullscreenLauncher.getBuyPremiumDialogFragment(a));
    }

    @Test
    public void noNetworkShowsAnimationAndTextHidesSponsored() throws Exception {
        // No active network at launch.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        launch(true);
        int[] ids = {R.id.lav_main_no_internet_connect, R.id.txt_main_no_internet_connect, R.id.ll_main_sponsored, R.id.txt_main_sponsored};
        // The first two views (the no-connection animation and text) are visible, and the two
        // sponsored views are gone.
        for (int i = 0; i < 4; i++) assertEquals(i < 2 ? View.VISIBLE : View.GONE, a.findViewById(ids[i]).getVisibility());
        assertEquals(0xFF9E9E9E, pixel(a.findViewById(ids[0])));
    }

    @Test
    public void tutorialOnFirstLaunchOnlyDimsAllButCamera() throws Exception {
        PremiumChecker.setTutorialShown(app, false);
        launch(true);
        ViewGroup content = a.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());
        // The overlay is added to the content root after a delay, so one child becomes two only
        // after the clock moves 1000 ms.
        later(1000);
        assertEquals(2, content.getChildCount());
        assertTrue(PremiumChecker.isTutorialCompleted(app));
        Bitmap shot = BitmapFactory.decodeFile(TestApp.screenshot(a, "home_tutorial").getPath());
        int[] cam = new int[2], edit = new int[2];
        a.findViewById(R.id.rlt_main_camera_btn).getLocationInWindow(cam);
        a.findViewById(R.id.rlt_main_edit_btn).getLocationInWindow(edit);
        int pink = ((ColorDrawable) a.findViewById(R.id.rlt_main_edit_btn).getBackground()).getColor();
        // The camera button keeps the edit button's own background colour, so it is left undimmed,
        // while the edit button's red drops below half, so it is dimmed.
        assertTrue(near(pink, shot.getPixel(cam[0] + 5, cam[1] + 5)));
        assertTrue(Color.red(shot.getPixel(edit[0] + 5, edit[1] + 5)) < Color.red(pink) / 2);

        PremiumChecker.setTutorialShown(app, false);
        // After countOpen() the tutorial is not shown again even though it was reset, yet it is
        // still marked completed.
        PremiumChecker.countOpen(app);
        start();
        later(1000);
        assertEquals(1, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
        assertTrue(PremiumChecker.isTutorialCompleted(app));
    }

    @Test
    public void memePopupEveryOtherLaunchBelowTenAndLaunchExtras() throws Exception {
        MainApplication m = (MainApplication) app;
        m.interstitialAd = new Object();
        m.adUnitId = "unit";
        // Rows are {count before, count after, popup children}: 0 becomes 1 with no popup, 1
        // becomes 2 with a popup, 10 stays 10 with no popup, and 11 stays 11 with a popup.
        int[][] counts = {{0, 1, 0}, {1, 2, 1}, {10, 10, 0}, {11, 11, 1}};
        for (int[] c : counts) {
            PremiumChecker.setMemePopupCount(app, c[0]);
            start();
            assertEquals(c[1], PremiumChecker.getMemePopupCount(app));
            assertEquals(c[2], ((ViewGroup) a.findViewById(R.id.fml_main_make_meme_fragment)).getChildCount());
        }
        click(R.id.home_btn_meme_make);
        // Making a meme removes the popup and opens the editor with frame type -1.
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.fml_main_make_meme_fragment)).getChildCount());
        Intent e = editor();
        assertEquals(-1, e.getIntExtra("selectedFrameType", 0));
        FrameEditorActivity meme = Robolectric.buildActivity(FrameEditorActivity.class, e).setup().get();
        // In meme mode the editor hides button_pip and starts with two views in the sticker
        // container.
        assertEquals(View.GONE, meme.findViewById(R.id.button_pip).getVisibility());
        assertEquals(2, ((ViewGroup) meme.findViewById(R.id.sticker_view_container)).getChildCount());
        click(R.id.rlt_main_edit_btn);
        // The default of true makes a missing meme extra fail; the plain edit button must send
        // false.
        assertFalse(editor().getBooleanExtra("meme", true));

        m.interstitialAd = null;
        // openButton together with openProfile goes straight to the gallery and then the editor,
        // and no social page is shown; openProfile alone shows it.
        start("openButton", "openProfile");
        assertEquals(-3, editor().getIntExtra("selectedFrameType", 0));
        assertNull(FullscreenLauncher.getSocialFragment(a));
        start("openProfile");
        assertTrue(FullscreenLauncher.getSocialFragment(a).isVisible());
    }

    @Test
    public void premiumPagesBillingAnswersUnpaidCloseRemoves() throws Exception {
        launch(true);
        BuyPremiumFragment page = show(new BuyPremiumFragment());
        idle();
        click(page, R.id.btn_buy_premium_yearly);
        click(page, R.id.btn_buy_premium_monthly);
        // Purchase buttons do not close the page; only the close button removes it.
        click(page, R.id.imv_buy_premium_close);
        assertNull(FullscreenLauncher.getBuyPremiumFragment(a));
        BuyPremiumDialogFragment dialog = show(BuyPremiumDialogFragment.newInstance());
        idle();
        click(dialog, R.id.btn_buy_premium_dialog_yearly);
        // Tapping the dialog's background leaves it open; only cancel closes it.
        click(dialog, R.id.ll_buy_premium_dialog);
        assertNotNull(FullscreenLauncher.getBuyPremiumDialogFragment(a));
        click(dialog, R.id.btn_buy_premium_dialog_cancel);
        assertNull(FullscreenLauncher.getBuyPremiumDialogFragment(a));
        List<String> flows = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("BillingClient")) flows.add(l.msg);
        String y = "no store: subs remove_ad_yearly_pay not bought";
        // With no store, each purchase click logs one line under BillingClient, in click order:
        // yearly, monthly, then the dialog's yearly.
        assertEquals(Arrays.asList(y, "no store: subs remove_ad_monthly not bought", y), flows);
        assertFalse(PremiumChecker.isPremium(app));
        assertNull(next());

        page = show(new BuyPremiumFragment());
        idle();
        ((MainApplication) app).billingClient.reportPurchaseForTest("remove_ad_yearly_pay");
        click(page, R.id.imv_buy_premium_close);
        // Once a purchase is reported, closing the page restarts the home activity with CLEAR_TOP
        // set.
        IntentForResult restart = next();
        assertStarts(MainActivity.class, restart);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void favouritePositionIndexesStoreOrSinglePackOrDefaultFrames() throws Exception {
        launch(true);
        FavoriteStore.favorites = new ArrayList<>();
        // Favourite i is pack p<i> at position 10*i, one per favourite item.
        for (int i = 0; i < FavoriteData.items.size(); i++) FavoriteStore.favorites.add(new FavoriteStore.Favorite("p" + i, 10 * i));
        String[] packs = {"p2", "solo", "solo"};
        // Case 0 reads the full store, so cell 2 gives p2 at 20; case 1 has a single favourite and
        // gives -1; case 2 is indexed and uses the cell index 2.
        int[] positions = {20, -1, 2};
        for (int i = 0; i < 3; i++) {
            if (i == 1) FavoriteStore.favorites = Arrays.asList(new FavoriteStore.Favorite("solo", 7));
            FavoriteStore.isIndexed = i == 2;
            click(cell(R.id.rcv_main_favorite_list, 2));
            Intent e = editor();
            assertEquals(packs[i], e.getStringExtra("selectedSticker"));
            // The default of -9 makes a missing position extra fail.
            assertEquals(positions[i], e.getIntExtra("selectedStickerPos", -9));
            // Every favourite opens as a sticker with frame type -1 and no frame pack.
            assertEquals(-1, e.getIntExtra("selectedFrameType", 0));
            assertFalse(e.hasExtra("selectedPackFrame"));
        }
    }
}
