// Stand-in for the blur library: scales the bitmap, then blurs it with two box-blur rounds in plain Java.
package image.effect.blur.core;

import android.content.Context;
import android.graphics.Bitmap;

public final class Blur {
    private Blur() {
    }

    /** A new blurred bitmap of config.width x config.height; null for radius 0 (nothing to blur). */
    public static Bitmap apply(Context context, Bitmap source, BlurConfig config) {
        if (config.radius <= 0) {
            return null;
        }
        int w = config.width;
        int h = config.height;
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        Bitmap scaled = Bitmap.createScaledBitmap(source, w, h, true);
        scaled.getPixels(pixels, 0, w, 0, 0, w, h);
        if (scaled != source) {
            scaled.recycle();
        }
        for (int round = 0; round < 2; round++) {
            pass(pixels, tmp, h, w, w, 1, config.radius);
            pass(tmp, pixels, w, h, 1, w, config.radius);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    /** Box blur along each of `lines` lines of `len` pixels (line starts `lineStep` apart, pixels `step` apart). */
    private static void pass(int[] in, int[] out, int lines, int len, int lineStep, int step, int r) {
        int div = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, len) * step];
                a += p >>> 24;
                red += (p >> 16) & 255;
                g += (p >> 8) & 255;
                b += p & 255;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (a / div) << 24 | (red / div) << 16 | (g / div) << 8 | b / div;
                int add = in[base + clamp(i + r + 1, len) * step];
                int sub = in[base + clamp(i - r, len) * step];
                a += (add >>> 24) - (sub >>> 24);
                red += ((add >> 16) & 255) - ((sub >> 16) & 255);
                g += ((add >> 8) & 255) - ((sub >> 8) & 255);
                b += (add & 255) - (sub & 255);
            }
        }
    }

    private static int clamp(int i, int len) {
        return Math.max(0, Math.min(len - 1, i));
    }
}
