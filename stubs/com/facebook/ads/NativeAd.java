// Stand-in for the Audience Network native ad: the type only; no ad is ever served.
package com.facebook.ads;

import android.view.View;
import android.widget.ImageView;

import java.util.List;

/**
 * Abstract here, unlike Audience Network's NativeAd, a concrete class made from a context and a
 * placement id.
 */
public abstract class NativeAd {
    public abstract void unregisterView();

    public abstract String getAdvertiserName();

    public abstract String getAdBodyText();

    public abstract String getAdSocialContext();

    public abstract boolean hasCallToAction();

    public abstract String getAdCallToAction();

    public abstract String getSponsoredTranslation();

    public abstract void registerViewForInteraction(View view, MediaView mediaView, ImageView iconView, List<View> clickableViews);
}
