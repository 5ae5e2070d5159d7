package com.fennolor.art.studio.data;

/**
 * An item of a home strip: a pack (type 0) or the "browse all" entry (type 1). Its thumbnail is
 * the pack's thumb URL, or a drawable for the built-in favourites.
 */
public class MediaItem {
    private final int type;
    private final String packId;
    private final String name;
    private final String thumb;
    /**
     * 0 means no drawable. Items from the first constructor always have 0 and use thumb instead.
     */
    private final int thumbRes;

    public MediaItem(int type, String packId, String name, String thumb) {
        this.type = type;
        this.packId = packId;
        this.name = name;
        this.thumb = thumb;
        this.thumbRes = 0;
    }

    /** A built-in item of the pack {@code packId} shown by the drawable {@code thumbRes}. */
    public MediaItem(String packId, int thumbRes) {
        this.type = 0;
        this.packId = packId;
        this.name = null;
        this.thumb = null;
        this.thumbRes = thumbRes;
    }

    public int getType() {
        return type;
    }

    public String getPackId() {
        return packId;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public int getThumbRes() {
        return thumbRes;
    }
}
