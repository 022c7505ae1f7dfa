// Stand-in for the Open Measurement SDK (partner build cjnet1), not served by any registry:
// only the members this project calls. It keeps what it is told so it can be read back.
package com.iab.omid.library.cjnet1.adsession;

import com.iab.omid.library.cjnet1.adsession.media.VastProperties;

/** Load and impression events of one session; they are recorded on the session. */
public final class AdEvents {
    public final AdSession adSession;

    private AdEvents(AdSession adSession) {
        this.adSession = adSession;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        if (adSession == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        return new AdEvents(adSession);
    }

    public void loaded() {
        checkNotFinished();
        adSession.events.add("loaded");
    }

    /** Records "loaded:" followed by the properties. */
    public void loaded(VastProperties vastProperties) {
        checkNotFinished();
        adSession.events.add("loaded:" + vastProperties);
    }

    public void impressionOccurred() {
        checkNotFinished();
        adSession.events.add("impression");
    }

    private void checkNotFinished() {
        if (adSession.finished) {
            throw new IllegalStateException("AdSession is finished");
        }
    }
}
