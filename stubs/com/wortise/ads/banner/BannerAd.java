// Stand-in for the Wortise ad service: it has no ad to give. A banner loads on the main looper and fails with no fill.
package com.wortise.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.wortise.ads.AdError;
import com.wortise.ads.AdSize;

public class BannerAd extends FrameLayout {
    public interface Listener {
        void onBannerLoaded(BannerAd ad);
        void onBannerFailedToLoad(BannerAd ad, AdError error);
        void onBannerImpression(BannerAd ad);
        void onBannerClicked(BannerAd ad);
    }

    private Listener listener;
    public boolean paused;

    public BannerAd(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {}

    public void setAdUnitId(String adUnitId) {}

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onBannerFailedToLoad(this, AdError.NO_FILL);
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }
}
