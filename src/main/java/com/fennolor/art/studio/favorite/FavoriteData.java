package com.fennolor.art.studio.favorite;

import android.content.Context;
import android.content.res.TypedArray;

import cas.winter.photo.editor.R;

import com.fennolor.art.studio.data.MediaItem;

import java.util.ArrayList;
import java.util.List;

/** The home screen's "our favourites" strip: the built-in frames, by position. */
public final class FavoriteData {
    public static final String PACK_ID = "_default_frame";
    /**
     * This is one shared list filled in place by load, so anyone holding it sees the new contents.
     */
    public static final List<MediaItem> items = new ArrayList<>();

    private FavoriteData() {
    }

    /** Fills {@link #items} from the default_frames array. */
    public static void load(Context context) {
        // Clearing first keeps repeated loads from duplicating entries.
        items.clear();
        TypedArray frames = context.getResources().obtainTypedArray(R.array.default_frames);
        for (int i = 0; i < frames.length(); i++) {
            // An entry that is not a resource gets id 0, the default passed to getResourceId.
            items.add(new MediaItem(PACK_ID, frames.getResourceId(i, 0)));
        }
        // The TypedArray has to be recycled once it has been read.
        frames.recycle();
    }
}
