/*
 * Builds the Open Measurement session for an HTML ad shown in a WebView. The impression counts
 * when rendering begins, the native layer owns impression events, and no media events are owned.
 * Any failure, including a null WebView, yields a null session.
 */
package com.fenravan.sdk.omsdk;

import android.content.Context;
import android.webkit.WebView;

import com.iab.omid.library.cjnet.adsession.AdSession;
import com.iab.omid.library.cjnet.adsession.AdSessionConfiguration;
import com.iab.omid.library.cjnet.adsession.AdSessionContext;
import com.iab.omid.library.cjnet.adsession.CreativeType;
import com.iab.omid.library.cjnet.adsession.ImpressionType;
import com.iab.omid.library.cjnet.adsession.Owner;
import com.iab.omid.library.cjnet.adsession.Partner;
import com.velviria.common.MzLog;

public final class OmWebViewSession extends OmBaseSession {
    public OmWebViewSession(Context context) {
        super(context);
        logTag = "MZ_OMBanner_Webview";
    }

    @Override
    public final AdSession createAdSession(WebView webView) {
        MzLog.d(logTag + " getAdSession");
        Partner partner = null;
        AdSessionConfiguration adSessionConfiguration = null;
        AdSessionContext adSessionContext = null;
        AdSession adSession = null;
        try {
            partner = Partner.createPartner(
                    "Cjnet", "3.0.0");
            // instanceof is false only for a null WebView, which leaves the context null and so no
            // session is created.
            if (webView instanceof WebView) {
                // html 타입 일때
                adSessionContext = AdSessionContext.createHtmlAdSessionContext(
                        partner, webView, "","");
                // Arguments are creative type, impression type, impression owner, media events
                // owner, and false for isolating verification scripts.
                adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                        CreativeType.HTML_DISPLAY, ImpressionType.BEGIN_TO_RENDER
                        , Owner.NATIVE, Owner.NONE, false);
            }

            if (adSessionContext != null && adSessionConfiguration != null) {
                adSession = AdSession.createAdSession(
                        adSessionConfiguration, adSessionContext);
            }

            MzLog.d(logTag + "  adSessionContext: " + adSessionContext);
            MzLog.d(logTag + "  adSessionConfiguration: " + adSessionConfiguration);
            MzLog.d(logTag + "  session : " + adSession);

        } catch (Exception e) {
            if (MzLog.ISLOG) e.printStackTrace();
        }

        return adSession;
    }
}
