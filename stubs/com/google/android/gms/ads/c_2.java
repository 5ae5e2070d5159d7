// Stand-in for the AdMob ad request: carries nothing, since no ad is ever served.
package com.google.android.gms.ads;

public final class c_2 {
    private c_2() {
    }

    /** Builder */
    public static final class a_2 {
        /** build */
        public c_2 a() {
            return new c_2();
        }
    }
}
