package com.fennolor.art.studio.common;

import android.app.Activity;
import android.content.Context;

import cas.winter.photo.editor.R;

import java.io.File;

/** The effect panel's pictures (index 0 is "none") and the callbacks of EffectFragment. */
public final class EffectUtils {
    public static final int multiplyMode = 1;
    public static final int overlayMode = 2;
    public static final int[] textureThumbs = {R.drawable.no_pattern_frame, R.drawable.frame_texture_1,
            R.drawable.frame_texture_2, R.drawable.frame_texture_3};
    /**
     * The same array object as textureThumbs, so changing an entry in one changes the other.
     */
    public static final int[] textureImages = textureThumbs;
    /** Per texture: MULTIPLY, OVERLAY, or anything else for SCREEN. */
    public static final int[] textureBlendModes = {0, multiplyMode, overlayMode, 0};
    public static final int[] overlayThumbs = {R.drawable.no_pattern_frame, R.drawable.frame_light_1,
            R.drawable.frame_light_2, R.drawable.frame_light_3};
    public static final int[] overlayImages = overlayThumbs;
    /** When set, every list item applies, whatever its lock. */
    public static boolean fastMode;

    private EffectUtils() {
    }

    public static int getItemSize(Activity activity) {
        return (int) activity.getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size);
    }

    public static long getMaxMemory() {
        // The most heap, in bytes, that the VM will try to use.
        return Runtime.getRuntime().maxMemory();
    }

    /** Deletes the editor's cached files (erased stickers kept for restoring state). */
    public static void clearCache(Context context) {
        // listFiles returns null when the folder is missing or is not a directory, and then
        // nothing is deleted.
        File[] files = new File(context.getCacheDir(), "stickers").listFiles();
        if (files != null) {
            for (File f : files) {
                // The result of delete is ignored. A subdirectory that still holds files is not
                // removed.
                f.delete();
            }
        }
    }

    public interface EffectReadyCallback {
        void onReady();
    }

    public interface EffectCallback {
        void onEffectChanged();
    }

    public interface EffectLoadCallback {
        void onLoaded();
    }
}
