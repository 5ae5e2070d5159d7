package com.fennolor.art.studio.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fennolor.art.studio.model.ShopData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The pack catalogue (loaded by StatusService) and the packs downloaded to this device. */
public class PackRepository {
    /** The catalogue; null until StatusService has loaded it. */
    public static ShopData packs;

    /**
     * Preferences file mapping each downloaded pack id to true for frames and false for stickers.
     */
    private static final String PREFS = "shop_packs";

    /** <filesDir>/packs/<packId>/, holding the pack's images. */
    public static File getPackFolder(Context context, String packId) {
        // Only the path; the folder is not created here.
        return new File(new File(context.getFilesDir(), "packs"), packId);
    }

    /** The images of a downloaded pack sorted by name; empty when the pack is not on the device. */
    public static List<File> getPackFiles(Context context, String packId) {
        File[] files = getPackFolder(context, packId).listFiles(File::isFile);
        // listFiles gives null when the folder is missing or unreadable.
        if (files == null) {
            return new ArrayList<>();
        }
        // The files all share one folder, so sorting by path sorts them by name.
        Arrays.sort(files);
        return new ArrayList<>(Arrays.asList(files));
    }

    public static boolean isDownloaded(Context context, String packId) {
        // A folder with no files counts as not downloaded.
        return !getPackFiles(context, packId).isEmpty();
    }

    /** Records a finished download and whether it is a frame pack (else a sticker pack). */
    public static void markDownloaded(Context context, String packId, boolean isFrame) {
        // apply writes to disk later; this preferences object already returns the new value.
        prefs(context).edit().putBoolean(packId, isFrame).apply();
    }

    /** Ids of the downloaded frame packs (or sticker packs), sorted. */
    public static List<String> getDownloadedPacks(Context context, boolean frames) {
        List<String> ids = new ArrayList<>();
        SharedPreferences prefs = prefs(context);
        for (String id : prefs.getAll().keySet()) {
            // Packs whose files are gone drop out here, although their entry stays.
            if (prefs.getBoolean(id, false) == frames && isDownloaded(context, id)) {
                ids.add(id);
            }
        }
        Collections.sort(ids);
        return ids;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
