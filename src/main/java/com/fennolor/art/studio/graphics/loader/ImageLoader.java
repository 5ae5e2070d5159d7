/*
 * Decoding happens in two passes: a bounds-only decode reads the size, and sampled picks a
 * power-of-two inSampleSize. The real decode runs next, and bounded then scales the result down to
 * exactly maxSize on its longer side. loadBitmap adds a rotation step on top of decodeFile.
 */
package com.fennolor.art.studio.graphics.loader;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/** Decodes pictures bounded in size (maxSize is the longer side, -1 for no bound); null when unreadable. */
public final class ImageLoader {
    private ImageLoader() {
    }

    /** The photo at path within maxSize, turned by orientation degrees. */
    public static Bitmap loadBitmap(String path, int maxSize, int orientation) {
        Bitmap bitmap = decodeFile(path, maxSize);
        // Any multiple of 360, including 0 and -360, skips the rotation.
        if (bitmap == null || orientation % 360 == 0) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.postRotate(orientation);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // createBitmap may return the same object, so only a new bitmap lets the old one be
        // recycled.
        if (turned != bitmap) {
            bitmap.recycle();
        }
        return turned;
    }

    public static Bitmap decodeResource(Resources res, int resId, int maxSize) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, o);
        o = sampled(o, maxSize);
        return bounded(o == null ? null : BitmapFactory.decodeResource(res, resId, o), maxSize);
    }

    public static Bitmap decodeFile(String path, int maxSize) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        o = sampled(o, maxSize);
        return bounded(o == null ? null : BitmapFactory.decodeFile(path, o), maxSize);
    }

    /** Options decoding at the largest power-of-two reduction that stays at least maxSize. */
    private static BitmapFactory.Options sampled(BitmapFactory.Options bounds, int maxSize) {
        // A failed bounds pass leaves no size, and the null it causes makes bounded return null.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
        o.inSampleSize = 1;
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        // With a longer side of 4000 and a maxSize of 1000, the sample grows to 2 (2000) and then
        // to 4 (1000) and stops at 8 (500); a maxSize of 0 or less keeps it at 1.
        while (maxSize > 0 && longer / (o.inSampleSize * 2) >= maxSize) {
            o.inSampleSize *= 2;
        }
        return o;
    }

    /** Scales down so the longer side equals maxSize when it is larger. */
    private static Bitmap bounded(Bitmap bitmap, int maxSize) {
        if (bitmap == null || maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        // An image of 1200x900 with a maxSize of 1000 gives s ≈ 0.833, so the result is 1000x750;
        // Math.max keeps very thin sides from rounding to 0.
        float s = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * s)),
                Math.max(1, Math.round(bitmap.getHeight() * s)), true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
