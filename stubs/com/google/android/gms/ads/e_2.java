// Stand-in for the AdMob banner view: a load never fills, so the banner collapses.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class e_2 extends FrameLayout {
    public e_2(Context context) {
        super(context);
    }

    /** loadAd: there is no fill. */
    public void a(c_2 request) {
        setVisibility(GONE);
    }
}
