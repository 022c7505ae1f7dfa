// Stand-in for the Zensatia mediation host SDK (the ad service that loads this project's adapters;
// not rebuilt): only the members the adapters use. It keeps what it is told so it can be read back.
package com.zensatia.ads.mediation;

/** Stands for the host's record of a granted reward; the adapters only create and pass it. */
public class RewardSession {
    public RewardSession() {
    }
}
