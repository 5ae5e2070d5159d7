package com.fennolor.art.studio.sticker;

/** A sticker, overlay or frame picture: type 0 is a drawable (resId), type 2 a PNG file (path). */
public class StickerItem {
    public int resId;
    public String path;
    /**
     * Set by the constructor: 0 means resId is meaningful, 2 means path is.
     */
    private final int type;

    public StickerItem(int resId) {
        this.resId = resId;
        type = 0;
    }

    public StickerItem(String path) {
        this.path = path;
        type = 2;
    }

    public int getType() {
        return type;
    }
}
