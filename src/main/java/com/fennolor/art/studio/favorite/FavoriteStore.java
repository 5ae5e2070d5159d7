package com.fennolor.art.studio.favorite;

import java.util.List;

/**
 * Sticker favourites that replace the built-in frames in the favourites strip when set: one entry
 * per strip position, or a single pack whose sticker index is the position when {@link #isIndexed}.
 */
public final class FavoriteStore {
    /**
     * This is null until a caller sets it. Both fields are static and are read together.
     */
    public static List<Favorite> favorites;
    public static boolean isIndexed;

    private FavoriteStore() {
    }

    /**
     * Immutable: a pack id and a sticker position within that pack.
     */
    public static class Favorite {
        private final String packId;
        private final int stickerPosition;

        public Favorite(String packId, int stickerPosition) {
            this.packId = packId;
            this.stickerPosition = stickerPosition;
        }

        public String getPackId() {
            return packId;
        }

        public int getStickerPosition() {
            return stickerPosition;
        }
    }
}
