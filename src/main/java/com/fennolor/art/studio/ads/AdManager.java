package com.fennolor.art.studio.ads;

/**
 * Singleton whose answer follows AdConfig: true only when a primary native id is set.
 */
public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Whether feed ad rows are AdMob ones (otherwise the secondary network's). */
    public boolean useAdMob() {
        return AdConfig.getInstance().isEnabled();
    }
}
