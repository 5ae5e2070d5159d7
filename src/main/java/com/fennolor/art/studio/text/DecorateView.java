/*
 * Draws a decoration through its data's matrix and, when it is selected, draws a border along the
 * mapped content box with an icon on two corners. On touch down it picks a mode: remove, scale and
 * turn, or drag. Each move changes the shared matrix, and on up the touch-up listener hears the
 * final placement. Subclasses supply the data, the content bounds and the drawing. The view fills
 * its parent, so hit tests against the mapped content, not the view's bounds, decide which touches
 * it takes.
 */
package com.fennolor.art.studio.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A sticker or text over the photo, covering its container. Touching it selects it and drags it;
 * when selected, the remove icon (top left corner) deletes it and the scale icon (bottom right
 * corner) scales and turns it about its centre. A tap on a selected one asks to edit it.
 */
public abstract class DecorateView extends View {
    public interface TouchUpListener {
        void onTouchUp(DecorateData data);
    }

    public interface SelectListener {
        void onSelected(DecorateView view);
    }

    private final Bitmap removeIcon;
    private final Bitmap scaleIcon;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] corners = new float[8];
    private final Path border = new Path();
    /**
     * Touch slop in pixels. It widens the icon hit radius and is the distance a finger must travel
     * before a touch stops counting as a tap.
     */
    private final float slop;
    private boolean selected;
    private TouchUpListener touchUpListener;
    private SelectListener selectListener;
    /** 0 idle, 1 drag, 2 scale and turn. */
    private int mode;
    /**
     * Whether the decoration was already selected before this touch; only such touches can become
     * a tap that asks for editing.
     */
    private boolean wasSelected;
    private boolean moved;
    private float downX, downY, lastX, lastY;

    public DecorateView(Context context, Bitmap removeIcon, Bitmap scaleIcon) {
        super(context);
        this.removeIcon = removeIcon;
        this.scaleIcon = scaleIcon;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public abstract DecorateData getData();

    /** The content's box in its own coordinates. */
    protected abstract RectF getContentBounds();

    protected abstract void drawContent(Canvas canvas);

    /** A tap on the decoration while it is selected. */
    protected void onEditRequested() {
    }

    public void setMatrix(TransformMatrix m) {
        // Copies the values into the data's matrix; the passed matrix is not kept.
        getData().matrix.set(m);
    }

    /** The listener also hears the current placement at once, so the decoration follows the photo from the start. */
    public void setOnDecorateViewTouchUp(TouchUpListener listener) {
        touchUpListener = listener;
        // The listener is called at once with the current data, so it must not be null.
        listener.onTouchUp(getData());
    }

    public void setTextAndStickerSelectedListner(SelectListener listener) {
        selectListener = listener;
    }

    public void setViewSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public boolean isViewSelected() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Content is drawn in its own coordinates under the matrix. The border and icons come
        // after restore, in screen coordinates, so their stroke width and size do not scale with
        // the decoration.
        canvas.concat(getData().matrix);
        drawContent(canvas);
        canvas.restore();
        if (selected) {
            mapCorners();
            border.reset();
            border.moveTo(corners[0], corners[1]);
            for (int i = 2; i < 8; i += 2) {
                border.lineTo(corners[i], corners[i + 1]);
            }
            border.close();
            canvas.drawPath(border, borderPaint);
            // The remove icon is centred on the mapped top-left corner and the scale icon on the
            // bottom-right one, so both follow rotation.
            drawIcon(canvas, removeIcon, corners[0], corners[1]);
            drawIcon(canvas, scaleIcon, corners[4], corners[5]);
        }
    }

    private static void drawIcon(Canvas canvas, Bitmap icon, float x, float y) {
        if (icon != null) {
            canvas.drawBitmap(icon, x - icon.getWidth() / 2f, y - icon.getHeight() / 2f, null);
        }
    }

    /** Corners on screen: top left, top right, bottom right, bottom left. */
    private void mapCorners() {
        RectF b = getContentBounds();
        // The order fixes the indexes: 0-1 is top left and 4-5 is bottom right, which the icon
        // drawing and hit tests rely on.
        float[] c = {b.left, b.top, b.right, b.top, b.right, b.bottom, b.left, b.bottom};
        System.arraycopy(c, 0, corners, 0, 8);
        getData().matrix.mapPoints(corners);
    }

    private boolean nearIcon(Bitmap icon, float cx, float cy, float x, float y) {
        // Example: a 48-pixel icon and a slop of 16 give a hit radius of 24 + 16 = 40 pixels
        // around the corner.
        float r = (icon == null ? 0 : icon.getWidth() / 2f) + slop;
        return Math.hypot(x - cx, y - cy) <= r;
    }

    /** Whether the screen point falls on the content. */
    private boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero cannot be inverted, and then no point hits the content.
        if (!getData().matrix.invert(inverse)) {
            return false;
        }
        float[] p = {x, y};
        inverse.mapPoints(p);
        return getContentBounds().contains(p[0], p[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mapCorners();
                // The icons are tested before the content, so a touch on an icon over the content
                // goes to the icon. Deselecting before removal lets subclass work, such as leaving
                // sticker edit mode, run first.
                if (selected && nearIcon(removeIcon, corners[0], corners[1], x, y)) {
                    setViewSelected(false);
                    ((ViewGroup) getParent()).removeView(this);
                    return true;
                }
                if (selected && nearIcon(scaleIcon, corners[4], corners[5], x, y)) {
                    mode = 2;
                } else if (contains(x, y)) {
                    mode = 1;
                } else {
                    // Returning false on down gives up the whole gesture, so a sibling further
                    // down in the container can take it.
                    return false;
                }
                wasSelected = selected;
                if (!selected) {
                    setViewSelected(true);
                    if (selectListener != null) {
                        // Only a decoration that was not selected yet notifies the select
                        // listener.
                        selectListener.onSelected(this);
                    }
                }
                moved = false;
                downX = lastX = x;
                downY = lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once the finger leaves the slop circle, moved stays true even if the finger
                // comes back.
                moved |= Math.hypot(x - downX, y - downY) > slop;
                Matrix m = getData().matrix;
                if (mode == 1) {
                    // Each move translates by the step since the previous event, not since down.
                    m.postTranslate(x - lastX, y - lastY);
                } else if (mode == 2) {
                    RectF b = getContentBounds();
                    // The content's centre, mapped to the screen, is the fixed pivot for both the
                    // scale and the turn.
                    float[] c = {b.centerX(), b.centerY()};
                    m.mapPoints(c);
                    double before = Math.hypot(lastX - c[0], lastY - c[1]);
                    double after = Math.hypot(x - c[0], y - c[1]);
                    if (before > 0 && after > 0) {
                        // Example: a finger going from 100 to 150 pixels from the centre scales by
                        // 1.5, and one moving from 0 to 90 degrees around it turns by 90 degrees.
                        // A finger on the centre gives a zero distance, so that step is skipped.
                        float s = (float) (after / before);
                        float turn = (float) Math.toDegrees(Math.atan2(y - c[1], x - c[0]) - Math.atan2(lastY - c[1], lastX - c[0]));
                        m.postScale(s, s, c[0], c[1]);
                        m.postRotate(turn, c[0], c[1]);
                    }
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tap needs an up in drag mode, with no movement, on a decoration that was
                // already selected. A cancel or a scale gesture never counts.
                boolean tap = mode == 1 && !moved && wasSelected && ev.getActionMasked() == MotionEvent.ACTION_UP;
                mode = 0;
                if (touchUpListener != null) {
                    // The touch-up listener hears the end of every gesture this view took,
                    // including a cancel.
                    touchUpListener.onTouchUp(getData());
                }
                if (tap) {
                    onEditRequested();
                }
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while a gesture is in
                // progress.
                return mode != 0;
        }
    }
}
