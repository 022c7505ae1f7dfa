// Stand-in for the Zensatia mediation host SDK (the ad service that loads this project's adapters;
// not rebuilt): only the members the adapters use. It keeps what it is told so it can be read back.
package com.zensatia.ads.mediation;

/** Kind of ad the host asks an adapter for. */
public enum AdType {
    BANNER, BANNER_MRECT
}
