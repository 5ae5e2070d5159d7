/*
 * Builds a styled caption and adds a full-size Overlay view on top of the activity's content. The
 * overlay dims everything except the target's bounds and lays the caption out centred above or
 * below that hole. It swallows every touch; on release it removes itself and, when asked, clicks
 * the target if the release fell inside the hole.
 */
package com.fennolor.art.studio.community.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/** A one-screen tutorial: dims the activity except the target view and explains it; a tap dismisses it. */
public final class TutorialHelper {
    private TutorialHelper() {
    }

    /** With {@code clickTarget}, a tap on the highlighted target also clicks it. */
    public static void showTutorial(Activity activity, View target, String title, String message, boolean clickTarget) {
        SpannableString text = new SpannableString(title + "\n" + message);
        // Bold and 1.25× size cover only the title's characters; the message after the line break
        // keeps the plain 16sp size.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        text.setSpan(new RelativeSizeSpan(1.25f), 0, title.length(), 0);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(new Overlay(activity, target, text, clickTarget),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @SuppressLint("ViewConstructor")
    private static class Overlay extends View {
        private final View target;
        private final CharSequence text;
        private final boolean clickTarget;
        private final Rect hole = new Rect();
        private final Paint dim = new Paint();
        private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        Overlay(Activity activity, View target, CharSequence text, boolean clickTarget) {
            super(activity);
            this.target = target;
            this.text = text;
            this.clickTarget = clickTarget;
            // Black at about 70% opacity.
            dim.setColor(0xB3000000);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int[] targetLocation = new int[2];
            int[] overlayLocation = new int[2];
            // Both locations are in window coordinates, so their difference places the target in
            // the overlay's own coordinates; it is recomputed on each draw.
            target.getLocationInWindow(targetLocation);
            getLocationInWindow(overlayLocation);
            hole.set(targetLocation[0] - overlayLocation[0], targetLocation[1] - overlayLocation[1],
                    targetLocation[0] - overlayLocation[0] + target.getWidth(), targetLocation[1] - overlayLocation[1] + target.getHeight());
            path.reset();
            // With even-odd filling the inner rectangle falls outside the path, so the dim covers
            // everything but the hole.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            path.addRect(hole.left, hole.top, hole.right, hole.bottom, Path.Direction.CW);
            canvas.drawPath(path, dim);

            // Example: 16sp at a scaled density of 2 gives 32px text, a 64px margin and a layout
            // 128px narrower than the overlay, kept at least 1px wide.
            int margin = (int) (textPaint.getTextSize() * 2);
            StaticLayout layout = new StaticLayout(text, textPaint, Math.max(1, getWidth() - 2 * margin),
                    Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
            // The text goes below a target in the upper half, above one in the lower half.
            int y = hole.centerY() < getHeight() / 2 ? hole.bottom + margin : hole.top - margin - layout.getHeight();
            // Example: on a 2000px-high overlay a hole centred at y 400 lies in the upper half, so
            // the caption starts one margin below the hole's bottom.
            canvas.translate(margin, y);
            layout.draw(canvas);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every touch is consumed, so no view below the overlay receives it; only the release
            // acts.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ((ViewGroup) getParent()).removeView(this);
                // Event and hole coordinates are both relative to the overlay. The click comes
                // after removal, so the target is no longer covered.
                if (clickTarget && hole.contains((int) event.getX(), (int) event.getY())) {
                    target.performClick();
                }
            }
            return true;
        }
    }
}
