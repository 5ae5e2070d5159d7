package com.fennolor.art.studio.helper;

import android.graphics.Bitmap;

import com.fennolor.art.studio.graphics.loader.ImageLoader;

import java.io.File;

public final class ImageUtils {
    private ImageUtils() {
    }

    /** The image in the file, its longer side at most {@code maxSize} px; null when it does not decode. */
    public static Bitmap loadBitmap(File file, int maxSize) {
        // file must not be null. A maxSize of 0 or below decodes at full size.
        return ImageLoader.decodeFile(file.getPath(), maxSize);
    }
}
