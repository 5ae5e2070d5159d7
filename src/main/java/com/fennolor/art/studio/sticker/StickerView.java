/*
 * Draws a picture sticker through DecorateView, which applies the data's matrix and handles touch,
 * while the bitmap sits at the data's offsets. Opacity is the alpha of the single paint that draws
 * the bitmap. Edit mode is a flag: a tap on the selected sticker turns it on and deselection turns
 * it off, and each change is reported to the edit mode listener.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import com.fennolor.art.studio.text.DecorateData;
import com.fennolor.art.studio.text.DecorateView;

/** A picture sticker; a tap on it while selected enters its edit mode (opacity, eraser). */
public class StickerView extends DecorateView {
    public interface EditModeListener {
        void onEnterEditMode(StickerView view);

        void onExitEditMode(StickerView view);
    }

    public Bitmap stickerBitmap;
    /**
     * This one paint draws the bitmap, so its alpha is the sticker's opacity; TextEditor saves and
     * restores it through getBitmapAlpha and setBitmapAlpha.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    public final int resId;
    public final String path;
    /** The decoded picture, to tell whether stickerBitmap was erased since. */
    public final Bitmap original;
    private final StickerData data;
    private EditModeListener editModeListener;
    private boolean editing;

    /** A null data places the sticker in the middle of the screen, a third of its width wide. */
    public StickerView(Context context, Bitmap bitmap, StickerData data, Bitmap removeIcon, Bitmap scaleIcon, int resId, String path) {
        super(context, removeIcon, scaleIcon);
        // stickerBitmap and original start as the same object, and TextEditor compares them by
        // reference. So only a new bitmap object in stickerBitmap counts as an erased picture that
        // gets saved to a cache file.
        stickerBitmap = bitmap;
        original = bitmap;
        this.resId = resId;
        this.path = path;
        if (data == null) {
            data = new StickerData();
            // Offsets of minus half the size put the bitmap's centre on the matrix origin, so the
            // later translate to the screen centre centres the sticker.
            data.xOffset = -bitmap.getWidth() / 2f;
            data.yOffset = -bitmap.getHeight() / 2f;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Example: a 1080-pixel-wide screen and a 600 by 300 bitmap give s = 360 / 600 = 0.6,
            // so the longer side shows 360 pixels wide.
            float s = dm.widthPixels / 3f / Math.max(bitmap.getWidth(), bitmap.getHeight());
            data.getMatrix().postScale(s, s);
            data.getMatrix().postTranslate(dm.widthPixels / 2f, dm.heightPixels / 2f);
        }
        this.data = data;
    }

    public StickerData getStickerData() {
        return data;
    }

    @Override
    public DecorateData getData() {
        return data;
    }

    @Override
    protected RectF getContentBounds() {
        // The bounds follow the current bitmap's size, so a replacement bitmap of another size
        // changes the hit area, the border and the icon positions.
        return new RectF(data.xOffset, data.yOffset, data.xOffset + stickerBitmap.getWidth(), data.yOffset + stickerBitmap.getHeight());
    }

    @Override
    protected void drawContent(Canvas canvas) {
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            canvas.drawBitmap(stickerBitmap, data.xOffset, data.yOffset, paint);
        }
    }

    public void setBitmapAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return paint.getAlpha();
    }

    public void setStickerViewEditModeListener(EditModeListener listener) {
        editModeListener = listener;
    }

    @Override
    protected void onEditRequested() {
        // The editing flag keeps repeated taps from entering edit mode twice. Without a listener,
        // edit mode is never entered.
        if (editModeListener != null && !editing) {
            editing = true;
            editModeListener.onEnterEditMode(this);
        }
    }

    /** Deselecting a sticker also ends its edit mode. */
    @Override
    public void setViewSelected(boolean selected) {
        super.setViewSelected(selected);
        // Only deselecting a sticker that is being edited ends edit mode. Selecting it again does
        // not re-enter edit mode until another tap.
        if (!selected && editing) {
            editing = false;
            editModeListener.onExitEditMode(this);
        }
    }
}
