/*
 * Carries one WebView load error to the ad listener. Its run method posts a callback onto the
 * MzWebView event handler. That callback reports the failure with the ad's id, or with an empty id
 * when no ad data is held.
 */
package com.fenravan.sdk.webview;

import com.velviria.man.data.AdData;

public final class AdErrorTask implements java.lang.Runnable {
    public final Object target;
    public final String errorCode;
    public final String description;
    public final String failingUrl;
    public final MzWebView mzWebView;
    public final AdData adData;

    public AdErrorTask(MzWebView mzWebView, Object target, AdData ad,
                String errorCode, String description, String failingUrl) {
        this.mzWebView = mzWebView;
        this.target = target;
        this.adData = ad;
        this.errorCode = errorCode;
        this.description = description;
        this.failingUrl = failingUrl;
    }

    @Override
    public final void run() {
        // adListener is read again inside the posted callback, so a listener cleared before the
        // callback runs gets no call.
        this.mzWebView.eventHandler.post(() -> {
            if (this.mzWebView.adListener != null) {
                if (this.adData != null) {
                    this.mzWebView.adListener.onAdErrorCode(this.target, this.adData.getId(), this.errorCode, this.description, this.failingUrl);
                } else {
                    this.mzWebView.adListener.onAdErrorCode(this.target, "", this.errorCode, this.description, this.failingUrl);
                }
            }
        });
    }
}
