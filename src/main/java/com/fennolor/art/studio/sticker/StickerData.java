package com.fennolor.art.studio.sticker;

import com.fennolor.art.studio.text.DecorateData;

/** A sticker's placement; its bitmap is drawn at (xOffset, yOffset), centred on the matrix origin. */
public class StickerData extends DecorateData {
    /**
     * Offsets in the matrix's own space, applied before the matrix.
     */
    public float xOffset;
    public float yOffset;
}
