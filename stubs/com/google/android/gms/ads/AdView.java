// Stand-in for the AdMob banner view: a load never fills, so the banner collapses.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    /** There is no fill. */
    public void loadAd(AdRequest request) {
        // Only hides the view, unlike AdMob, which requests an ad to show in it.
        setVisibility(GONE);
    }
}
