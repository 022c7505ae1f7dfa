/*
 * Holds the view, ad and target for a permission callback; run hands them to the event handler,
 * where PermissionCallbackTask makes the listener call.
 */
package com.fenravan.sdk.webview;

import com.velviria.man.data.AdData;

public final class PermissionTask implements java.lang.Runnable {
    public final Object target;
    public final MzWebView mzWebView;
    public final AdData adData;

    public PermissionTask(MzWebView mzWebView, AdData ad, Object target) {
        this.mzWebView = mzWebView;
        this.adData = ad;
        this.target = target;
    }


    @Override
    public final void run() {
        this.mzWebView.eventHandler.post(new PermissionCallbackTask(this));
    }
}
