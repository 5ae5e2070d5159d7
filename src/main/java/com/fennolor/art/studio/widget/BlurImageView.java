package com.fennolor.art.studio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import image.effect.blur.core.Blur;
import image.effect.blur.core.BlurConfig;

/** Shows a bitmap centred, blurred at the level last set (0 shows it sharp). */
public class BlurImageView extends View {
    private final Bitmap source;
    private Bitmap blurred;

    public BlurImageView(Context context, Bitmap source) {
        super(context);
        this.source = source;
    }

    /** Blurs the source with this radius (0..25). */
    public void setBlurBitmap(int radius) {
        BlurConfig config = new BlurConfig();
        config.width = source.getWidth();
        config.height = source.getHeight();
        config.radius = radius;
        Bitmap old = blurred;
        // Each call makes a new bitmap. The previous one is recycled unless the same object came
        // back, so a bitmap taken from getBlurredBitmap must not be kept across calls.
        blurred = Blur.apply(getContext(), source, config);
        if (old != null && old != blurred) {
            old.recycle();
        }
        invalidate();
    }

    /** The blurred picture, the size of the source (the source itself at level 0). */
    public Bitmap getBlurredBitmap() {
        // The source until the first blur.
        return blurred != null ? blurred : source;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap b = getBlurredBitmap();
        // Centred; a bitmap larger than the view is cut off equally on both sides.
        canvas.drawBitmap(b, (getWidth() - b.getWidth()) / 2f, (getHeight() - b.getHeight()) / 2f, null);
    }
}
