// Stand-in for the StartApp rectangle banner: an empty view, since no ad is ever served.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.widget.RelativeLayout;

public class Mrec extends RelativeLayout {
    public Mrec(Context context) {
        super(context);
    }
}
