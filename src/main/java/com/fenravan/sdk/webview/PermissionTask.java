package com.fenravan.sdk.webview;

import com.velviria.man.data.AdData;

public final class PermissionTask implements java.lang.Runnable {
    public final Object target;
    public final MzWebView webState;
    public final AdData adData;

    public PermissionTask(MzWebView webState, AdData ad, Object target) {
        this.webState = webState;
        this.adData = ad;
        this.target = target;
    }


    @Override
    public final void run() {
        // eventHandler must be non-null, because the listener call runs on its thread.
        this.webState.eventHandler.post(new PermissionCallbackTask(this));
    }
}
