// Stand-in for the AdMob native ad types: only the image asset type is used.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class b_2 {
    /** Image */
    public abstract static class b_3 {
        /** getDrawable */
        public abstract Drawable a();
    }
}
