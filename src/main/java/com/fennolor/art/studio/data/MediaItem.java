package com.fennolor.art.studio.data;

/** An item of a home strip: a pack (type 0) or the "browse all" entry (type 1). */
public class MediaItem {
    private final int type;
    private final String packId;
    private final String name;
    private final String thumb;

    public MediaItem(int type, String packId, String name, String thumb) {
        this.type = type;
        this.packId = packId;
        this.name = name;
        this.thumb = thumb;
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
}
