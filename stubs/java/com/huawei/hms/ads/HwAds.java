// Stand-in for Huawei's HwAds (an ad service): the SDK set-up call, which has nothing to set up here.
package com.huawei.hms.ads;

import android.content.Context;

public final class HwAds {
    private HwAds() {
    }

    public static void init(Context context) {
    }
}
