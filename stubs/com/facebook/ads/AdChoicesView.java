// Stand-in for the Audience Network AdChoices badge: an empty row, since no ad is ever served.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdChoicesView extends LinearLayout {
    public AdChoicesView(Context context, NativeAd ad, boolean expandable) {
        // The ad and expandable are ignored and nothing is shown, unlike Audience Network, which
        // shows the AdChoices badge.
        super(context);
    }
}
