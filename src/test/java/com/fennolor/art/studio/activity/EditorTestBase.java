/*
 * Opens the frame editor under Robolectric on a generated 800 x 600 photo and gives tests small
 * helpers to click views, tap list items, release seek bars, drag, save and read rendered pixels.
 * setUp fills app, and open fills controller and a, so every helper that reads a needs open first.
 * Pixel checks go through on and at, which send fractions of the photo through a.imageMatrix into
 * the drawn editor view.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ViewFlipper;

import com.fennolor.art.studio.TestApp;
import com.fennolor.art.studio.adapter.OverlayAdapter;
import com.fennolor.art.studio.community.utils.PremiumChecker;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import cas.winter.photo.editor.R;

/** The frame editor started as MainActivity starts it, on a photo in four coloured quadrants. */
abstract class EditorTestBase {
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, YELLOW = 0xFFFFFF00;
    Application app;
    ActivityController<FrameEditorActivity> controller;
    FrameEditorActivity a;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PremiumChecker.setSquareFooterTutorialShown(app, true);
        PremiumChecker.setStickerTutorialShown(app, true);
    }

    /** A PNG of w x h in four coloured quadrants (red, green / blue, yellow), or a green frame when border > 0. */
    String png(String name, int w, int h, int border) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Paint p = new Paint();
        int[] colours = border > 0 ? new int[]{GREEN, GREEN, GREEN, GREEN} : new int[]{RED, GREEN, BLUE, YELLOW};
        for (int i = 0; i < 4; i++) {
            p.setColor(colours[i]);
            // i % 2 picks the column and i / 2 the row, so for w = 800, h = 600 the third rect (i
            // = 2) runs from (0, 300) to (400, 600) and is blue, bottom left.
            c.drawRect(i % 2 * w / 2f, i / 2 * h / 2f, (i % 2 + 1) * w / 2f, (i / 2 + 1) * h / 2f, p);
        }
        if (border > 0) {
            // CLEAR erases the inside and leaves a green ring border pixels wide: png(..., 100,
            // 100, 10) keeps a 10 px ring around an 80 x 80 transparent hole.
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            c.drawRect(border, border, w - border, h - border, p);
        }
        File f = new File(app.getFilesDir(), name);
        // Names such as packs/fp/1.png need their folders made before the stream opens.
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f.getPath();
    }

    Intent intent(int frameType) throws IOException {
        // Every editor starts from the same 800 x 600 quadrant photo with MAX_SIZE 400; callers
        // change the frame type or override extras on the returned intent.
        return new Intent(app, FrameEditorActivity.class).putExtra("selectedImagePath", png("photo.png", 800, 600, 0))
                .putExtra("isSession", false).putExtra("MAX_SIZE", 400).putExtra("orientationImage", 0)
                .putExtra("selectedFrameType", frameType);
    }

    FrameEditorActivity open(Intent i) {
        // Each call builds a new activity through create, start and resume and replaces controller
        // and a.
        controller = Robolectric.buildActivity(FrameEditorActivity.class, i).setup();
        a = controller.get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier c) {
        // Fails the test unless the condition holds within 8 seconds; idleUntil keeps idling the
        // main looper between checks.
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

    /** Where the photo's point (fx, fy) (fractions of its size) is on screen. */
    float[] on(float fx, float fy) {
        // Works in source-bitmap pixels: on a 400 x 300 source, (.25, .25) becomes (100, 75)
        // before imageMatrix maps it to the screen.
        float[] p = {fx * a.sourceBitmap.getWidth(), fy * a.sourceBitmap.getHeight()};
        a.imageMatrix.mapPoints(p);
        return p;
    }

    int at(float fx, float fy) {
        float[] p = on(fx, fy);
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
        // setProgress alone never calls onStopTrackingTouch, so the stop callback is called by
        // hand to act like a lifted finger.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();
    }

    /** A finger down at (x, y), moved by (dx, dy) and lifted; null v means the window. */
    void drag(View v, float x, float y, float dx, float dy) {
        v = v == null ? a.getWindow().getDecorView() : v;
        // DOWN goes to (x, y), while MOVE and UP both go to (x + dx, y + dy): drag(v, 2, 2, 50,
        // 50) presses at (2, 2) and lifts at (52, 52).
        for (int act : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            boolean down = act == MotionEvent.ACTION_DOWN;
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, down ? x : x + dx, down ? y : y + dy, 0));
        }
        idle();
    }

    /** Saves through the save button; the saved file's path once the save screen is asked for. */
    String save() {
        click(R.id.button_save_pip_image);
        // Peeking first leaves the intent queued, so the following getNextStartedActivity can
        // still take it.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity().getStringExtra("imagePath");
    }

    static void assertClose(int want, int got) {
        // Compares only the blue, green and red bytes (shifts 0, 8 and 16), each within 23:
        // 0xFF808080 against 0xFF909090 passes with a difference of 16.
        for (int s = 0; s < 24; s += 8) {
            assertTrue(Integer.toHexString(got), Math.abs((want >> s & 255) - (got >> s & 255)) < 24);
        }
    }
}
