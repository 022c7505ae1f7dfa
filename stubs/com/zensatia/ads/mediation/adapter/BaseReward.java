// Stand-in for the Zensatia mediation host SDK (the ad service that loads this project's adapters;
// not rebuilt): only the members the adapters use. It keeps what it is told so it can be read back.
package com.zensatia.ads.mediation.adapter;

import com.zensatia.ads.mediation.RewardSession;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Host base class of rewarded-ad adapters. */
public abstract class BaseReward {
    /**
     * What the adapter told the host, in order:
     * "request", "loaded", "failed", "clicked", "shown", "dismissed", "rewarded".
     */
    public final List<String> notified = Collections.synchronizedList(new ArrayList<>());

    /** Last session passed to {@link #notifyRewarded(RewardSession)}. */
    public RewardSession rewardSession;

    public abstract void show();

    /** Lifecycle hook; adapters call super.onDestroy(). Nothing to do here. */
    public void onDestroy() {
    }

    /** Lifecycle hook; adapters call super.onPause(). Nothing to do here. */
    public void onPause() {
    }

    /** Lifecycle hook; adapters call super.onResume(). Nothing to do here. */
    public void onResume() {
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

    /** Records "rewarded" and keeps the session. */
    protected void notifyRewarded(RewardSession session) {
        rewardSession = session;
        notified.add("rewarded");
    }
}
