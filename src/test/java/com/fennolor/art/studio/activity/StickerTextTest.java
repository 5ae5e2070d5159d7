/*
 * Robolectric tests for the editor's sticker and text overlays. Each test opens the activity with
 * an intent, drives it through the inherited click, tap and drag helpers, and checks view state,
 * drawn or saved pixels, and mapped coordinates. Overlays are looked up as children of the sticker
 * container, where insertion order gives the index. Positions are compared in screen space by
 * mapping a bitmap point through the sticker data's offset and matrix, so the checks hold whatever
 * scale or rotation the editor applied.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import com.fennolor.art.studio.TestApp;
import com.fennolor.art.studio.community.utils.PremiumChecker;
import com.fennolor.art.studio.model.ShopData;
import com.fennolor.art.studio.sticker.EraserView;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.sticker.StickerView;
import com.fennolor.art.studio.text.DecorateView;
import com.fennolor.art.studio.text.TextStickerView;
import com.fennolor.art.studio.util.PackRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import cas.winter.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class StickerTextTest extends EditorTestBase {
    /**
     * Expected colour of any unerased pixel of the grid's fourth sticker. getPixel results are
     * compared with it exactly, so its alpha byte is fully opaque.
     */
    static final int AMBER = 0xFFFFC107;

    /**
     * Container whose children are the added overlays, in insertion order.
     */
    ViewGroup box() {
        return (ViewGroup) a.findViewById(R.id.sticker_view_container);
    }

    /**
     * The cast is unchecked. An index past the end gives null, and a child of another type throws
     * ClassCastException.
     */
    DecorateView item(int i) {
        return (DecorateView) box().getChildAt(i);
    }

    /** Opens the editor and adds the built-in square amber sticker, panel closed again. */
    StickerView addSticker(Intent i) {
        open(i);
        click(R.id.button_pip_sticker);
        tap(R.id.frame_shop_grid, 3);
        click(R.id.button_pip_sticker);
        // The new sticker is taken as the last child, so this also works if the intent had already
        // placed overlays.
        return (StickerView) item(box().getChildCount() - 1);
    }

    /** The screen point of the sticker bitmap's point (x, y). */
    static float[] spot(StickerView s, float x, float y) {
        // The offsets are added before the matrix is applied, so (0, 0) is the bitmap's top-left
        // corner. The tests use (64, 64) as its centre and (128, 128) as its far corner. mapPoints
        // overwrites p in place.
        float[] p = {s.getStickerData().xOffset + x, s.getStickerData().yOffset + y};
        s.getStickerData().getMatrix().mapPoints(p);
        return p;
    }

    void tapAt(float[] p) {
        // A drag of zero length from p serves as a tap.
        drag(null, p[0], p[1], 0, 0);
    }

    void addText(String text) {
        click(R.id.button_pip_text);
        ((EditText) a.findViewById(R.id.frame_text_input)).setText(text);
        click(R.id.frame_text_done);
    }

    /** A screen point on the text's box. */
    static float[] textSpot(TextStickerView t) {
        // This point is 5 pixels in from the left and half the text size down, in the text's own
        // coordinates, before the text matrix maps it to the screen.
        float[] p = {5, t.getTextData().paint.getTextSize() / 2};
        t.getTextData().getMatrix().mapPoints(p);
        return p;
    }

    @Test
    public void stickerPanelAddsStickersOfEachPackAndOpensTheShop() throws Exception {
        png("packs/sp/1.png", 64, 64, 0);
        // Pack sp is prepared and marked downloaded. The tab count of 2 asserted below comes from
        // the built-in tab plus this pack.
        PackRepository.markDownloaded(app, "sp", false);
        // The flag is cleared so that opening the panel shows the tutorial. Idling for one second
        // lets delayed work run, after which the flag is set and the content frame holds two
        // children.
        PremiumChecker.setStickerTutorialShown(app, false);
        open(intent(-2));
        click(R.id.button_pip_sticker);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(PremiumChecker.isStickerTutorialShown(app));
        assertEquals(2, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
        tap(R.id.frame_shop_grid, 3);
        StickerView s = (StickerView) item(0);
        assertEquals(R.drawable.frame_sticker_4, s.resId);
        assertTrue(s.isViewSelected());
        Bitmap b = Bitmap.createBitmap(box().getWidth(), box().getHeight(), Bitmap.Config.ARGB_8888);
        // The container is drawn into a bitmap and sampled at the sticker's centre. This proves
        // the sticker is rendered, not just present as a view.
        box().draw(new Canvas(b));
        float[] c = spot(s, 64, 64);
        assertEquals(AMBER, b.getPixel((int) c[0], (int) c[1]));
        ViewGroup tabs = a.findViewById(R.id.frame_shop_tabs);
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        tap(R.id.frame_shop_grid, 0);
        StickerView s2 = (StickerView) item(1);
        // A newly added sticker becomes selected and deselects the previous one.
        assertTrue(s2.path.endsWith("sp/1.png") && s2.isViewSelected() && !s.isViewSelected());
        ShopData was = PackRepository.packs;
        // With packs swapped for an empty ShopData, the shop button starts the shop activity. The
        // real list is restored at once so that the steps after it see the real packs.
        PackRepository.packs = new ShopData(new ArrayList<>(), new ArrayList<>());
        click(R.id.rlt_fragment_sticker_shop);
        PackRepository.packs = was;
        ShadowActivity.IntentForResult shop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2311, shop.requestCode);
        assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        png("packs/sq/1.png", 32, 32, 0);
        PackRepository.markDownloaded(app, "sq", false);
        // The result carries the download flag and the pack name. The tab count checked right
        // after it goes from 2 to 3.
        shadowOf(a).receiveResult(shop.intent, Activity.RESULT_OK,
                new Intent().putExtra("is_download_completed", true).putExtra("is_use_sticker", "sq"));
        assertEquals(3, tabs.getChildCount());
        tap(R.id.frame_shop_grid, 0);
        assertTrue(((StickerView) item(2)).path.endsWith("sq/1.png"));
        TestApp.screenshot(a, "sticker_panel");
    }

    @Test
    public void stickersMoveScaleTurnGoAwayAndFollowThePhoto() throws Exception {
        StickerView s = addSticker(intent(-3));
        float[] c = spot(s, 64, 64);
        // Dragging the sticker's body moves its centre by exactly the drag, within half a pixel.
        drag(null, c[0], c[1], 30, 20);
        float[] moved = spot(s, 64, 64);
        assertEquals(c[0] + 30, moved[0], .5f);
        assertEquals(c[1] + 20, moved[1], .5f);
        RectF mask = new RectF(a.editorView.cropRect);
        // This drag starts 5 px inside the crop rect's corner, away from the sticker. The sticker
        // must still move by the same 15, 10, so it follows the photo.
        drag(null, mask.left + 5, mask.top + 5, 15, 10);
        assertEquals(moved[0] + 15, spot(s, 64, 64)[0], .5f);
        assertEquals(moved[1] + 10, spot(s, 64, 64)[1], .5f);
        float[] corner = spot(s, 128, 128);
        c = spot(s, 64, 64);
        float dx = corner[0] - c[0], dy = corner[1] - c[1];
        // mapRadius(1) gives the matrix's scale before the handle drag, for comparison with the
        // length of the mapped unit vector afterwards.
        float size = s.getStickerData().getMatrix().mapRadius(1);
        // The corner handle moves to c + 2·(−dy, dx), which is the centre-to-corner vector turned
        // 90° and doubled. For example, with dx = dy = 64 it ends at c + (−128, 128), so the
        // sticker should turn 90° and double its scale.
        drag(null, corner[0], corner[1], c[0] - 2 * dy - corner[0], c[1] + 2 * dx - corner[1]);
        float[] v = {1, 0};
        // The angle of the mapped unit x vector gives the new rotation, and its length gives the
        // new scale.
        s.getStickerData().getMatrix().mapVectors(v);
        assertEquals(90, Math.toDegrees(Math.atan2(v[1], v[0])), 1);
        assertEquals(2 * size, Math.hypot(v[0], v[1]), .05f);
        TestApp.screenshot(a, "sticker_moved");
        float[] remove = spot(s, 0, 0);
        // A tap at the bitmap's (0, 0) corner is expected to remove the sticker, leaving the
        // container empty.
        tapAt(remove);
        assertEquals(0, box().getChildCount());
    }

    @Test
    public void editModeSetsOpacityAndErasesWithUndoRedo() throws Exception {
        StickerView s = addSticker(intent(-2));
        // A new sticker is already selected, so one tap on it opens the edit panel.
        tapAt(spot(s, 64, 64));
        assertTrue(a.findViewById(R.id.fl_sticker_edit).isShown());
        click(R.id.btn_sticker_transparent);
        SeekBar opacity = a.findViewById(R.id.seekbar_sticker_opacity);
        assertEquals(255, opacity.getProgress());
        // The slider starts at 255, and its progress is written straight into the sticker's bitmap
        // alpha.
        opacity.setProgress(100);
        assertEquals(100, s.getBitmapAlpha());
        click(R.id.btn_transparent_sticker_done);
        click(R.id.btn_sticker_eraser);
        EraserView e = (EraserView) ((ViewGroup) a.findViewById(R.id.fl_eraser_sticker)).getChildAt(0);
        View undo = a.findViewById(R.id.btn_eraser_undo);
        View redo = a.findViewById(R.id.btn_eraser_redo);
        // While the eraser is open the sticker's own alpha reads 0, and both history buttons start
        // disabled.
        assertEquals(0, s.getBitmapAlpha());
        assertFalse(undo.isEnabled() || redo.isEnabled());
        int[] buttons = {R.id.btn_sticker_eraser_size, R.id.btn_sticker_eraser_hardness};
        for (int i = 0; i < 2; i++) {
            click(buttons[i]);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ((SeekBar) ((ViewGroup) shadowOf(d).getView()).getChildAt(1)).setProgress(39 - 37 * i);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Size progress 39 gives stroke width 40, and hardness progress 2 gives blur radius 2.
        assertEquals(40, e.getStrokeWidth(), 0);
        assertEquals(2, e.getBlurRadius(), 0);
        float[] c = spot(s, 64, 64);
        drag(null, c[0] - 20, c[1], 40, 0);
        assertTrue(undo.isEnabled() && !redo.isEnabled());
        // A stroke through the centre clears pixel (64, 64). Shifting right by 24 with >>> keeps
        // only the alpha byte.
        assertEquals(0, e.getSourceBitmap().getPixel(64, 64) >>> 24);
        click(R.id.btn_eraser_undo);
        assertTrue(!undo.isEnabled() && redo.isEnabled());
        // Undo restores the opaque amber pixel and enables redo.
        assertEquals(AMBER, e.getSourceBitmap().getPixel(64, 64));
        click(R.id.btn_eraser_redo);
        assertTrue(undo.isEnabled() && !redo.isEnabled());
        click(R.id.btn_eraser_sticker_done);
        // Done copies the erased bitmap into the sticker and restores the opacity set earlier.
        assertEquals(0, s.stickerBitmap.getPixel(64, 64) >>> 24);
        assertEquals(100, s.getBitmapAlpha());
        click(R.id.btn_sticker_eraser);
        float[] top = spot(s, 64, 10);
        drag(null, top[0] - 20, top[1], 40, 0);
        // Back discards the stroke made since the eraser reopened. The pixel at (64, 10) stays
        // amber and the opacity is kept.
        a.onBackPressed();
        assertEquals(AMBER, s.stickerBitmap.getPixel(64, 10));
        assertEquals(100, s.getBitmapAlpha());
        // A second back closes the edit panel.
        a.onBackPressed();
        assertFalse(a.findViewById(R.id.fl_sticker_edit).isShown());
    }

    @Test
    public void textIsAddedMovedDeselectedAndBackClosesEditorThenSelection() throws Exception {
        open(intent(-2));
        click(R.id.button_pip_text);
        assertTrue(a.findViewById(R.id.frame_text_input).isShown());
        ((EditText) a.findViewById(R.id.frame_text_input)).setText("Hi");
        click(R.id.frame_text_done);
        // Done removes the input view, so findViewById returns null.
        assertNull(a.findViewById(R.id.frame_text_input));
        TextStickerView t = (TextStickerView) item(0);
        assertEquals("Hi", t.getTextData().text);
        float[] p = textSpot(t);
        float[] m = new float[9];
        t.getTextData().getMatrix().getValues(m);
        drag(null, p[0], p[1], 20, 10);
        float[] n = new float[9];
        t.getTextData().getMatrix().getValues(n);
        // Index 2 of the nine matrix values is the x translation, which the drag moves by 20.
        assertEquals(m[2] + 20, n[2], .5f);
        assertTrue(t.isViewSelected());
        click(R.id.button_pip_text);
        // With the text input open, back only closes the input and leaves the text selected.
        a.onBackPressed();
        assertNull(a.findViewById(R.id.frame_text_input));
        assertTrue(t.isViewSelected());
        // A second back deselects the text without showing a dialog.
        a.onBackPressed();
        assertFalse(t.isViewSelected());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        TestApp.screenshot(a, "text_added");
    }

    @Test
    public void memeModePlacesTopAndBottomTextsUnlessAPackWasGiven() throws Exception {
        open(intent(-2).putExtra("meme", true));
        assertEquals(View.GONE, a.findViewById(R.id.button_pip).getVisibility());
        TextStickerView top = (TextStickerView) item(0);
        TextStickerView bottom = (TextStickerView) item(1);
        assertEquals("TOP TEXT", top.getTextData().text);
        assertEquals("BOTTOM TEXT", bottom.getTextData().text);
        assertNotNull(top.getTextData().paint.getTypeface());
        // The photo's screen bounds come from mapping the source bitmap's rect through
        // imageMatrix. The top text must sit in the upper half and the bottom text in the lower
        // half.
        RectF photo = new RectF(0, 0, a.sourceBitmap.getWidth(), a.sourceBitmap.getHeight());
        a.imageMatrix.mapRect(photo);
        float y1 = textSpot(top)[1];
        float y2 = textSpot(bottom)[1];
        assertTrue(photo.top < y1 && y1 < photo.centerY() && photo.centerY() < y2 && y2 < photo.bottom);
        TestApp.screenshot(a, "meme");
        // When a pack is given through selectedSticker, meme mode adds no texts.
        open(intent(-2).putExtra("meme", true).putExtra("selectedSticker", "sp"));
        assertEquals(0, box().getChildCount());
    }

    @Test
    public void savedImageHoldsStickersWithTheirAlphaAndTexts() throws Exception {
        StickerView s = addSticker(intent(-2));
        float[] c = spot(s, 64, 64);
        float[] q = on(.25f, .25f);
        drag(null, c[0], c[1], q[0] - c[0], q[1] - c[1]);
        // Tapping the moved sticker opens its edit panel. After opacity is set to 128, the two
        // backs close the slider and the panel.
        tapAt(q);
        click(R.id.btn_sticker_transparent);
        ((SeekBar) a.findViewById(R.id.seekbar_sticker_opacity)).setProgress(128);
        a.onBackPressed();
        a.onBackPressed();
        addText("WWW");
        Matrix text = ((TextStickerView) item(1)).getTextData().getMatrix();
        RectF photo = new RectF(0, 0, a.sourceBitmap.getWidth(), a.sourceBitmap.getHeight());
        a.imageMatrix.mapRect(photo);
        Bitmap saved = BitmapFactory.decodeFile(save());
        // k scales screen distances on the photo to saved-image pixels, so a screen point p lands
        // at (p − photo.left)·k in the file.
        float k = saved.getWidth() / photo.width();
        assertClose(0xFFFF6104, saved.getPixel((int) ((q[0] - photo.left) * k), (int) ((q[1] - photo.top) * k)));
        // A 60-by-60 box in the text's own coordinates is mapped to the screen and then into saved
        // pixels.
        RectF box = new RectF(0, 0, 60, 60);
        text.mapRect(box);
        int white = 0;
        for (int x = (int) ((box.left - photo.left) * k); x < (box.right - photo.left) * k; x++) {
            for (int y = (int) ((box.top - photo.top) * k); y < (box.bottom - photo.top) * k; y++) {
                // The mask keeps the top nibble of each RGB channel. A pixel counts as white only
                // if all three channels are 0xF0 or more.
                white += (saved.getPixel(x, y) & 0xF0F0F0) == 0xF0F0F0 ? 1 : 0;
            }
        }
        // More than 20 such pixels show the text was drawn into the saved file.
        assertTrue(white > 20);
    }

    @Test
    public void textsAndStickersComeBackAfterRecreateAndStayEditable() throws Exception {
        StickerView s = addSticker(intent(-2));
        tapAt(spot(s, 64, 64));
        click(R.id.btn_sticker_eraser);
        float[] c = spot(s, 64, 64);
        drag(null, c[0] - 20, c[1], 40, 0);
        click(R.id.btn_eraser_sticker_done);
        click(R.id.btn_sticker_transparent);
        ((SeekBar) a.findViewById(R.id.seekbar_sticker_opacity)).setProgress(90);
        a.onBackPressed();
        a.onBackPressed();
        addText("Hi");
        float[] m = new float[9];
        s.getStickerData().getMatrix().getValues(m);
        // Checks that the activity is declared portrait before it is recreated.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                a.getPackageManager().getActivityInfo(a.getComponentName(), 0).screenOrientation);
        controller.recreate();
        // The controller now holds a new activity, so a must be refreshed before any lookup.
        // Idling lets the restored overlays be added.
        a = controller.get();
        idle();
        assertEquals(2, box().getChildCount());
        StickerView back = (StickerView) item(0);
        float[] n = new float[9];
        back.getStickerData().getMatrix().getValues(n);
        // All nine matrix values must survive recreation within 0.01.
        for (int i = 0; i < 9; i++) {
            assertEquals(m[i], n[i], .01f);
        }
        assertEquals(90, back.getBitmapAlpha());
        // Both the erased centre and an untouched pixel near the top come back.
        assertEquals(0, back.stickerBitmap.getPixel(64, 64) >>> 24);
        assertEquals(AMBER, back.stickerBitmap.getPixel(64, 5));
        assertEquals("Hi", ((TextStickerView) item(1)).getTextData().text);
        // Two taps at an unerased point open the edit panel, which shows the restored sticker
        // still takes touches.
        tapAt(spot(back, 64, 5));
        tapAt(spot(back, 64, 5));
        assertTrue(a.findViewById(R.id.fl_sticker_edit).isShown());
    }

    @Test
    public void stickersKeepTheirPlaceOnThePhotoThroughTools() throws Exception {
        StickerView s = addSticker(intent(-2));
        Matrix inverse = new Matrix();
        // The inverse maps the sticker's centre back into photo coordinates.
        a.imageMatrix.invert(inverse);
        float[] on = spot(s, 64, 64);
        inverse.mapPoints(on);
        click(R.id.button_pip_layout);
        int[] tools = {R.id.button_straighten_rotate_right, R.id.button_straighten_flip_horizontal,
                R.id.button_straighten_flip_vertical, R.id.nocrop_center};
        for (int tool : tools) {
            click(tool);
            // The inverse is recomputed because each tool changes imageMatrix. The point must land
            // within half a pixel, so stickers rotate, flip and recentre with the photo.
            a.imageMatrix.invert(inverse);
            float[] now = spot(s, 64, 64);
            inverse.mapPoints(now);
            assertEquals(on[0], now[0], .5f);
            assertEquals(on[1], now[1], .5f);
        }
    }

    @Test
    public void eraserHistoryDropsRedoOnANewStroke() throws Exception {
        StickerView s = addSticker(intent(-2));
        tapAt(spot(s, 64, 64));
        click(R.id.btn_sticker_eraser);
        View undo = a.findViewById(R.id.btn_eraser_undo);
        View redo = a.findViewById(R.id.btn_eraser_redo);
        // Three strokes are made at bitmap rows 20, 60 and 100, each starting at x = 10 and
        // running 30 screen pixels.
        for (int y : new int[]{20, 60, 100}) {
            float[] p = spot(s, 10, y);
            drag(null, p[0], p[1], 30, 0);
        }
        click(R.id.btn_eraser_undo);
        float[] p = spot(s, 90, 64);
        // Undoing the third stroke and then drawing a new one must clear redo.
        drag(null, p[0], p[1], 20, 0);
        assertFalse(redo.isEnabled());
        EraserView e = (EraserView) ((ViewGroup) a.findViewById(R.id.fl_eraser_sticker)).getChildAt(0);
        // Pixel (20, 100) lies on the undone stroke, so it stays amber.
        assertEquals(AMBER, e.getSourceBitmap().getPixel(20, 100));
        // The undo history then holds exactly three strokes: the first two and the new one.
        for (int i = 0; i < 3; i++) {
            assertTrue(undo.isEnabled());
            click(R.id.btn_eraser_undo);
        }
        assertFalse(undo.isEnabled());
        // After every stroke is undone, the first stroke's pixel is amber again.
        assertEquals(AMBER, e.getSourceBitmap().getPixel(20, 20));
    }

    @Test
    public void aStickerThatCannotBeDecodedIsReportedAndNotAdded() throws Exception {
        open(intent(-2));
        // A path to a file that does not exist cannot be decoded, so the editor shows the error
        // toast and adds nothing.
        a.onStickerSelected(new StickerItem("/missing.png"), 0);
        assertEquals(app.getString(R.string.sticker_loading_error_message), ShadowToast.getTextOfLatestToast());
        assertEquals(0, box().getChildCount());
    }
}
