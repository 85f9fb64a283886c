// Stand-in for Huawei's AdParam (an ad service): the request settings, of which the callers set none.
package com.huawei.hms.ads;

public final class AdParam {
    private AdParam() {
    }

    public static final class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
