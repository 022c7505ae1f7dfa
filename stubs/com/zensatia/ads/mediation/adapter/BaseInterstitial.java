// Stand-in for the Zensatia mediation host SDK (the ad service that loads this project's adapters;
// not rebuilt): only the members the adapters use. It keeps what it is told so it can be read back.
package com.zensatia.ads.mediation.adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Host base class of interstitial adapters. */
public abstract class BaseInterstitial {
    /**
     * What the adapter told the host, in order:
     * "request", "loaded", "failed", "clicked", "shown", "dismissed".
     */
    public final List<String> notified = Collections.synchronizedList(new ArrayList<>());

    public abstract void show();

    /** Lifecycle hook; adapters call super.onDestroy(). Nothing to do here. */
    public void onDestroy() {
    }

    protected void notifyRequest() {
        notified.add("request");
    }

    protected void notifyLoaded() {
        notified.add("loaded");
    }

    protected void notifyFailed() {
        notified.add("failed");
    }

    protected void notifyClicked() {
        notified.add("clicked");
    }

    protected void notifyShown() {
        notified.add("shown");
    }

    protected void notifyDismissed() {
        notified.add("dismissed");
    }
}
