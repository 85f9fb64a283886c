// Stand-in for Huawei's RewardAd (an ad service): every load succeeds (onRewardedLoaded, posted on the
// main looper; isLoaded is true from then on). show() plays a loaded ad at once: onRewardAdOpened,
// onRewarded and onRewardAdClosed, each posted on the main looper in that order, and the ad is used
// up; showing an ad that is not loaded posts onRewardAdFailedToShow instead. After destroy() the ad
// is not loaded, and loads still under way report nothing.
package com.huawei.hms.ads.reward;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdParam;

public final class RewardAd {
    private static final int ERROR_NOT_LOADED = 1;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean loaded;
    private volatile boolean destroyed;

    public RewardAd(Context context, String adId) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdParam adParam, RewardAdLoadListener listener) {
        main.post(() -> {
            if (destroyed) return;
            loaded = true;
            listener.onRewardedLoaded();
        });
    }

    public void show(Activity activity, RewardAdStatusListener listener) {
        if (!loaded) {
            main.post(() -> listener.onRewardAdFailedToShow(ERROR_NOT_LOADED));
            return;
        }
        loaded = false;
        Reward reward = new Reward() { };
        main.post(listener::onRewardAdOpened);
        main.post(() -> listener.onRewarded(reward));
        main.post(listener::onRewardAdClosed);
    }

    public void pause(Context context) {
    }

    public void resume(Context context) {
    }

    public void destroy(Context context) {
        destroyed = true;
        loaded = false;
    }
}
