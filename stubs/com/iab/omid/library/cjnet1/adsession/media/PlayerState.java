// Stand-in for the Open Measurement SDK (partner build cjnet1), not served by any registry:
// only the members this project calls. It keeps what it is told so it can be read back.
package com.iab.omid.library.cjnet1.adsession.media;

/** State of a video player. */
public enum PlayerState {
    COLLAPSED, EXPANDED, FULLSCREEN, MINIMIZED, NORMAL
}
