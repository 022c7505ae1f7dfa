// Stand-in for the Open Measurement SDK (partner build cjnet1), not served by any registry:
// only the members this project calls. It keeps what it is told so it can be read back.
package com.iab.omid.library.cjnet1.adsession;

import android.webkit.WebView;

/** What a session measures: here only an HTML ad in a WebView. */
public final class AdSessionContext {
    public final Partner partner;
    public final WebView webView;
    public final String contentUrl;
    public final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String contentUrl,
            String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.contentUrl = contentUrl;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView,
            String contentUrl, String customReferenceData) {
        return new AdSessionContext(partner, webView, contentUrl, customReferenceData);
    }
}
