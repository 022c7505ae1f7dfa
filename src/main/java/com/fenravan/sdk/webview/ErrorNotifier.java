/*
 * Delivers one WebView load error to the controller's adListener.onAdErrorCode by posting it to
 * eventHandler. It does not null-check eventHandler or adListener, so the caller has to.
 */
package com.fenravan.sdk.webview;

import com.velviria.man.data.AdData;

public final class ErrorNotifier implements Runnable {

    public final Object view;
    public final AdData adData;
    public final String errorCode;
    public final String errorMsg;
    public final String url;
    public final MzWebView controller;

    public ErrorNotifier(MzWebView controller, Object view, AdData adData, String errorCode, String errorMsg, String url) {
        this.controller = controller;
        this.view = view;
        this.adData = adData;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.url = url;
    }

    @Override
    public void run() {
        controller.eventHandler.post(new Runnable() {
           @Override
           public void run() {
               // A missing adData is reported with an empty id instead of failing.
               controller.adListener.onAdErrorCode(view, adData != null ? adData.getId() : "", errorCode, errorMsg, url);
           }
        });
    }
}
