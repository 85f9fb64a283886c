// Stand-in for Huawei's Reward (an ad service): what a watched rewarded ad grants; the callers read
// nothing from it.
package com.huawei.hms.ads.reward;

public interface Reward {
}
