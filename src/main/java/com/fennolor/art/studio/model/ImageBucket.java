/*
 * Describes one folder of saved images with three lists meant to stay index-aligned, so entry i of
 * ids, orientations and paths is the same image, plus the folder's id, name, cover id and items.
 */
package com.fennolor.art.studio.model;

import java.util.ArrayList;
import java.util.List;

/** A folder of saved images: parallel id, orientation and path lists (newest first) and its items. */
public class ImageBucket {
    /**
     * The getters hand out these live lists for callers to fill in place, so the three must be
     * appended together.
     */
    private final List<Long> imageIds = new ArrayList<>();
    private final List<Integer> orientations = new ArrayList<>();
    private final List<String> imagePaths = new ArrayList<>();
    private ArrayList<ImageItem> items = new ArrayList<>();
    private int bucketId;
    private String bucketName;
    private long firstImageId;

    public List<Long> getImageIds() {
        return imageIds;
    }

    public List<Integer> getOrientations() {
        return orientations;
    }

    public List<String> getImagePaths() {
        return imagePaths;
    }

    public int getBucketId() {
        return bucketId;
    }

    public void setBucketId(int bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public long getFirstImageId() {
        return firstImageId;
    }

    public void setFirstImageId(long firstImageId) {
        this.firstImageId = firstImageId;
    }

    public List<ImageItem> getItems() {
        return items;
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the bucket, while
     * getItems returns the bucket's own list.
     */
    public void setItems(List<ImageItem> items) {
        this.items = new ArrayList<>(items);
    }
}
