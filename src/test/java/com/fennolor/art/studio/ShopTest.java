/*
 * Robolectric tests of the pack shop: catalogue listing, downloads with progress, unzipping with a
 * bad key, shop results passed back into the main and editor activities, and toasts when the
 * catalogue or network is missing. setUp resets the static catalogue and service status, then runs
 * started services until the status reaches 1, so every test begins with a freshly loaded
 * catalogue. Activity flows are driven by clicking a button, capturing the activity it started for
 * a result, running that ShopActivity through runShop, and feeding its result intent back with
 * receiveResult. Recorder writes downloader and unzipper callbacks into the shared events, percent
 * and status fields, which the helpers clear before each run.
 */
package com.fennolor.art.studio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cas.winter.photo.editor.R;
import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.activity.ShopActivity;
import com.fennolor.art.studio.adapter.OverlayAdapter;
import com.fennolor.art.studio.download.ImageDownloader;
import com.fennolor.art.studio.download.Unzipper;
import com.fennolor.art.studio.model.ShopData;
import com.fennolor.art.studio.service.StatusService;
import com.fennolor.art.studio.ui.ProgressListener;
import com.fennolor.art.studio.util.PackRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import packserver.PackServer;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {
    private Application app;
    private File photo;
    /**
     * Callback words in arrival order; tests compare the whole list, so order and duplicates
     * matter.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Last values passed to Recorder's ProgressListener methods.
     */
    private int percent;
    private String status;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.startPackServer();
        // Status is reset to 0 before services run; otherwise the wait below could pass on a value
        // left by an earlier test.
        StatusService.status = 0;
        PackRepository.packs = null;
        TestApp.runStartedServices();
        // idleUntil returns false if the condition still fails after 10 s, so a catalogue that
        // never loads fails setup instead of hanging.
        assertTrue(TestApp.idleUntil(() -> StatusService.status == 1, 10000));
        // A 400x300 grey PNG serves as the photo that the editor flows open.
        photo = new File(app.getCacheDir(), "photo.png");
        Bitmap grey = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        grey.eraseColor(0xFF808080);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            grey.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @Test
    public void shopListsPacksAndDownloadsWithProgress() throws Exception {
        // From the served catalogue, the sticker shop lists three packs and the frame shop lists
        // two.
        ShopActivity stickers = shop(false);
        assertEquals(3, list(stickers).getAdapter().getItemCount());
        ShopActivity frames = shop(true);
        RecyclerView list = list(frames);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Frame shop", ((TextView) frames.findViewById(R.id.shop_txt_title)).getText().toString());
        assertEquals("Classic frames", ((TextView) item(list, 0).findViewById(R.id.shop_txt_name)).getText().toString());
        ImageView thumb = item(list, 1).findViewById(R.id.shop_img_thumb);
        // The thumbnail loads asynchronously, so the test waits until a BitmapDrawable is set
        // before reading a pixel.
        assertTrue(TestApp.idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable, 5000));
        assertEquals(0xFFFF5722, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(2, 60));
        Button action = item(list, 0).findViewById(R.id.shop_btn_action);
        assertEquals("Download", action.getText().toString());
        // Download shows a ProgressDialog that dismisses itself when done, with its progress left
        // at 100.
        action.performClick();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(TestApp.idleUntil(() -> !dialog.isShowing(), 10000));
        assertEquals(100, dialog.getProgress());
        assertEquals(app.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("classic_01.png", "classic_02.png", "classic_03.png"), names(PackRepository.getPackFiles(app, "classic")));
        // The item view is fetched again because the list rebinds after the download, and the
        // label switches to "Use".
        assertEquals("Use", ((Button) item(list, 0).findViewById(R.id.shop_btn_action)).getText().toString());
        TestApp.screenshot(frames, "shop_job1");
    }

    @Test
    public void downloaderKeepsAPlainFileOrFails() throws Exception {
        // A second PackServer on a free port, serving a temporary folder with the app's pack key,
        // keeps this test apart from the shared server.
        File served = Files.createTempDirectory("packs").toFile();
        String url = "http://127.0.0.1:" + freePort() + "/";
        PackServer server = PackServer.start(url, app.getString(R.string.shop_pack_key), served);
        // 1536 bytes is 1536 / 1024 = 1.5 KB, which gives the expected "1.5 / 1.5 KB" status.
        byte[] bytes = new byte[1536];
        Arrays.fill(bytes, (byte) 7);
        Files.write(new File(served, "plain.io").toPath(), bytes);
        try {
            File plain = download(url, "plain");
            assertEquals(Arrays.asList("success", "finished"), events);
            assertEquals(100, percent);
            assertEquals("1.5 / 1.5 KB", status);
            assertArrayEquals(bytes, Files.readAllBytes(new File(plain, "plain.io").toPath()));
            // No "nope" file exists on the server, so failure is reported before finished, a
            // failure toast shows, and the pack folder must not be left behind.
            File nope = download(url, "nope");
            assertEquals(Arrays.asList("failure", "finished"), events);
            assertEquals(app.getString(R.string.download_failure), ShadowToast.getTextOfLatestToast());
            assertFalse(nope.exists());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void unzipWithAWrongKeyFailsAndLeavesNoPack() throws Exception {
        // The packed hearts.io is placed in the pack folder as if it had been downloaded, so only
        // the unzip step runs.
        File folder = PackRepository.getPackFolder(app, "hearts");
        folder.mkdirs();
        Files.copy(new File("target/packserver/hearts.io").toPath(), new File(folder, "hearts.io").toPath());
        AtomicBoolean success = new AtomicBoolean();
        // A wrong key must yield a single "unzip failed" event, leave the success flag false, and
        // leave the pack not downloaded.
        unzip("wrong key", folder, success);
        assertEquals(Arrays.asList("unzip failed"), events);
        assertFalse(success.get());
        assertFalse(PackRepository.isDownloaded(app, "hearts"));
    }

    @Test
    public void mainActivityUsesDownloadedPacksInEditor() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        // Shop button, request code 2911, row 0: after the shop result, the main activity asks for
        // a photo and then opens the editor.
        FrameEditorActivity editor = mainToEditor(main, main.findViewById(R.id.imb_main_shop), 2911, 0);
        RecyclerView grid = editor.findViewById(R.id.frame_shop_grid);
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(0xFFE91E63, cellPixel(grid, 0));
        // Colour 0 is given only to save the screenshot; the count is ignored.
        shot(editor, "shop_job3_main_sticker", 0);
        RecyclerView frames = main.findViewById(R.id.rcv_main_frame_list);
        // The last frame-list item opens the frame shop with request code 3011. Row 1 must then
        // draw more than 1000 pixels of that colour.
        editor = mainToEditor(main, item(frames, frames.getAdapter().getItemCount() - 1), 3011, 1);
        assertTrue(shot(editor, "shop_job3_main_frame", 0xFFFF5722) > 1000);
    }

    @Test
    public void editorSelectsDownloadedPacks() throws Exception {
        FrameEditorActivity editor = editor(new Intent(app, FrameEditorActivity.class));
        RecyclerView patterns = editor.findViewById(R.id.recyclerView_pattern);
        int before = patterns.getAdapter().getItemCount();
        // A baseline count, so the later frame must add more than 1000 pixels of the same colour.
        int blue = shot(editor, "shop_job3_editor_before", 0xFF3F51B5);
        IntentForResult call = open(editor, R.id.button_collage_pattern_download, 2312);
        shadowOf(editor).receiveResult(call.intent, Activity.RESULT_OK, runShop(call, 0, true));
        assertEquals(before + 1, patterns.getAdapter().getItemCount());
        assertTrue(shot(editor, "shop_job3_editor_frame", 0xFF3F51B5) > blue + 1000);
        ViewGroup tabs = editor.findViewById(R.id.frame_shop_tabs);
        RecyclerView grid = editor.findViewById(R.id.frame_shop_grid);
        int builtIn = grid.getAdapter().getItemCount();
        // Downloading a sticker pack and then going back still adds a second tab, but the shown
        // grid keeps its built-in size.
        call = open(editor, R.id.rlt_fragment_sticker_shop, 2311);
        shadowOf(editor).receiveResult(call.intent, Activity.RESULT_OK, runShop(call, 2, false));
        assertEquals(2, tabs.getChildCount());
        assertEquals(builtIn, grid.getAdapter().getItemCount());
        // Row 2 now reads "Use", so runShop skips the download and only selects the pack, which
        // switches the grid to its 3 stickers.
        call = open(editor, R.id.rlt_fragment_sticker_shop, 2311);
        shadowOf(editor).receiveResult(call.intent, Activity.RESULT_OK, runShop(call, 2, true));
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(0xFFFFC107, cellPixel(grid, 0));
        editor.findViewById(R.id.button_pip_sticker).performClick();
        shot(editor, "shop_job3_editor_sticker", 0);
    }

    @Test
    public void shopButtonsToastWithoutCatalogueOrNetwork() throws Exception {
        MainActivity main = (MainActivity) TestApp.launch();
        FrameEditorActivity editor = editor(new Intent(app, FrameEditorActivity.class));
        // With no catalogue, main asks the user to wait while the editor's shop buttons report a
        // connection error. With the catalogue restored but no active network, the editor still
        // reports a connection error.
        ShopData data = PackRepository.packs;
        PackRepository.packs = null;
        toast(main, R.id.imb_main_shop, R.string.wait_for_data);
        toast(editor, R.id.button_collage_pattern_download, R.string.connection_error);
        toast(editor, R.id.rlt_fragment_sticker_shop, R.string.connection_error);
        PackRepository.packs = data;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        toast(editor, R.id.button_collage_pattern_download, R.string.connection_error);
        toast(editor, R.id.rlt_fragment_sticker_shop, R.string.connection_error);
    }

    private void toast(Activity a, int button, int message) {
        // Reset so that a toast from an earlier click cannot satisfy the assertion. A refused
        // click must also start no activity.
        ShadowToast.reset();
        a.findViewById(button).performClick();
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    private ShopActivity shop(boolean frames) {
        // The "is_frame_shop" extra picks the frame shop (true) or the sticker shop (false).
        return shop(new Intent(app, ShopActivity.class).putExtra("is_frame_shop", frames));
    }

    private ShopActivity shop(Intent intent) {
        // setup() runs the activity through create, start and resume, so its list is bound on
        // return.
        return Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
    }

    private static RecyclerView list(Activity shop) {
        return shop.findViewById(R.id.shop_rcv_packs);
    }

    /** Item view of a linear list (the stand-in holds them in a scroller's row). */
    private static View item(RecyclerView list, int position) {
        // Goes two levels into the list's first child; position counts within that inner row.
        return ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getChildAt(position);
    }

    private IntentForResult open(Activity a, int button, int code) {
        return open(a, a.findViewById(button), code);
    }

    private IntentForResult open(Activity a, View button, int code) {
        button.performClick();
        // Takes the next activity started for a result and checks its request code, so a button
        // that opens the wrong screen fails here.
        IntentForResult call = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, call.requestCode);
        return call;
    }

    /** Runs the shop the call opened: downloads the row's pack if needed, then uses it or goes back. */
    private Intent runShop(IntentForResult call, int row, boolean use) {
        ShopActivity shop = shop(call.intent);
        Button action = item(list(shop), row).findViewById(R.id.shop_btn_action);
        // The download runs only when the row still offers it. The button is read again after the
        // dialog closes because the row is rebound.
        if (action.getText().toString().equals("Download")) {
            action.performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(TestApp.idleUntil(() -> !dialog.isShowing(), 10000));
            action = item(list(shop), row).findViewById(R.id.shop_btn_action);
        }
        // Using the pack clicks the action again, and not using it presses back. Either way the
        // shop must be finishing, and its result intent is returned.
        if (use) {
            action.performClick();
        } else {
            shop.onBackPressed();
        }
        assertTrue(shop.isFinishing());
        return shadowOf(shop).getResultIntent();
    }

    private FrameEditorActivity mainToEditor(MainActivity main, View button, int code, int row) {
        IntentForResult call = open(main, button, code);
        shadowOf(main).receiveResult(call.intent, Activity.RESULT_OK, runShop(call, row, true));
        // After the shop result, main starts a second activity for a result. It is answered with
        // the test photo's file uri, and main then starts the editor.
        call = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(call.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return editor(shadowOf(main).getNextStartedActivityForResult().intent);
    }

    private FrameEditorActivity editor(Intent intent) {
        // Intents from main already carry the photo path, so only bare intents get the test photo
        // and a 1500 size limit.
        if (!intent.hasExtra("selectedImagePath")) {
            intent.putExtra("selectedImagePath", photo.getPath()).putExtra("MAX_SIZE", 1500);
        }
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        // The condition never holds, so this just runs posted work for 200 ms.
        TestApp.idleUntil(() -> false, 200);
        return editor;
    }

    private static int cellPixel(RecyclerView grid, int position) {
        ImageView image = ((OverlayAdapter) grid.getAdapter()).getItemView(position).findViewById(R.id.frame_item_image);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The centre pixel of the cell's image, read from its BitmapDrawable.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Saves a screenshot and counts its pixels of a colour. */
    private static int shot(Activity a, String name, int colour) throws Exception {
        // Idles 100 ms so pending drawing lands in the screenshot. Every pixel is then compared
        // for an exact ARGB match.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bitmap shot = BitmapFactory.decodeFile(TestApp.screenshot(a, name).getPath());
        int n = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                n += shot.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }

    private File download(String url, String name) {
        events.clear();
        File folder = PackRepository.getPackFolder(app, name);
        Recorder recorder = new Recorder();
        // The same Recorder serves as progress listener and callback. The wrapped context makes
        // the downloader read the given server url.
        new ImageDownloader(at(url)).download(name, folder, recorder, recorder);
        // Waits for "finished", which arrives after either success or failure.
        assertTrue(TestApp.idleUntil(() -> events.contains("finished"), 10000));
        return folder;
    }

    private void unzip(String key, File folder, AtomicBoolean success) {
        events.clear();
        Unzipper unzipper = new Unzipper();
        unzipper.setSuccessFlag(success);
        unzipper.setListener(new Recorder());
        // Arguments are key, folder path with a trailing separator, and the file name formed from
        // the folder name plus ".io", so "hearts" unpacks "hearts.io".
        unzipper.execute(key, folder.getPath() + File.separator, folder.getName() + ".io");
        // Waits for any event, because a failed unzip reports only "unzip failed".
        assertTrue(TestApp.idleUntil(() -> !events.isEmpty(), 10000));
    }

    /** The app, with its pack server setting pointing at another address. */
    private Context at(String url) {
        Resources r = app.getResources();
        // Only getString(int) is overridden. Other ids and other resource lookups behave as in the
        // app's own resources.
        Resources res = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.pack_server_url ? url : super.getString(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }

    private static int freePort() throws Exception {
        // Port 0 lets the OS pick a free port. The socket closes before PackServer binds it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Keeps list order, so assertions also check the order of the returned files.
     */
    private static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getName());
        }
        return names;
    }

    /**
     * Each callback appends a fixed word to events, and list callbacks append the list's text as
     * well.
     */
    private class Recorder implements ProgressListener, ImageDownloader.DownloadCallback, Unzipper.UnzipCallback {
        @Override
        public void setProgress(int p) {
            percent = p;
        }

        @Override
        public void setStatus(String text) {
            status = text;
        }

        @Override
        public void onFinished() {
            events.add("finished");
        }

        @Override
        public void onFailure() {
            events.add("failure");
        }

        @Override
        public void onFilesReady(List<String> files) {
            events.add("ready " + files);
        }

        @Override
        public void onSuccess() {
            events.add("success");
        }

        @Override
        public void onUnzipped(List<String> images) {
            events.add("unzipped " + images);
        }

        @Override
        public void onUnzipFailed() {
            events.add("unzip failed");
        }
    }
}
