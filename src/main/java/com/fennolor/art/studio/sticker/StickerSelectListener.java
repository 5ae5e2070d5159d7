package com.fennolor.art.studio.sticker;

/** The editor that receives picks from the sticker panel. */
public interface StickerSelectListener {
    void onTextChanged(String text);

    void onTextRemoved(int id);

    /**
     * item carries either a resId or a path, as its getType() tells.
     */
    void onStickerSelected(StickerItem item, int pos);
}
