// Stand-in for the Wortise ad service: it has no ad to give. A rewarded ad loads on the main looper, fails with no fill and is never available.
package com.wortise.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.wortise.ads.AdError;
import com.wortise.ads.rewarded.models.Reward;

public class RewardedAd {
    public interface Listener {
        void onRewardedLoaded(RewardedAd ad);
        void onRewardedFailedToLoad(RewardedAd ad, AdError error);
        void onRewardedShown(RewardedAd ad);
        void onRewardedDismissed(RewardedAd ad);
        void onRewardedFailedToShow(RewardedAd ad, AdError error);
        void onRewardedImpression(RewardedAd ad);
        void onRewardedCompleted(RewardedAd ad, Reward reward);
        void onRewardedClicked(RewardedAd ad);
    }

    private Listener listener;

    public RewardedAd(Context context, String adUnitId) {}

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onRewardedFailedToLoad(this, AdError.NO_FILL);
        });
    }

    public boolean isAvailable() {
        return false;
    }

    public void showAd(Activity activity) {
        if (listener != null) listener.onRewardedFailedToShow(this, AdError.NO_FILL);
    }
}
