package com.fennolor.art.studio.security;

import android.content.Context;

import cas.winter.photo.editor.R;

/** The key of the pack archive format, a setting shared with the pack server. */
public class KeyProvider {
    /**
     * One shared instance for the whole app.
     */
    private static final KeyProvider INSTANCE = new KeyProvider();

    public static KeyProvider getInstance() {
        return INSTANCE;
    }

    /**
     * Read from the string resources on every call, which is why a context is needed.
     */
    public String getKey(Context context) {
        return context.getString(R.string.shop_pack_key);
    }
}
