// Stand-in for the Open Measurement SDK (partner build cjnet1), not served by any registry:
// only the members this project calls. It keeps what it is told so it can be read back.
package com.iab.omid.library.cjnet1.adsession;

import android.view.View;
import com.iab.omid.library.cjnet1.Omid;
import java.util.ArrayList;
import java.util.List;

/** One measurement session; records, in order, what happened on it. */
public final class AdSession {
    /** The most recently created session. */
    public static AdSession last;

    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    /** "registerAdView", "loaded", "impression", "error:...", "finish", in order. */
    public final List<String> events = new ArrayList<>();
    public View adView;
    public boolean finished;

    private AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    /** IllegalStateException when the SDK is not active. */
    public static AdSession createAdSession(AdSessionConfiguration configuration,
            AdSessionContext context) {
        if (!Omid.isActive()) {
            throw new IllegalStateException("Method called before OM SDK activation");
        }
        AdSession session = new AdSession(configuration, context);
        last = session;
        return session;
    }

    public void registerAdView(View adView) {
        if (finished) {
            throw new IllegalStateException("AdSession is finished");
        }
        this.adView = adView;
        events.add("registerAdView");
    }

    /** Ends the session; a second call does nothing. */
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        events.add("finish");
    }

    public void error(ErrorType errorType, String message) {
        events.add("error:" + errorType + ":" + message);
    }
}
