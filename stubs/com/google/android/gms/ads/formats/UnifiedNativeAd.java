// Stand-in for the AdMob unified native ad: the type only; no ad is ever served.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    /** advertiser */
    public abstract String a();

    /** body */
    public abstract String b();

    /** call to action */
    public abstract String c();

    /** headline */
    public abstract String d();

    /** icon */
    public abstract b_2.b_3 e();

    /** price */
    public abstract String g();

    /** star rating */
    public abstract Double h();

    /** store */
    public abstract String i();
}
