// Stand-in for the Zensatia mediation host SDK (the ad service that loads this project's adapters;
// not rebuilt): only the members the adapters use. It keeps what it is told so it can be read back.
package com.zensatia.ads.mediation.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import com.zensatia.ads.mediation.AdContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Host base class of banner adapters. */
public abstract class BaseAdView extends LinearLayout {
    /** What the adapter told the host, in order: "request", "loaded", "failed", "clicked". */
    public final List<String> notified = Collections.synchronizedList(new ArrayList<>());

    public BaseAdView(Context context) {
        super(context);
    }

    public abstract void load(AdContext adContext);

    /** Lifecycle hook; adapters call super.onResume(). Nothing to do here. */
    public void onResume() {
    }

    /** Lifecycle hook; adapters call super.onPause(). Nothing to do here. */
    public void onPause() {
    }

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
}
