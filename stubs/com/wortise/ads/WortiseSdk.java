// Stand-in for the Wortise ad service: it has no ad to give. Initialising calls the callback at once.
package com.wortise.ads;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WortiseSdk {
    private WortiseSdk() {}

    public static void initialize(Context context, String appId, Function0<Unit> listener) {
        listener.invoke();
    }
}
