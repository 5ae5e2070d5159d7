package com.fennolor.art.studio.model;

import android.content.Context;

/**
 * One saved image, or the cover of a folder (its newest image; name and count are the folder's).
 * The grid and the fullscreen view need only the image itself.
 */
public class ImageItem {
    /**
     * Set only by the constructor, so an item never changes after it is built.
     */
    private final long imageId;
    private final int orientation;
    private final String path;

    public ImageItem(Context context, String name, int count, boolean isBucket, long imageId, int orientation,
                     String path) {
        this.imageId = imageId;
        this.orientation = orientation;
        this.path = path;
    }

    public ImageItem(Context context, String bucketName, int imageCount, boolean isBucket, long firstImageId,
                     int orientation) {
        // Folder cover form: the path stays null.
        this(context, bucketName, imageCount, isBucket, firstImageId, orientation, null);
    }

    public long getImageId() {
        return imageId;
    }

    /** Clockwise rotation in degrees (MediaStore's orientation). */
    public int getOrientation() {
        return orientation;
    }

    /** The image file; null for a folder cover. */
    public String getPath() {
        return path;
    }
}
