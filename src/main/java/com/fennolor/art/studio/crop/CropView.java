/*
 * Keeps a crop rectangle in picture pixels and maps it to the screen with one scale factor, the
 * view's width over the picture's. onMeasure sizes the view to fit the picture, and onDraw draws
 * the picture and shading in picture pixels. onTouchEvent turns touches into picture pixels before
 * moving the rectangle or handing a corner to resize. setMode resets the rectangle for a ratio,
 * and the get*Pos methods return it rounded and clamped for cropping.
 */
package com.fennolor.art.studio.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picture fitted in the space it gets, with a crop rectangle to move (drag inside) and
 * resize (drag a corner). Mode 0 is free; modes 1..10 keep a ratio: 1:1, 4:3, 3:4, 16:9, 9:16,
 * 3:2, 2:3, 5:4, 4:5, 2:1. The rectangle is kept in picture pixels.
 */
public class CropView extends View {
    /**
     * Width over height for each mode; the zero pair of mode 0 means no ratio.
     */
    static final float[][] RATIOS = {{0, 0}, {1, 1}, {4, 3}, {3, 4}, {16, 9}, {9, 16}, {3, 2}, {2, 3}, {5, 4}, {4, 5}, {2, 1}};
    private final Bitmap bitmap;
    private final int screenWidth;
    private final int screenHeight;
    private final RectF crop = new RectF();
    private final Paint dim = new Paint();
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shade = new Path();
    private float ratio;
    /** -1 none, 0..3 the corner dragged (tl, tr, br, bl), 4 moving. */
    private int drag = -1;
    private float lastX, lastY;

    /** Works from bitmap, or decodes path (sampled by inSampleSize) when bitmap is null. */
    public CropView(Context context, String path, int screenWidth, int screenHeight, Bitmap bitmap, int inSampleSize) {
        super(context);
        if (bitmap == null) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = inSampleSize;
            bitmap = BitmapFactory.decodeFile(path, o);
        }
        this.bitmap = bitmap;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        dim.setColor(0x99000000);
        line.setColor(Color.WHITE);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setMode(0);
    }

    /** The largest centred rectangle of the mode's ratio (the whole picture when free). */
    public void setMode(int mode) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        ratio = RATIOS[mode][1] == 0 ? 0 : RATIOS[mode][0] / RATIOS[mode][1];
        float cw = w;
        float ch = h;
        // Example on a 4000×3000 picture: mode 1 gives cw 3000, ch 3000 and crop (500, 0, 3500,
        // 3000); mode 4 gives cw 4000, ch 2250 and crop (0, 375, 4000, 2625).
        if (ratio > 0) {
            cw = Math.min(w, h * ratio);
            ch = cw / ratio;
        }
        crop.set((w - cw) / 2f, (h - ch) / 2f, (w + cw) / 2f, (h + ch) / 2f);
        invalidate();
    }

    /**
     * Rounding could put an edge a fraction outside the picture, so each getter clamps to the
     * picture's bounds.
     */
    public int getLeftPos() {
        return Math.max(0, Math.round(crop.left));
    }

    public int getTopPos() {
        return Math.max(0, Math.round(crop.top));
    }

    public int getRightPos() {
        return Math.min(bitmap.getWidth(), Math.round(crop.right));
    }

    public int getBottomPos() {
        return Math.min(bitmap.getHeight(), Math.round(crop.bottom));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // When the parent sets no limit, the screen size is the bound.
        int w = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? screenWidth : MeasureSpec.getSize(widthSpec);
        int h = MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED ? screenHeight : MeasureSpec.getSize(heightSpec);
        // The smaller factor fits the whole picture; e.g. 1080×1500 for a 4000×3000 picture gives
        // 0.27 and a 1080×810 view.
        float s = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        setMeasuredDimension(Math.max(1, (int) (bitmap.getWidth() * s)), Math.max(1, (int) (bitmap.getHeight() * s)));
    }

    private float scale() {
        // Width alone is enough because onMeasure keeps the picture's aspect.
        return (float) getWidth() / bitmap.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float s = scale();
        canvas.save();
        canvas.scale(s, s);
        canvas.drawBitmap(bitmap, 0, 0, null);
        shade.reset();
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), Path.Direction.CW);
        shade.addRect(crop, Path.Direction.CW);
        canvas.drawPath(shade, dim);
        canvas.restore();
        // The border is drawn after restore, in view pixels, so its 2dp stroke is not scaled with
        // the picture.
        canvas.drawRect(crop.left * s, crop.top * s, crop.right * s, crop.bottom * s, line);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float s = scale();
        float x = ev.getX() / s;
        float y = ev.getY() / s;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 24dp of finger reach, converted to picture pixels.
                float reach = 24 * getResources().getDisplayMetrics().density / s;
                float[] cx = {crop.left, crop.right, crop.right, crop.left};
                float[] cy = {crop.top, crop.top, crop.bottom, crop.bottom};
                drag = crop.contains(x, y) ? 4 : -1;
                // Corners are tested after the inside test, so a corner within reach wins, even
                // just outside the rectangle. When several corners are in reach, the last in tl,
                // tr, br, bl order wins.
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - cx[i], y - cy[i]) <= reach) {
                        drag = i;
                    }
                }
                lastX = x;
                lastY = y;
                // Returning false for a touch away from the rectangle means the rest of that
                // gesture is not reported to this view.
                return drag >= 0;
            case MotionEvent.ACTION_MOVE:
                if (drag == 4) {
                    // The step is clamped so the rectangle stops at the picture's edges.
                    float dx = Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, x - lastX));
                    float dy = Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, y - lastY));
                    crop.offset(dx, dy);
                } else if (drag >= 0) {
                    resize(drag, x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end the drag.
                drag = -1;
                return true;
        }
    }

    /** Moves one corner to (x, y) within the picture, the opposite corner fixed, keeping the ratio. */
    void resize(int corner, float x, float y) {
        // The smallest side allowed is a tenth of the picture's shorter side, at least 8 pixels;
        // for 4000×3000 that is 300.
        float min = Math.max(8, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f);
        boolean left = corner == 0 || corner == 3;
        boolean top = corner == 0 || corner == 1;
        float fx = left ? crop.right : crop.left;
        float fy = top ? crop.bottom : crop.top;
        float maxW = left ? fx : bitmap.getWidth() - fx;
        float maxH = top ? fy : bitmap.getHeight() - fy;
        // The distance is absolute, so dragging past the fixed corner does not flip the rectangle;
        // it grows on its original side.
        float w = Math.max(min, Math.min(maxW, Math.abs(x - fx)));
        float h = Math.max(min, Math.min(maxH, Math.abs(y - fy)));
        if (ratio > 0) {
            // Example with ratio 1, the fixed corner at (1000, 1000) and a drag to (3900, 2800) on
            // 4000×3000: the room is 3000×2000, so w is 2900 and h is 1800, then w drops to 2000
            // and h becomes 2000.
            w = Math.min(w, maxH * ratio);
            h = w / ratio;
        }
        crop.set(left ? fx - w : fx, top ? fy - h : fy, left ? fx : fx + w, top ? fy : fy + h);
    }
}
