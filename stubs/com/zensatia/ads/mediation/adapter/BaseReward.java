// Stand-in for the Zensatia mediation host SDK (the ad service that loads this project's adapters;
// not rebuilt): only the members the adapters use. It keeps what it is told so it can be read back.
package com.zensatia.ads.mediation.adapter;

import com.zensatia.ads.mediation.RewardSession;

/** Host base class of rewarded-ad adapters: an interstitial's notifications plus "rewarded". */
public abstract class BaseReward extends BaseInterstitial {

    /** Last session passed to {@link #notifyRewarded(RewardSession)}. */
    public RewardSession rewardSession;

    /** Lifecycle hook; adapters call super.onPause(). Nothing to do here. */
    public void onPause() {
    }

    /** Lifecycle hook; adapters call super.onResume(). Nothing to do here. */
    public void onResume() {
    }

    /** Records "rewarded" and keeps the session. */
    protected void notifyRewarded(RewardSession session) {
        rewardSession = session;
        notified.add("rewarded");
    }
}
