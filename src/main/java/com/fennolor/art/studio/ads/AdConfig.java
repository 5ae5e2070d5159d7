package com.fennolor.art.studio.ads;

/**
 * Process-wide singleton. Each call reads AdProvider afresh; nothing is cached here.
 */
public final class AdConfig {
    private static final AdConfig INSTANCE = new AdConfig();

    private AdConfig() {
    }

    public static AdConfig getInstance() {
        return INSTANCE;
    }

    /** True when AdMob (the primary network) serves the banners. */
    public boolean isEnabled() {
        return AdProvider.getInstance().isPrimaryEnabled();
    }
}
