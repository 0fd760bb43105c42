// Stand-in for the Wortise ad service: it has no ad to give. No consent is asked for.
package com.wortise.ads.consent;

import android.content.Context;

public final class ConsentManager {
    private ConsentManager() {}

    public static void requestIfRequired(Context context) {}
}
