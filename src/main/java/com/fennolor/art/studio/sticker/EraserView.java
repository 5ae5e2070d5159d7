/*
 * Leaves the sticker's bitmap untouched and erases a mutable copy, drawn with the sticker's matrix
 * and alpha. Each touch is mapped through the inverse matrix into bitmap pixels. Every change
 * rebuilds the copy from the original plus the kept strokes, so undo and redo only move strokes
 * between two lists. The UndoRedoListener is called without a null check, so it must be set before
 * a stroke ends or undo or redo runs.
 */
package com.fennolor.art.studio.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Erases a copy of a sticker's bitmap where the finger goes, drawn over the sticker with its
 * matrix. Strokes are kept so they can be undone and redone. Size and hardness (edge blur) are in
 * screen pixels.
 */
public class EraserView extends View {
    public interface UndoRedoListener {
        void onUndoAvailable();

        void onUndoEmpty();

        void onRedoAvailable();

        void onRedoEmpty();
    }

    /**
     * Width and blur are in bitmap pixels and fixed when the stroke starts, so later size changes
     * affect only new strokes.
     */
    private static class Stroke {
        final Path path = new Path();
        final float width;
        final float blur;

        Stroke(float width, float blur) {
            this.width = width;
            this.blur = blur;
        }
    }

    private final int alpha;
    private final Bitmap original;
    private final Bitmap result;
    private final Canvas canvas;
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final float scale;
    private final Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke current;
    private float strokeWidth;
    private float blurRadius;
    private UndoRedoListener listener;

    public EraserView(Context context, StickerView sticker) {
        super(context);
        alpha = sticker.getBitmapAlpha();
        original = sticker.stickerBitmap;
        // The copy is mutable ARGB_8888, so DST_OUT can make its pixels transparent while the
        // original stays the source for every redraw.
        result = original.copy(Bitmap.Config.ARGB_8888, true);
        result.setHasAlpha(true);
        canvas = new Canvas(result);
        StickerData data = sticker.getStickerData();
        matrix.set(data.getMatrix());
        // preTranslate applies the offset in bitmap space before the sticker's matrix, so bitmap
        // point (0,0) is drawn where the matrix maps (xOffset, yOffset).
        matrix.preTranslate(data.xOffset, data.yOffset);
        matrix.invert(inverse);
        // mapRadius(1) gives the matrix's average scale, and the floor keeps the divisions in
        // onTouchEvent finite. For example, on a sticker shown at twice its size, a 60-pixel brush
        // becomes a 30-pixel stroke in the bitmap.
        scale = Math.max(1e-3f, matrix.mapRadius(1f));
        drawPaint.setAlpha(alpha);
        float density = getResources().getDisplayMetrics().density;
        strokeWidth = 20 * density;
        blurRadius = 4 * density;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setUndoRedoStageChangeListener(UndoRedoListener listener) {
        this.listener = listener;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = Math.max(1, width);
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public void setBlurRadius(float radius) {
        blurRadius = Math.max(0, radius);
    }

    /** The erased copy. */
    public Bitmap getSourceBitmap() {
        return result;
    }

    /** The sticker's alpha when erasing began. */
    public int getBitmapAlpha() {
        return alpha;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // Undo takes the newest stroke; redo below restores the one undone most recently.
            undone.add(strokes.remove(strokes.size() - 1));
            render();
            listener.onRedoAvailable();
            if (strokes.isEmpty()) {
                listener.onUndoEmpty();
            }
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            render();
            listener.onUndoAvailable();
            if (undone.isEmpty()) {
                listener.onRedoEmpty();
            }
        }
    }

    /** Redraws the copy from the original with every kept stroke (and the one under way). */
    private void render() {
        // Clearing first matters: drawing the original over partly erased pixels would blend with
        // them instead of restoring them.
        result.eraseColor(Color.TRANSPARENT);
        canvas.drawBitmap(original, 0, 0, null);
        for (Stroke s : strokes) {
            erase(s);
        }
        if (current != null) {
            erase(current);
        }
        invalidate();
    }

    private void erase(Stroke s) {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeWidth(s.width);
        // DST_OUT lowers the copy's alpha wherever the stroke paints, adding no colour.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // The blur fades the stroke's edge; a blur of zero gives a hard edge.
        if (s.blur > 0) {
            p.setMaskFilter(new BlurMaskFilter(s.blur, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawPath(s.path, p);
    }

    @Override
    protected void onDraw(Canvas c) {
        c.drawBitmap(result, matrix, drawPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float[] p = {ev.getX(), ev.getY()};
        inverse.mapPoints(p);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(strokeWidth / scale, blurRadius / scale);
                current.path.moveTo(p[0], p[1]);
                // This tiny segment lets a tap with no movement still erase a dot.
                current.path.lineTo(p[0] + 0.1f, p[1]);
                render();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(p[0], p[1]);
                    render();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    strokes.add(current);
                    current = null;
                    // A new stroke drops the redo history.
                    undone.clear();
                    listener.onUndoAvailable();
                    listener.onRedoEmpty();
                }
                return true;
            default:
                // Consuming every event keeps the whole gesture coming to this view.
                return true;
        }
    }
}
