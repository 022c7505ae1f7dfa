// Stand-in for the Zensatia mediation host SDK (the ad service that loads this project's adapters;
// not rebuilt): only the members the adapters use. It keeps what it is told so it can be read back.
package com.zensatia.ads.mediation;

/** Host-wide settings the adapters touch. */
public final class AdManager {
    /** Last value passed to {@link #enableMediationTracker(boolean)}. */
    public static boolean mediationTracker;

    private AdManager() {
    }

    public static void enableMediationTracker(boolean enable) {
        mediationTracker = enable;
    }
}
