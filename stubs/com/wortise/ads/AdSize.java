// Stand-in for the Wortise ad service: it has no ad to give. A banner's size.
package com.wortise.ads;

import android.content.Context;

public final class AdSize {
    private AdSize() {}

    public static AdSize getAnchoredAdaptiveBannerAdSize(Context context) {
        return new AdSize();
    }
}
