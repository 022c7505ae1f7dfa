// Stand-in for the Open Measurement SDK (partner build cjnet1), not served by any registry:
// only the members this project calls. It keeps what it is told so it can be read back.
package com.iab.omid.library.cjnet1.adsession.media;

/** Where a video ad plays relative to the content. */
public enum Position {
    PREROLL, MIDROLL, POSTROLL, STANDALONE
}
