package com.fennolor.art.studio.ads;

import android.content.Context;

/** The native ad unit ids of the two ad networks; none is configured in this build. */
public final class AdProvider {
    private static final AdProvider INSTANCE = new AdProvider();
    /**
     * Neither id is assigned in this class, so both stay null and both networks read as disabled.
     */
    private String primaryNativeId;
    private String secondaryNativeId;

    private AdProvider() {
    }

    public static AdProvider getInstance() {
        return INSTANCE;
    }

    public boolean isPrimaryEnabled() {
        return primaryNativeId != null;
    }

    /**
     * The context is not read. The result is null whenever isPrimaryEnabled is false.
     */
    public String getPrimaryNativeId(Context context) {
        return primaryNativeId;
    }

    public boolean isSecondaryEnabled() {
        return secondaryNativeId != null;
    }

    public String getSecondaryNativeId(Context context) {
        return secondaryNativeId;
    }
}
