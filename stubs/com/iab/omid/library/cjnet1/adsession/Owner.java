// Stand-in for the Open Measurement SDK (partner build cjnet1), not served by any registry:
// only the members this project calls. It keeps what it is told so it can be read back.
package com.iab.omid.library.cjnet1.adsession;

/** Who reports an event kind. */
public enum Owner {
    NATIVE, JAVASCRIPT, NONE
}
