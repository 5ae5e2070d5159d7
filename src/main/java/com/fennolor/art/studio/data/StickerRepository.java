package com.fennolor.art.studio.data;

import android.content.Context;
import android.content.res.TypedArray;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.util.PackRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The built-in pictures (typed arrays) and the downloaded packs on hand. */
public final class StickerRepository {
    /** The overlays (pack "_default_overlay"), from default_overlays. */
    public static List<StickerItem> stickers;

    private StickerRepository() {
    }

    public static void load(Context context) {
        stickers = fromArray(context, R.array.default_overlays);
    }

    /** The drawables of a typed array, as type 0 items. */
    public static List<StickerItem> fromArray(Context context, int arrayId) {
        // getResourceId gives 0 for an entry that is not a resource, and such an item is still
        // added.
        TypedArray array = context.getResources().obtainTypedArray(arrayId);
        List<StickerItem> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(new StickerItem(array.getResourceId(i, 0)));
        }
        // Recycled once read; the TypedArray must not be used after this.
        array.recycle();
        return items;
    }

    /** The PNG files of a downloaded pack, by name, as type 2 items. */
    public static List<StickerItem> packItems(Context context, String packId) {
        List<StickerItem> items = new ArrayList<>();
        // The order follows PackRepository.getPackFiles; nothing is sorted here.
        for (File f : PackRepository.getPackFiles(context, packId)) {
            // The match ignores case, so ".PNG" files count too; the pack's other files are
            // skipped.
            if (f.getName().toLowerCase().endsWith(".png")) {
                items.add(new StickerItem(f.getPath()));
            }
        }
        return items;
    }
}
