// Stand-in for the ad service's banner sizes (play-services-ads is not served here).
package com.google.android.gms.ads;

public class AdSize {
    /** A full-width banner, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
