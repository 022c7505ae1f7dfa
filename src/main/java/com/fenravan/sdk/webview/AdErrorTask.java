package com.fenravan.sdk.webview;

import com.velviria.man.data.AdData;

/**
 * Carries a WebView load error to the ad listener.
 */
public final class AdErrorTask implements java.lang.Runnable {
    public final Object target;
    public final String errorCode;
    public final String description;
    public final String failingUrl;
    public final MzWebView webState;
    public final AdData adData;

    public AdErrorTask(MzWebView webState, Object target, AdData ad,
                String errorCode, String description, String failingUrl) {
        this.webState = webState;
        this.target = target;
        this.adData = ad;
        this.errorCode = errorCode;
        this.description = description;
        this.failingUrl = failingUrl;
    }

    @Override
    public final void run() {
        // The listener is checked when this block runs on eventHandler's thread, not at
        // construction. A null ad sends an empty id.
        this.webState.eventHandler.post(() -> {
            if (this.webState.adListener != null) {
                if (this.adData != null) {
                    this.webState.adListener.onAdErrorCode(this.target, this.adData.getId(), this.errorCode, this.description, this.failingUrl);
                } else {
                    this.webState.adListener.onAdErrorCode(this.target, "", this.errorCode, this.description, this.failingUrl);
                }
            }
        });
    }
}
