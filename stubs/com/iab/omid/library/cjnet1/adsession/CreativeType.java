// Stand-in for the Open Measurement SDK (partner build cjnet1), not served by any registry:
// only the members this project calls. It keeps what it is told so it can be read back.
package com.iab.omid.library.cjnet1.adsession;

/** Kind of creative measured. */
public enum CreativeType {
    /**
     * Fewer kinds than the OM SDK's enum, which also has NATIVE_DISPLAY and AUDIO.
     */
    HTML_DISPLAY, VIDEO
}
