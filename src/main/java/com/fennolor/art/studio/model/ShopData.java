package com.fennolor.art.studio.model;

import java.util.List;

/** The pack catalogue of the pack server: sticker packs and frame packs. */
public class ShopData {
    private final List<Pack> stickerPacks;
    private final List<Pack> framePacks;

    /**
     * Both lists are kept as given, not copied, so changes to them show here.
     */
    public ShopData(List<Pack> stickerPacks, List<Pack> framePacks) {
        this.stickerPacks = stickerPacks;
        this.framePacks = framePacks;
    }

    public List<Pack> getStickerPacks() {
        return stickerPacks;
    }

    public List<Pack> getFramePacks() {
        return framePacks;
    }
}
