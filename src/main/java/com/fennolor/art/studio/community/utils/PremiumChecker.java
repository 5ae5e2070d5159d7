/*
 * Reads and writes booleans and counters in the private "app_state" preferences, each under its
 * own key constant, mostly through the get and put helpers. The open counter works differently:
 * countOpen, run once per start, stores the new total and keeps the previous one in a static
 * field. getOpenCount and isNewUser read that field without touching preferences.
 */
package com.fennolor.art.studio.community.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The purchase state and the app's one-time flags and counters, kept in preferences. */
public final class PremiumChecker {
    private static final String PREMIUM = "premium";
    private static final String MEME_POPUP_COUNT = "meme_popup_count";
    private static final String TUTORIAL_SHOWN = "tutorial_shown";
    private static final String OPEN_COUNT = "open_count";
    private static final String CAMPAIGN_SHOWN = "campaign_shown";
    private static final String PROMO_SHOWN = "promo_shown";
    private static final String STICKER_TUTORIAL_SHOWN = "sticker_tutorial_shown";
    private static final String SQUARE_FOOTER_TUTORIAL_SHOWN = "square_footer_tutorial_shown";
    /**
     * The count read by the latest countOpen in this process; it stays 0 until countOpen runs.
     */
    private static int earlierOpens;

    private PremiumChecker() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_state", Context.MODE_PRIVATE);
    }

    private static boolean get(Context context, String key) {
        // Keys never written read as false.
        return prefs(context).getBoolean(key, false);
    }

    private static void put(Context context, String key, boolean value) {
        // apply changes the in-memory preferences at once and writes them to disk in the
        // background, so a read straight afterwards sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** True once a purchase removed the ads. */
    public static boolean isPremium(Context context) {
        return get(context, PREMIUM);
    }

    /** Called by the billing purchase callback only. */
    public static void setPremium(Context context, boolean premium) {
        put(context, PREMIUM, premium);
    }

    public static int getMemePopupCount(Context context) {
        return prefs(context).getInt(MEME_POPUP_COUNT, 0);
    }

    public static void setMemePopupCount(Context context, int count) {
        prefs(context).edit().putInt(MEME_POPUP_COUNT, count).apply();
    }

    public static boolean isTutorialCompleted(Context context) {
        return get(context, TUTORIAL_SHOWN);
    }

    public static void setTutorialShown(Context context, boolean shown) {
        put(context, TUTORIAL_SHOWN, shown);
    }

    /** Counts this app start (MainApplication); getOpenCount then gives the starts before it. */
    public static void countOpen(Context context) {
        // Example: a stored count of 3 leaves earlierOpens at 3 and stores 4. On a first start the
        // missing key reads as 0 and 1 is stored.
        earlierOpens = prefs(context).getInt(OPEN_COUNT, 0);
        prefs(context).edit().putInt(OPEN_COUNT, earlierOpens + 1).apply();
    }

    public static int getOpenCount(Context context) {
        // The context is not used; the value is the one saved by countOpen.
        return earlierOpens;
    }

    /** True during the first start of the app. */
    public static boolean isNewUser(Context context) {
        // True when countOpen found no earlier starts, and also before countOpen has run in this
        // process.
        return getOpenCount(context) <= 0;
    }

    public static void setCampaignShown(Context context, boolean shown) {
        put(context, CAMPAIGN_SHOWN, shown);
    }

    public static void setPromoShown(Context context, boolean shown) {
        put(context, PROMO_SHOWN, shown);
    }

    public static boolean isStickerTutorialShown(Context context) {
        return get(context, STICKER_TUTORIAL_SHOWN);
    }

    public static void setStickerTutorialShown(Context context, boolean shown) {
        put(context, STICKER_TUTORIAL_SHOWN, shown);
    }

    /** Whether the square footer tutorial was shown. */
    public static boolean isSquareFooterTutorialShown(Context context) {
        return get(context, SQUARE_FOOTER_TUTORIAL_SHOWN);
    }

    public static void setSquareFooterTutorialShown(Context context, boolean shown) {
        put(context, SQUARE_FOOTER_TUTORIAL_SHOWN, shown);
    }
}
