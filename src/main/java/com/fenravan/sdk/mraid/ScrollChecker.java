/*
 * Tracks how much of an ad view is on screen and reports changes to a VisibilityCallback. start
 * attaches a ScrollListener to the view's tree observer, which calls check on every scroll. check
 * measures the visible share and fires hide or visible only when status changes, and percent
 * whenever the number changes. stop detaches the listener. callback must be assigned before start,
 * since check calls it without a null test.
 */
package com.fenravan.sdk.mraid;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.velviria.common.MzLog;
import com.velviria.man.view.AdManView;

public final class ScrollChecker {

    public final Context context;
    /**
     * Last reported state: "statusnone" before any report, then "hide" or "visible"; it suppresses
     * repeated hide and visible calls.
     */
    public String status = "statusnone";
    public boolean started = false;
    public ScrollListener scrollListener;
    public ViewTreeObserver viewTreeObserver;
    public AdManView adView;
    public VisibilityCallback callback;
    public boolean enabled = true;
    /**
     * Last percentage sent; reset to -1 on each hide so the next visible check always sends
     * percent.
     */
    public int lastPercent = -1;

    public ScrollChecker(Context context) {
        this.context = context;
        MzLog.d("MraidScrollcheck init");
    }

    public final void start(AdManView adView) {
        MzLog.d("MraidScrollcheck request");
        // The listener on an earlier view's tree is removed before another view is taken.
        if (this.adView != null && this.adView != adView) stop();
        this.adView = adView;
        enabled = true;
        MzLog.d("MraidScrollcheck check");
        started = true;
        if (this.adView != null) {
            check();
        } else {
            MzLog.e("MraidScrollcheck visibleCheck if(checkView != null && checkView.getParent() != null){ else");
            stop();
            return;
        }

        // A listener is added only when none is registered, so repeated start calls on the same
        // view don't stack listeners. stop clears the observer, so a later start attaches again.
        if (viewTreeObserver == null) {
            MzLog.d("MraidScrollcheck viewTreeObserver OnScrollChangedListener");
            viewTreeObserver = adView.getViewTreeObserver();
            scrollListener = new ScrollListener(this);
            viewTreeObserver.addOnScrollChangedListener(scrollListener);
        }
    }

    public final void check() {
        if (!started) {
            MzLog.e("MraidScrollcheck ---> isStart is false");
            return;
        }

        // Background or disabled sends hide and percent(0) on every call, even when already
        // hidden, unlike the later hide paths.
        if (ClickRouter.isAppInBackground(context, "1") || !enabled) {
            MzLog.e("MraidScrollcheck ---> checkView no show");

            MzLog.e("MraidScrollcheck ---> HIDE");
            callback.hide();
            callback.percent(0);

            status = "hide";
            lastPercent = -1;
            return;
        }

        if (adView == null) {
            MzLog.e("MraidScrollcheck ---> checkview is null");
            return;
        }

        if (adView.getParent() == null) {
            MzLog.e("MraidScrollcheck ---> checkviewParent is null");
            return;
        }

        Rect parentBounds = new Rect();
        ((View) adView.getParent()).getHitRect(parentBounds);
        // getLocalVisibleRect overwrites the parent hit rect.
        if (!adView.getLocalVisibleRect(parentBounds)) {
            if (!"hide".equals(status)) {
                callback.hide();
                callback.percent(0);
            }

            status = "hide";
            lastPercent = -1;
            return;
        }

        if (!adView.isShown()) {
            MzLog.e("MraidScrollcheck ---> checkView no show");
            if (!"hide".equals(status)) {
                MzLog.e("MraidScrollcheck ---> HIDE");
                callback.hide();
                callback.percent(0);
            }

            status = "hide";
            lastPercent = -1;

        } else {
            Rect rect = new Rect();
            adView.getGlobalVisibleRect(rect);
            // Percentage is the share of the view's own area on screen: a 100x50 visible rect of a
            // 100x100 view gives 5000*100/10000 = 50. A zero-size view divides 0 by 0, and the
            // resulting NaN casts to 0.
            double visibleArea = rect.width() * rect.height();
            double totalArea = adView.getWidth() * adView.getHeight();
            int percentage = (int) ((visibleArea * 100) / totalArea);
            MzLog.e("MraidScrollcheck -> SHOW!!! [ VIEW : " + visibleArea + " / TOTAL" + totalArea + " ] / ( PER : " + percentage + "% )");
            MzLog.e("MraidScrollcheck status---> " + status);

            if (percentage >= 0) {
                if (!status.equals("visible")) {
                    callback.visible(percentage);
                    status = "visible";
                }
            } else {
                if (!status.equals("hide")) {
                    callback.hide();
                    callback.percent(0);

                    status = "hide";
                }
            }
            // On a transition, percent follows visible, so entering view at 50% sends visible(50)
            // and then percent(50).
            if (lastPercent != percentage) {
                callback.percent(percentage);
            }
            lastPercent = percentage;
        }
    }

    public final void stop() {
        MzLog.d("MraidScrollcheck stop");
        started = false;
        if (adView != null) {
            // The observer is read again from the view because a view's observer is not guaranteed
            // to stay valid, and removal must go through the live one.
            viewTreeObserver = adView.getViewTreeObserver();
            viewTreeObserver.removeOnScrollChangedListener(scrollListener);
            MzLog.d("MraidScrollcheck viewTreeObserver removeOnScrollChangedListener");
            this.scrollListener = null;
            this.viewTreeObserver = null;
        }
    }
}
