// Stand-in for Glide: entry point handing out request managers for a fragment or a context.
package com.bumptech.glide;

import android.content.Context;
import android.support.v4.app.Fragment;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Fragment fragment) {
        // Not tied to the fragment's lifecycle, unlike Glide.
        return new RequestManager(fragment.getContext());
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
