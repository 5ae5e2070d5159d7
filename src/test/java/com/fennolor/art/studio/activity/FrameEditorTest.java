package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fennolor.art.studio.TestApp;
import com.fennolor.art.studio.adapter.OverlayAdapter;
import com.fennolor.art.studio.community.utils.PremiumChecker;
import com.fennolor.art.studio.util.DisplayUtils;
import com.fennolor.art.studio.util.PackRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import cas.winter.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorTest {
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, YELLOW = 0xFFFFFF00;
    Application app;
    FrameEditorActivity a;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PremiumChecker.setSquareFooterTutorialShown(app, true);
        PremiumChecker.setStickerTutorialShown(app, true);
    }

    /** A PNG of w x h in four coloured quadrants (red, green / blue, yellow), or a frame when border > 0. */
    static String png(Application app, String name, int w, int h, int border) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        int[] colours = border > 0 ? new int[]{GREEN, GREEN, GREEN, GREEN} : new int[]{RED, GREEN, BLUE, YELLOW};
        for (int i = 0; i < 4; i++) {
            p.setColor(colours[i]);
            c.drawRect(i % 2 * w / 2f, i / 2 * h / 2f, (i % 2 + 1) * w / 2f, (i / 2 + 1) * h / 2f, p);
        }
        if (border > 0) {
            p.setColor(0);
            p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));
            c.drawRect(border, border, w - border, h - border, p);
        }
        File f = new File(app.getFilesDir(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f.getPath();
    }

    static Intent intent(Application app, int frameType) throws IOException {
        return new Intent(app, FrameEditorActivity.class).putExtra("selectedImagePath", png(app, "photo.png", 800, 600, 0))
                .putExtra("isSession", false).putExtra("MAX_SIZE", 400).putExtra("orientationImage", 0)
                .putExtra("selectedFrameType", frameType);
    }

    FrameEditorActivity open(Intent i) {
        a = Robolectric.buildActivity(FrameEditorActivity.class, i).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier c) {
        assertTrue(TestApp.idleUntil(c, 8000));
    }

    void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The editor view's pixels. */
    Bitmap view() {
        Bitmap b = Bitmap.createBitmap(a.editorView.getWidth(), a.editorView.getHeight(), Bitmap.Config.ARGB_8888);
        a.editorView.draw(new Canvas(b));
        return b;
    }

    /** The colour on screen at the photo's point (fx, fy) (fractions of its size). */
    int at(float fx, float fy) {
        float[] p = {fx * a.sourceBitmap.getWidth(), fy * a.sourceBitmap.getHeight()};
        a.imageMatrix.mapPoints(p);
        return view().getPixel((int) p[0], (int) p[1]);
    }

    int child() {
        return ((ViewFlipper) a.findViewById(R.id.pip_view_flipper)).getDisplayedChild();
    }

    void tap(int list, int i) {
        ((OverlayAdapter) ((RecyclerView) a.findViewById(list)).getAdapter()).getItemView(i).performClick();
        idle();
    }

    static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    @Test
    public void opensPhotoWithinMaxSizeTurnedOrFinishesWhenUnreadable() throws Exception {
        open(intent(app, -2).putExtra("orientationImage", 90));
        assertEquals(300, a.sourceBitmap.getWidth());
        assertEquals(400, a.sourceBitmap.getHeight());
        assertEquals(BLUE, at(.25f, .25f));
        assertEquals(GREEN, at(.75f, .75f));
        TestApp.screenshot(a, "frame_open");
        open(intent(app, -2).putExtra("selectedImagePath", "/nowhere.jpg"));
        assertTrue(a.isFinishing());
        assertEquals(app.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void framesArePickedFromTheListAndNoneIsTransparentMode() throws Exception {
        open(intent(app, -3));
        assertEquals(1, child());
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerView_pattern);
        assertEquals(5, list.getAdapter().getItemCount());
        tap(R.id.recyclerView_pattern, 3);
        assertEquals(2, a.selectedFrameIndex);
        Bitmap frame = BitmapFactory.decodeResource(a.getResources(), R.drawable.frame_default_2);
        float[] corner = {3, 3, 100, 100};
        a.overlayMatrix.mapPoints(corner);
        Bitmap v = view();
        assertEquals(frame.getPixel(3, 3), v.getPixel((int) corner[0], (int) corner[1]));
        assertEquals(RED, v.getPixel((int) corner[2], (int) corner[3]));
        TestApp.screenshot(a, "frame_picked");
        tap(R.id.recyclerView_pattern, 0);
        assertEquals(-1, a.selectedFrameIndex);
        assertEquals(View.GONE, a.findViewById(R.id.ll_frame_transparent_photo).getVisibility());
        assertEquals(YELLOW, at(.75f, .75f));
    }

    @Test
    public void framesGivenInTheExtrasAreSelectedAtStart() throws Exception {
        open(intent(app, 0).putExtra("selectedPackFrame", "_default_frame").putExtra("selectedFrameRes", 3));
        assertEquals(3, a.selectedFrameIndex);
        assertTrue(a.frameBitmap.sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.frame_default_3)));
        png(app, "packs/fp/1.png", 100, 100, 10);
        PackRepository.markDownloaded(app, "fp", true);
        open(intent(app, 2).putExtra("selectedPackFrame", "fp"));
        assertEquals(4, a.selectedFrameIndex);
        assertEquals(GREEN, a.frameBitmap.getPixel(1, 1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.color_container).getVisibility());
        open(intent(app, -2));
        assertEquals(-1, a.selectedFrameIndex);
        assertEquals(7, child());
    }

    @Test
    public void overlaysRenderOverThePhotoWithTheirAlpha() throws Exception {
        open(intent(app, -2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_frame_overlay).getVisibility());
        click(R.id.button_frame_overlay);
        assertEquals(0, child());
        tap(R.id.rcv_frame_overlay_list, 1);
        waitFor(() -> a.effectBitmap != null);
        assertNotEquals(RED, at(.45f, .45f));
        TestApp.screenshot(a, "frame_overlay");
        release((SeekBar) a.findViewById(R.id.skb_frame_overlay_transparent), 0);
        waitFor(() -> at(.45f, .45f) == RED);
        open(intent(app, -2).putExtra("selectedSticker", "_default_overlay").putExtra("selectedStickerPos", 2));
        assertEquals(0, child());
        waitFor(() -> a.effectBitmap != null);
        assertNotEquals(RED, at(.45f, .45f));
    }

    @Test
    public void toolsRotateFlipAndCentreThePhoto() throws Exception {
        open(intent(app, -2));
        click(R.id.button_pip_layout);
        assertEquals(2, child());
        float[] p = {100, 75};
        a.imageMatrix.mapPoints(p);
        int[] steps = {R.id.button_straighten_rotate_right, R.id.button_straighten_rotate_left,
                R.id.button_straighten_flip_horizontal, R.id.button_straighten_flip_vertical, R.id.nocrop_center};
        int[] seen = {BLUE, RED, GREEN, YELLOW, RED};
        for (int i = 0; i < steps.length; i++) {
            click(steps[i]);
            assertEquals(seen[i], view().getPixel((int) p[0], (int) p[1]));
        }
    }

    @Test
    public void transparencyBarsFadeFrameAndPhotoLive() throws Exception {
        open(intent(app, -3));
        click(R.id.button_pip_blender);
        assertEquals(4, child());
        float[] p = {3, 3, 150, 150};
        a.overlayMatrix.mapPoints(p);
        int frame = view().getPixel((int) p[0], (int) p[1]);
        ((SeekBar) a.findViewById(R.id.skb_pip_foreground)).setProgress(0);
        assertNotEquals(frame, view().getPixel((int) p[0], (int) p[1]));
        assertEquals(RED, view().getPixel((int) p[0], (int) p[1]));
        ((SeekBar) a.findViewById(R.id.skb_pip_background)).setProgress(0);
        assertEquals(0, view().getPixel((int) p[2], (int) p[3]));
    }

    @Test
    public void cropAppliesTheRatioRectangleCancelAndBackLeaveIt() throws Exception {
        open(intent(app, -2));
        click(R.id.button_pip_crop);
        View crop = a.findViewById(R.id.crop_fragment_container);
        assertNotNull(crop.findViewById(R.id.crop_view_container));
        crop.findViewById(R.id.button_cancel_action).performClick();
        idle();
        assertNull(crop.findViewById(R.id.crop_view_container));
        click(R.id.button_pip_crop);
        a.onBackPressed();
        idle();
        assertNull(crop.findViewById(R.id.crop_view_container));
        assertEquals(400, a.sourceBitmap.getWidth());
        click(R.id.button_pip_crop);
        TestApp.screenshot(a, "frame_crop");
        crop.findViewById(R.id.button2).performClick();
        crop.findViewById(R.id.button_apply_action).performClick();
        idle();
        assertEquals(300, a.sourceBitmap.getWidth());
        assertEquals(300, a.sourceBitmap.getHeight());
        assertEquals(RED, a.sourceBitmap.getPixel(5, 5));
        assertEquals(YELLOW, a.sourceBitmap.getPixel(295, 295));
    }

    @Test
    public void blurNeedsALevelThenReplacesTheSource() throws Exception {
        open(intent(app, -2));
        click(R.id.button_pip_blur);
        View blur = a.findViewById(R.id.blur_fragment_container);
        blur.findViewById(R.id.button_apply_action).performClick();
        assertEquals(app.getString(R.string.message_not_change_blur), ShadowToast.getTextOfLatestToast());
        Bitmap before = a.sourceBitmap;
        release((SeekBar) blur.findViewById(R.id.pip_blur_seek_bar), 40);
        blur.findViewById(R.id.button_apply_action).performClick();
        idle();
        assertNotEquals(before, a.sourceBitmap);
        int mid = a.sourceBitmap.getPixel(a.sourceBitmap.getWidth() / 2, a.sourceBitmap.getHeight() / 4);
        assertTrue(mid != RED && mid != GREEN);
        assertNull(blur.findViewById(R.id.pip_blur_seek_bar));
    }

    Bitmap preview() {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.frame_effect_preview)).getDrawable()).getBitmap();
    }

    @Test
    public void adjustAppliesLightOrCancels() throws Exception {
        open(intent(app, -2));
        click(R.id.button_pip_adj);
        View panel = a.findViewById(R.id.frame_effect_apply);
        assertTrue(panel.isShown());
        click(R.id.button_light);
        waitFor(() -> preview().getPixel(180, 135) != RED);
        TestApp.screenshot(a, "frame_adjust");
        click(R.id.frame_effect_cancel);
        assertFalse(panel.isShown());
        assertEquals(RED, at(.25f, .25f));
        click(R.id.button_pip_adj);
        waitFor(() -> preview() != a.sourceBitmap);
        assertEquals(RED, preview().getPixel(180, 135));
        click(R.id.button_light);
        tap(R.id.overlay_RecyclerView, 1);
        waitFor(() -> preview().getPixel(180, 135) != RED);
        click(R.id.frame_effect_apply);
        assertFalse(panel.isShown());
        assertEquals(preview().getPixel(180, 135), at(.45f, .45f));
    }

    /** The media provider, as far as the scanner asks it. */
    public static class Media extends ContentProvider {
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void saveWritesTheFrameAndOpensTheSaveScreen() throws Exception {
        open(intent(app, -3));
        Media.scanned = null;
        Robolectric.setupContentProvider(Media.class, "media");
        click(R.id.button_save_pip_image);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("imagePath");
        assertTrue(path.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(DisplayUtils.getSaveSize(a, 1280), Math.max(saved.getWidth(), saved.getHeight()));
        int frame = BitmapFactory.decodeResource(a.getResources(), R.drawable.frame_default_0).getPixel(2, 2);
        assertClose(frame, saved.getPixel(4, 4));
        waitFor(() -> Media.scanned != null && Media.scanned.endsWith(new File(path).getName()));
    }

    static void assertClose(int want, int got) {
        for (int s = 0; s < 24; s += 8) {
            assertTrue(Integer.toHexString(got), Math.abs((want >> s & 255) - (got >> s & 255)) < 24);
        }
    }

    @Test
    public void cancelAndBackAskToDiscard() throws Exception {
        open(intent(app, -2));
        click(R.id.button_cancel_pip_image);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void secondTapClosesAToolAndBackClosesTheInnermostLayer() throws Exception {
        open(intent(app, -3));
        click(R.id.button_pip_layout);
        click(R.id.button_pip_layout);
        assertEquals(7, child());
        png(app, "packs/fp/1.png", 100, 100, 10);
        PackRepository.markDownloaded(app, "fp", true);
        open(intent(app, 2).putExtra("selectedPackFrame", "fp"));
        a.onBackPressed();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.color_container).getVisibility());
        assertEquals(1, child());
        a.onBackPressed();
        assertEquals(7, child());
        click(R.id.button_pip_adj);
        a.onBackPressed();
        idle();
        assertFalse(a.findViewById(R.id.frame_effect_apply).isShown());
    }

    RectF mapped(android.graphics.Matrix m, Bitmap b) {
        RectF r = new RectF(0, 0, b.getWidth(), b.getHeight());
        m.mapRect(r);
        return r;
    }

    @Test
    public void photoFitsWidthOrHeightAndCoversTheFrameMask() throws Exception {
        open(intent(app, -2));
        RectF wide = mapped(a.imageMatrix, a.sourceBitmap);
        assertEquals(0, wide.left, .5f);
        assertEquals(a.screenWidth, wide.right, .5f);
        open(intent(app, -2).putExtra("selectedImagePath", png(app, "tall.png", 200, 800, 0)));
        RectF tall = mapped(a.imageMatrix, a.sourceBitmap);
        assertEquals(a.screenWidth / 2f, tall.centerX(), .5f);
        assertTrue(tall.width() < a.screenWidth / 2f && tall.bottom < a.screenHeight);
        open(intent(app, -3));
        RectF photo = mapped(a.imageMatrix, a.sourceBitmap);
        RectF mask = mapped(a.maskMatrix, a.maskBitmap);
        assertEquals(mask.height(), photo.height(), .5f);
        assertEquals(mask.centerX(), photo.centerX(), .5f);
        assertTrue(photo.width() > mask.width());
    }

    void drag(View v, float x, float y, float dx, float dy) {
        for (int act : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            boolean down = act == MotionEvent.ACTION_DOWN;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, down ? x : x + dx, down ? y : y + dy, 0));
        }
    }

    @Test
    public void cropRectangleStaysInsideThePhoto() throws Exception {
        open(intent(app, -2));
        click(R.id.button_pip_crop);
        View crop = a.findViewById(R.id.crop_fragment_container);
        ViewGroup box = (ViewGroup) crop.findViewById(R.id.crop_view_container);
        View cv = box.getChildAt(box.getChildCount() - 1);
        drag(cv, cv.getWidth() - 2, cv.getHeight() - 2, 500, 500);
        crop.findViewById(R.id.button2).performClick();
        drag(cv, cv.getWidth() / 2f, cv.getHeight() / 2f, 900, -900);
        crop.findViewById(R.id.button_apply_action).performClick();
        idle();
        assertEquals(300, a.sourceBitmap.getWidth());
        assertEquals(RED, a.sourceBitmap.getPixel(5, 5));
        assertEquals(GREEN, a.sourceBitmap.getPixel(295, 5));
        a.editorView.cropBitmap(100, 50, 999, 999);
        assertEquals(200, a.sourceBitmap.getWidth());
        assertEquals(250, a.sourceBitmap.getHeight());
        a.editorView.cropBitmap(50, 50, 50, 80);
        a.editorView.cropBitmap(60, 90, 10, 20);
        assertEquals(200, a.sourceBitmap.getWidth());
    }

    @Test
    public void blurLevelIsAQuarterOfTheBarUpTo25() throws Exception {
        open(intent(app, -2));
        click(R.id.button_pip_blur);
        View blur = a.findViewById(R.id.blur_fragment_container);
        SeekBar bar = (SeekBar) blur.findViewById(R.id.pip_blur_seek_bar);
        TextView level = (TextView) blur.findViewById(R.id.pip_blur_text_view);
        int[] progress = {100, 7, 3};
        String[] seen = {"25", "1", "0"};
        for (int i = 0; i < 3; i++) {
            release(bar, progress[i]);
            assertEquals(seen[i], level.getText().toString());
        }
        blur.findViewById(R.id.button_apply_action).performClick();
        assertEquals(app.getString(R.string.message_not_change_blur), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesPngKeepingTheAlphaAtTheSaveSize() throws Exception {
        open(intent(app, -2));
        ((SeekBar) a.findViewById(R.id.skb_pip_foreground)).setProgress(100);
        click(R.id.button_save_pip_image);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        String path = shadowOf(a).getNextStartedActivity().getStringExtra("imagePath");
        assertTrue(path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(DisplayUtils.getSaveSize(a, 1280), saved.getWidth());
        assertEquals(saved.getWidth() * 3 / 4, saved.getHeight(), 1);
        assertEquals(100, saved.getPixel(5, 5) >>> 24, 2);
    }

    @Test
    public void eachToolHighlightsItsButtonAndShowsItsPanel() throws Exception {
        open(intent(app, -2));
        int[] tools = {R.id.button_frame_overlay, R.id.button_pip, R.id.button_pip_layout, R.id.button_pip_sticker,
                R.id.button_pip_blender};
        for (int i = 0; i < tools.length; i++) {
            click(tools[i]);
            assertEquals(i, child());
            for (int j = 0; j < tools.length; j++) {
                int colour = ((Button) a.findViewById(tools[j])).getCurrentTextColor();
                assertEquals(i == j, colour == a.getColor(R.color.white_fa));
            }
        }
    }
}
