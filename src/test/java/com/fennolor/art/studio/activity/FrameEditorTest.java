/*
 * Drives FrameEditorActivity through its buttons, lists, bars, touches and dialogs, and checks the
 * result in activity fields, in pixels drawn from the editor view or effect preview, or in the
 * saved file. Each test opens one or more fresh editors with open, and a later open replaces a.
 * Colour checks depend on the red, green, blue and yellow quadrants that EditorTestBase.png draws.
 * Results that are not yet in place after one idle are awaited with waitFor.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennolor.art.studio.Media;
import com.fennolor.art.studio.TestApp;
import com.fennolor.art.studio.crop.CropView;
import com.fennolor.art.studio.util.DisplayUtils;
import com.fennolor.art.studio.util.PackRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cas.winter.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorTest extends EditorTestBase {
    @Test
    public void opensPhotoWithinMaxSizeTurnedOrFinishesWhenUnreadable() throws Exception {
        // MAX_SIZE 400 shrinks the 800 x 600 photo to 400 x 300, and the 90 degree turn makes it
        // 300 x 400, so blue moves from the bottom left to the top left and green from the top
        // right to the bottom right.
        open(intent(-2).putExtra("orientationImage", 90));
        assertEquals(300, a.sourceBitmap.getWidth());
        assertEquals(400, a.sourceBitmap.getHeight());
        assertEquals(BLUE, at(.25f, .25f));
        assertEquals(GREEN, at(.75f, .75f));
        TestApp.screenshot(a, "frame_open");
        // An unreadable path makes the editor finish and show the loading error toast.
        open(intent(-2).putExtra("selectedImagePath", "/nowhere.jpg"));
        assertTrue(a.isFinishing());
        assertEquals(app.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void framesArePickedFromTheListAndNoneIsTransparentMode() throws Exception {
        open(intent(-3));
        // Frame type -3 opens on the frame list, flipper child 1.
        assertEquals(1, child());
        RecyclerView list = a.findViewById(R.id.recyclerView_pattern);
        assertEquals(5, list.getAdapter().getItemCount());
        tap(R.id.recyclerView_pattern, 3);
        // List item 0 means no frame, so tapping item 3 selects frame index 2, which is why
        // frame_default_2 is decoded next.
        assertEquals(2, a.selectedFrameIndex);
        Bitmap frame = BitmapFactory.decodeResource(a.getResources(), R.drawable.frame_default_2);
        // Two points in frame-bitmap pixels go through overlayMatrix: (3, 3) should show the frame
        // itself, and (100, 100) should show the red photo through the frame.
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
        // A pack of "_default_frame" with selectedFrameRes picks that built-in frame directly.
        open(intent(0).putExtra("selectedPackFrame", "_default_frame").putExtra("selectedFrameRes", 3));
        assertEquals(3, a.selectedFrameIndex);
        assertTrue(a.frameBitmap.sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.frame_default_3)));
        // A 100 x 100 green ring written under files/packs/fp and marked downloaded lets the
        // editor load pack "fp", which it reports as index 4.
        png("packs/fp/1.png", 100, 100, 10);
        PackRepository.markDownloaded(app, "fp", true);
        open(intent(2).putExtra("selectedPackFrame", "fp"));
        assertEquals(4, a.selectedFrameIndex);
        assertEquals(GREEN, a.frameBitmap.getPixel(1, 1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.color_container).getVisibility());
        open(intent(-2));
        assertEquals(-1, a.selectedFrameIndex);
        // With type -2 no frame is selected and the flipper shows child 7.
        assertEquals(7, child());
    }

    @Test
    public void overlaysRenderOverThePhotoWithTheirAlpha() throws Exception {
        open(intent(-2));
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_frame_overlay).getVisibility());
        click(R.id.button_frame_overlay);
        assertEquals(0, child());
        tap(R.id.rcv_frame_overlay_list, 1);
        // The overlay is awaited because effectBitmap is not set right after the tap.
        waitFor(() -> a.effectBitmap != null);
        assertNotEquals(RED, at(.45f, .45f));
        TestApp.screenshot(a, "frame_overlay");
        // With the overlay bar released at 0, the same point returns to plain red.
        release((SeekBar) a.findViewById(R.id.skb_frame_overlay_transparent), 0);
        waitFor(() -> at(.45f, .45f) == RED);
        // An overlay can also be chosen through selectedSticker and selectedStickerPos, and it
        // opens on the overlay panel.
        open(intent(-2).putExtra("selectedSticker", "_default_overlay").putExtra("selectedStickerPos", 2));
        assertEquals(0, child());
        waitFor(() -> a.effectBitmap != null);
        assertNotEquals(RED, at(.45f, .45f));
    }

    @Test
    public void toolsRotateFlipAndCentreThePhoto() throws Exception {
        open(intent(-2));
        click(R.id.button_pip_layout);
        assertEquals(2, child());
        // (100, 75) sits in the red quadrant of the 400 x 300 source and is mapped to the screen
        // only once, so each later read looks at the same screen spot.
        float[] p = {100, 75};
        a.imageMatrix.mapPoints(p);
        int[] steps = {R.id.button_straighten_rotate_right, R.id.button_straighten_rotate_left,
                R.id.button_straighten_flip_horizontal, R.id.button_straighten_flip_vertical, R.id.nocrop_center};
        // The steps add up: turning right brings blue to that spot, turning left brings red back,
        // a horizontal flip shows green, a vertical flip on top of that shows yellow, and centring
        // is expected to show red again.
        int[] seen = {BLUE, RED, GREEN, YELLOW, RED};
        for (int i = 0; i < steps.length; i++) {
            click(steps[i]);
            assertEquals(seen[i], view().getPixel((int) p[0], (int) p[1]));
        }
    }

    /** Two fingers 200 px apart across the editor's centre, turned so the detector reports these degrees, then lifted. */
    void turn(double degrees) {
        float cx = a.editorView.getWidth() / 2f, cy = a.editorView.getHeight() / 2f;
        // The angle is negated and fed to cos and sin: for -90 degrees, dx = 0 and dy = 100, so
        // the fingers end at (cx, cy - 100) and (cx, cy + 100).
        float dx = 100 * (float) Math.cos(Math.toRadians(-degrees)), dy = 100 * (float) Math.sin(Math.toRadians(-degrees));
        // Pointer index 1 shifted into the action bits makes POINTER_DOWN and POINTER_UP refer to
        // the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] acts = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        for (int i = 0; i < acts.length; i++) {
            // Only DOWN and the final UP carry a single pointer; the other three events carry
            // both.
            int n = i == 0 || i == 4 ? 1 : 2;
            // DOWN and POINTER_DOWN use the level start positions, 100 px either side of the
            // centre; MOVE and the lifts use the turned positions.
            float[] at = i < 2 ? new float[]{cx - 100, cy, cx + 100, cy} : new float[]{cx - dx, cy - dy, cx + dx, cy + dy};
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
            for (int k = 0; k < n; k++) {
                props[k] = new MotionEvent.PointerProperties();
                props[k].id = k;
                coords[k] = new MotionEvent.PointerCoords();
                coords[k].x = at[2 * k];
                coords[k].y = at[2 * k + 1];
            }
            // All events share down time and event time 0, with precision 1 and zero for the
            // device, edge flags, source and flags.
            a.editorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, acts[i], n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        idle();
    }

    @Test
    public void twoFingerTurnNearARightAngleSnapsToIt() throws Exception {
        open(intent(0).putExtra("selectedPackFrame", "_default_frame").putExtra("selectedFrameRes", 1));
        turn(-177);
        // A turn of -177 degrees should snap to a half turn; the absolute value accepts either 180
        // or -180.
        assertEquals(180, Math.abs(a.editorView.getRotationDegrees(a.imageMatrix)), 0);
        open(intent(0).putExtra("selectedPackFrame", "_default_frame").putExtra("selectedFrameRes", 1));
        turn(-88);
        // A turn of -88 degrees should snap to exactly -90.
        assertEquals(-90, a.editorView.getRotationDegrees(a.imageMatrix), 0);
    }

    @Test
    public void transparencyBarsFadeFrameAndPhotoLive() throws Exception {
        open(intent(-3));
        click(R.id.button_pip_blender);
        assertEquals(4, child());
        // (3, 3) is a frame pixel and (150, 150) a photo pixel, both given in frame-bitmap
        // coordinates through overlayMatrix.
        float[] p = {3, 3, 150, 150};
        a.overlayMatrix.mapPoints(p);
        int frame = view().getPixel((int) p[0], (int) p[1]);
        ((SeekBar) a.findViewById(R.id.skb_pip_foreground)).setProgress(0);
        assertNotEquals(frame, view().getPixel((int) p[0], (int) p[1]));
        assertEquals(RED, view().getPixel((int) p[0], (int) p[1]));
        ((SeekBar) a.findViewById(R.id.skb_pip_background)).setProgress(0);
        // With both bars at 0 the photo pixel comes out as 0, fully transparent.
        assertEquals(0, view().getPixel((int) p[2], (int) p[3]));
    }

    @Test
    public void cropAppliesTheRatioRectangleCancelAndBackLeaveIt() throws Exception {
        open(intent(-2));
        click(R.id.button_pip_crop);
        View crop = a.findViewById(R.id.crop_fragment_container);
        assertNotNull(crop.findViewById(R.id.crop_view_container));
        crop.findViewById(R.id.button_cancel_action).performClick();
        idle();
        // Cancel removes the crop view container; back does the same, and neither changes the 400
        // px wide source.
        assertNull(crop.findViewById(R.id.crop_view_container));
        click(R.id.button_pip_crop);
        a.onBackPressed();
        idle();
        assertNull(crop.findViewById(R.id.crop_view_container));
        assertEquals(400, a.sourceBitmap.getWidth());
        click(R.id.button_pip_crop);
        TestApp.screenshot(a, "frame_crop");
        CropView cv = cropView();
        // The expected width-to-height ratios for the eleven footer modes in order; the first,
        // 4/3, is the shape of the 400 x 300 photo itself.
        float[] ratios = {4 / 3f, 1, 4 / 3f, .75f, 16 / 9f, 9 / 16f, 1.5f, 2 / 3f, 1.25f, .8f, 2};
        ViewGroup modes = crop.findViewById(R.id.ll_fragment_crop_footer);
        for (int i = 0; i < 11; i++) {
            modes.getChildAt(i).performClick();
            assertEquals(ratios[i], (cv.getRightPos() - cv.getLeftPos()) / (float) (cv.getBottomPos() - cv.getTopPos()), .02f);
        }
    }

    CropView cropView() {
        ViewGroup box = a.findViewById(R.id.crop_view_container);
        // The crop view is read as the container's last child.
        return (CropView) box.getChildAt(box.getChildCount() - 1);
    }

    @Test
    public void blurNeedsALevelThenReplacesTheSource() throws Exception {
        open(intent(-2));
        click(R.id.button_pip_blur);
        View blur = a.findViewById(R.id.blur_fragment_container);
        Bitmap before = a.sourceBitmap;
        // Releasing at 40 gives a blur level of 10, a quarter of the bar.
        release((SeekBar) blur.findViewById(R.id.pip_blur_seek_bar), 40);
        blur.findViewById(R.id.button_apply_action).performClick();
        idle();
        assertNotEquals(before, a.sourceBitmap);
        // (w / 2, h / 4) lies on the border between the red and green quadrants, so a blurred
        // source shows neither colour there.
        int mid = a.sourceBitmap.getPixel(a.sourceBitmap.getWidth() / 2, a.sourceBitmap.getHeight() / 4);
        assertTrue(mid != RED && mid != GREEN);
        assertNull(blur.findViewById(R.id.pip_blur_seek_bar));
    }

    Bitmap preview() {
        // The preview's bitmap is read straight from the ImageView's BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.frame_effect_preview)).getDrawable()).getBitmap();
    }

    @Test
    public void adjustAppliesLightOrCancels() throws Exception {
        open(intent(-2));
        click(R.id.button_pip_adj);
        View panel = a.findViewById(R.id.frame_effect_apply);
        assertTrue(panel.isShown());
        click(R.id.button_light);
        // (180, 135) is the point (.45, .45) of a 400 x 300 photo, the same spot the final check
        // reads with at(.45f, .45f).
        waitFor(() -> preview().getPixel(180, 135) != RED);
        TestApp.screenshot(a, "frame_adjust");
        // Cancel hides the panel and leaves the photo red.
        click(R.id.frame_effect_cancel);
        assertFalse(panel.isShown());
        assertEquals(RED, at(.25f, .25f));
        click(R.id.button_pip_adj);
        // This waits until the preview is a different object from the source before its pixel is
        // checked.
        waitFor(() -> preview() != a.sourceBitmap);
        assertEquals(RED, preview().getPixel(180, 135));
        click(R.id.button_light);
        tap(R.id.overlay_RecyclerView, 1);
        waitFor(() -> preview().getPixel(180, 135) != RED);
        click(R.id.frame_effect_apply);
        assertFalse(panel.isShown());
        assertEquals(preview().getPixel(180, 135), at(.45f, .45f));
    }

    @Test
    public void saveWritesTheFrameAndOpensTheSaveScreen() throws Exception {
        open(intent(-3));
        // Media.scanned is cleared before saving, so only a scan from this save can satisfy the
        // last wait.
        Media.scanned = null;
        Robolectric.setupContentProvider(Media.class, "media");
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.directory));
        folder.getParentFile().mkdirs();
        // A plain file takes the save folder's path, so the first save fails with the error toast
        // and starts no activity.
        assertTrue(folder.createNewFile());
        click(R.id.button_save_pip_image);
        waitFor(() -> app.getString(R.string.save_image_error_message).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).peekNextStartedActivity());
        assertTrue(folder.delete());
        click(R.id.button_save_pip_image);
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("imagePath");
        assertTrue(path.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved JPEG's longer side must equal getSaveSize(a, 1280).
        assertEquals(DisplayUtils.getSaveSize(a, 1280), Math.max(saved.getWidth(), saved.getHeight()));
        int frame = BitmapFactory.decodeResource(a.getResources(), R.drawable.frame_default_0).getPixel(2, 2);
        // assertClose is used because JPEG changes colours slightly; frame pixel (2, 2) is
        // compared with saved pixel (4, 4).
        assertClose(frame, saved.getPixel(4, 4));
        waitFor(() -> Media.scanned != null && Media.scanned.endsWith(new File(path).getName()));
    }

    @Test
    public void cancelAndBackAskToDiscard() throws Exception {
        open(intent(-2));
        click(R.id.button_cancel_pip_image);
        // The negative button keeps the editor open, while the positive button after back finishes
        // it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void secondTapClosesAToolAndBackClosesTheInnermostLayer() throws Exception {
        open(intent(-3));
        click(R.id.button_pip_layout);
        click(R.id.button_pip_layout);
        // A second click on the same tool leaves its panel and shows flipper child 7.
        assertEquals(7, child());
        png("packs/fp/1.png", 100, 100, 10);
        PackRepository.markDownloaded(app, "fp", true);
        open(intent(2).putExtra("selectedPackFrame", "fp"));
        // With pack frame "fp", the first back hides the colour container and returns to the frame
        // list; the second back reaches child 7.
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
        // Gives the screen rectangle that a bitmap covers under a matrix.
        RectF r = new RectF(0, 0, b.getWidth(), b.getHeight());
        m.mapRect(r);
        return r;
    }

    @Test
    public void photoFitsWidthOrHeightAndCoversTheFrameMask() throws Exception {
        open(intent(-2));
        RectF wide = mapped(a.imageMatrix, a.sourceBitmap);
        assertEquals(0, wide.left, .5f);
        // The 400 x 300 photo is expected to span the full screen width from x = 0.
        assertEquals(a.screenWidth, wide.right, .5f);
        open(intent(-2).putExtra("selectedImagePath", png("tall.png", 200, 800, 0)));
        RectF tall = mapped(a.imageMatrix, a.sourceBitmap);
        // A 200 x 800 photo is expected centred across the screen, narrower than half of it, and
        // ending above the screen's bottom.
        assertEquals(a.screenWidth / 2f, tall.centerX(), .5f);
        assertTrue(tall.width() < a.screenWidth / 2f && tall.bottom < a.screenHeight);
        open(intent(-3));
        RectF photo = mapped(a.imageMatrix, a.sourceBitmap);
        RectF mask = mapped(a.maskMatrix, a.maskBitmap);
        // With frame -3 the photo matches the mask's height and centre but is wider, so it covers
        // the whole mask.
        assertEquals(mask.height(), photo.height(), .5f);
        assertEquals(mask.centerX(), photo.centerX(), .5f);
        assertTrue(photo.width() > mask.width());
    }

    @Test
    public void cropRectangleStaysInsideThePhoto() throws Exception {
        open(intent(-2));
        click(R.id.button_pip_crop);
        View crop = a.findViewById(R.id.crop_fragment_container);
        CropView cv = cropView();
        // The first drag pulls the top left corner inward from (2, 2); the second pushes the
        // bottom right corner 500 px past the view, and the right and bottom edges stay at 400 and
        // 300.
        drag(cv, 2, 2, 50, 50);
        drag(cv, cv.getWidth() - 2, cv.getHeight() - 2, 500, 500);
        assertTrue(cv.getLeftPos() > 0 && cv.getTopPos() > 0);
        assertEquals(400, cv.getRightPos());
        assertEquals(300, cv.getBottomPos());
        crop.findViewById(R.id.button2).performClick();
        drag(cv, cv.getWidth() / 2f, cv.getHeight() / 2f, 900, -900);
        crop.findViewById(R.id.button_apply_action).performClick();
        idle();
        // After the button2 mode and a far drag up and to the right, the applied crop is 300 wide
        // with red in the top left and green in the top right.
        assertEquals(300, a.sourceBitmap.getWidth());
        assertEquals(RED, a.sourceBitmap.getPixel(5, 5));
        assertEquals(GREEN, a.sourceBitmap.getPixel(295, 5));
        // Bounds past the source are clamped: on the 300 x 300 result, (100, 50, 999, 999) gives
        // 300 - 100 = 200 by 300 - 50 = 250.
        a.editorView.cropBitmap(100, 50, 999, 999);
        assertEquals(200, a.sourceBitmap.getWidth());
        assertEquals(250, a.sourceBitmap.getHeight());
        // Rectangles of zero width, or with right below left, leave the width at 200.
        a.editorView.cropBitmap(50, 50, 50, 80);
        a.editorView.cropBitmap(60, 90, 10, 20);
        assertEquals(200, a.sourceBitmap.getWidth());
    }

    @Test
    public void blurLevelIsAQuarterOfTheBarUpTo25() throws Exception {
        open(intent(-2));
        click(R.id.button_pip_blur);
        View blur = a.findViewById(R.id.blur_fragment_container);
        SeekBar bar = blur.findViewById(R.id.pip_blur_seek_bar);
        TextView level = blur.findViewById(R.id.pip_blur_text_view);
        int[] progress = {100, 7, 3};
        // The level is the progress divided by four with the remainder dropped: 100 gives 25, 7
        // gives 1 and 3 gives 0.
        String[] seen = {"25", "1", "0"};
        for (int i = 0; i < 3; i++) {
            release(bar, progress[i]);
            assertEquals(seen[i], level.getText().toString());
        }
        blur.findViewById(R.id.button_apply_action).performClick();
        // Applying at level 0 shows the no-change toast.
        assertEquals(app.getString(R.string.message_not_change_blur), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savesPngKeepingTheAlphaAtTheSaveSize() throws Exception {
        open(intent(-2));
        ((SeekBar) a.findViewById(R.id.skb_pip_foreground)).setProgress(100);
        String path = save();
        assertTrue(path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(DisplayUtils.getSaveSize(a, 1280), saved.getWidth());
        // The height follows the 4:3 photo, within one pixel of three quarters of the width.
        assertEquals(saved.getWidth() * 3 / 4, saved.getHeight(), 1);
        // The saved PNG keeps the photo's alpha, expected near 100 out of 255 at (5, 5).
        assertEquals(100, saved.getPixel(5, 5) >>> 24, 2);
    }

    @Test
    public void eachToolHighlightsItsButtonAndShowsItsPanel() throws Exception {
        open(intent(-2));
        int[] tools = {R.id.button_frame_overlay, R.id.button_pip, R.id.button_pip_layout, R.id.button_pip_sticker,
                R.id.button_pip_blender};
        for (int i = 0; i < tools.length; i++) {
            click(tools[i]);
            assertEquals(i, child());
            for (int j = 0; j < tools.length; j++) {
                // Only the active tool's button text has the white_fa colour.
                int colour = ((Button) a.findViewById(tools[j])).getCurrentTextColor();
                assertEquals(i == j, colour == a.getColor(R.color.white_fa));
            }
        }
    }

    @Test
    public void adjustTextureResetAndFitScaleRender() throws Exception {
        open(intent(-2));
        click(R.id.button_pip_adj);
        waitFor(() -> preview() != a.sourceBitmap);
        click(R.id.button_texture);
        tap(R.id.texture_RecyclerView, 1);
        // Texture item 1 is expected to change the preview's corner pixel (5, 5); after OK, reset
        // brings it back to red.
        waitFor(() -> preview().getPixel(5, 5) != RED);
        click(R.id.button_lib_ok);
        click(R.id.button_filter_reset);
        waitFor(() -> preview().getPixel(5, 5) == RED);
        click(R.id.button_light);
        Button style = a.findViewById(R.id.btn_filter_change_style);
        assertEquals("Scale", style.getText().toString());
        // (30, 250) lies in the blue quadrant of a 400 x 300 preview; in Scale mode the light
        // effect is expected to change it, and in Fit mode to leave it blue.
        waitFor(() -> preview().getPixel(30, 250) != BLUE);
        click(R.id.btn_filter_change_style);
        assertEquals("Fit", style.getText().toString());
        waitFor(() -> preview().getPixel(30, 250) == BLUE);
        click(R.id.button_lib_cancel);
        // The library's cancel puts the preview back to the plain red photo.
        waitFor(() -> preview().getPixel(180, 135) == RED);
    }
}
