// Stand-in for the Zensatia mediation host SDK (the ad service that loads this project's adapters;
// not rebuilt): only the members the adapters use. It keeps what it is told so it can be read back.
package com.zensatia.ads.mediation;

import java.util.Map;

/** A request from the host: ad type plus string extras (e.g. "pub.id", "size"). */
public class AdContext {
    private final AdType adType;
    private final Map<String, String> extras;

    public AdContext(AdType adType, Map<String, String> extras) {
        this.adType = adType;
        this.extras = extras;
    }

    /** The extra for key, or null when absent. */
    public String getExtraValue(String key) {
        return extras.get(key);
    }

    public AdType getAdType() {
        return adType;
    }
}
