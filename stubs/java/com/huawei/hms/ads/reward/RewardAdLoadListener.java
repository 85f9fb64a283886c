// Stand-in for Huawei's RewardAdLoadListener (an ad service): told on the main thread when a load ends.
package com.huawei.hms.ads.reward;

public abstract class RewardAdLoadListener {
    public void onRewardedLoaded() {
    }

    public void onRewardAdFailedToLoad(int errorCode) {
    }
}
