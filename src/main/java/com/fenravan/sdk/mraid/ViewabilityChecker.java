/*
 * Polls one AdManView's visibility on the main looper and reports changes and a single impression
 * to its listener. start checks at once and then reposts every second. check sets visible or hide
 * and timestamps the start of visibility; run fires the impression once that timestamp is duration
 * seconds old, which also stops the polling. cancel stops polling, release drops the view and
 * listener, and check does nothing until the checker is started and a listener is set.
 */
package com.fenravan.sdk.mraid;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.velviria.common.MzLog;
import com.velviria.man.view.AdManView;

/**
 * ScrollChecker's sibling for viewability: reports visible and hide on change, by the same test,
 * and impression once the view has stayed visible for duration seconds. Hiding restarts the count.
 * While started it checks itself once a second.
 */
public final class ViewabilityChecker implements Runnable {

    public final Context context;
    /**
     * Either "none", "visible" or "hide".
     */
    public String status = "none";
    public boolean enabled = true;
    public int duration = 0;
    public ViewabilityListener listener;
    public AdManView adView;
    public boolean started = false;
    public boolean impressed = false;
    public long visibleSince = -1;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public ViewabilityChecker(Context context) {
        this.context = context;
    }

    public final void start(AdManView adView) {
        MzLog.d("Viewability start " + duration);
        this.adView = adView;
        enabled = true;
        started = true;
        // Removing pending posts first keeps a repeated start from running two polling loops.
        handler.removeCallbacks(this);
        run();
    }

    @Override
    public final void run() {
        check();
        if (!started) return;
        if ("visible".equals(status) && !impressed
                && SystemClock.uptimeMillis() - visibleSince >= duration * 1000L) {
            impressed = true;
            listener.impression();
            // Returning without reposting ends the polling once the impression has been sent.
            return;
        }
        handler.postDelayed(this, 1000L);
    }

    public final void check() {
        // A detached view (no parent) changes neither the status nor the running count.
        if (!started || listener == null || adView == null || adView.getParent() == null) {
            return;
        }
        boolean visible = enabled && !ClickRouter.isAppInBackground(context, "1")
                && adView.getLocalVisibleRect(new Rect()) && adView.isShown();
        if (visible) {
            if (!"visible".equals(status)) {
                status = "visible";
                visibleSince = SystemClock.uptimeMillis();
                listener.visible(duration);
            }
        } else if (!"hide".equals(status)) {
            status = "hide";
            visibleSince = -1;
            listener.hide();
        }
    }

    public final void cancel() {
        started = false;
        handler.removeCallbacks(this);
    }

    public final void release() {
        listener = null;
        adView = null;
    }
}
