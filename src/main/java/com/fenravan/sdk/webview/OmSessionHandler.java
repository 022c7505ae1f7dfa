/*
 * Turns a started OM session into a live one. It builds the OM objects on the web view's WebView,
 * marks the session active and signals loaded. Only banner sessions get an impression immediately.
 * The session is published on the web view last, so code waiting on omsdkSession sees it fully set
 * up.
 */
package com.fenravan.sdk.webview;

import com.fenravan.sdk.omid.OmBannerSession;
import com.fenravan.sdk.omid.OmSessionBase;

/**
 * Finishes an OM session once its script request has reported back, and hands it to the web view
 * so the page's video events reach it.
 */
public final class OmSessionHandler {
    public final OmSessionBase session;
    public final MzWebView mzWebView;

    public OmSessionHandler(OmSessionBase session, MzWebView mzWebView) {
        this.session = session;
        this.mzWebView = mzWebView;
    }

    public final void handle() {
        session.createOmObjects(mzWebView.webView);
        session.sessionActive = true;
        session.notifyLoaded();
        if (session instanceof OmBannerSession) {
            session.onImpression(null);
        }
        mzWebView.omsdkSession = session;
    }
}
