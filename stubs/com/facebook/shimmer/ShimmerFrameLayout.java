// Stand-in for the Shimmer layout: while shimmering, a light veil is drawn over its children.
package com.facebook.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShimmerFrameLayout extends FrameLayout {
    private boolean shimmering;

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startShimmer() {
        shimmering = true;
        invalidate();
    }

    public void stopShimmer() {
        shimmering = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shimmering) {
            // A still veil, unlike the Shimmer library, which sweeps an animated highlight across
            // the children.
            canvas.drawColor(0x55FFFFFF);
        }
    }
}
