/*
 * Builds the OMID ad session for an HTML banner shown in a WebView, giving
 * OmSessionBase.createOmObjects the HTML-display session it then creates ad events for and
 * registers the view with. Any failure here yields a null session instead of a thrown exception.
 */
package com.fenravan.sdk.omid;

import android.content.Context;
import android.webkit.WebView;

import com.iab.omid.library.cjnet1.adsession.AdSession;
import com.iab.omid.library.cjnet1.adsession.AdSessionConfiguration;
import com.iab.omid.library.cjnet1.adsession.AdSessionContext;
import com.iab.omid.library.cjnet1.adsession.CreativeType;
import com.iab.omid.library.cjnet1.adsession.ImpressionType;
import com.iab.omid.library.cjnet1.adsession.Owner;
import com.iab.omid.library.cjnet1.adsession.Partner;
import com.velviria.common.MzLog;

public final class OmBannerSession extends OmSessionBase {
	
    public OmBannerSession(Context context) {
        super(context);
        // Set after super returns, so the base constructor's own log line still uses the default
        // tag.
        tag = "MZ_OMBanner_Webview";
    }

	@Override
	public final AdSession createAdSession(WebView webView) {
		AdSession session = null;
		MzLog.d(tag + " getAdSession");

		try {
			AdSessionContext adSessionContext = null;
			AdSessionConfiguration adSessionConfiguration = null;
			Partner partner = Partner.createPartner("Cjnet1", "3.1.1");
			// False for a null WebView, which leaves both objects null, so no session is created
			// and null is returned.
			if (webView instanceof WebView) {
				adSessionContext = AdSessionContext.createHtmlAdSessionContext(partner, webView, "", "");
				// HTML display creative, impression counted when rendering begins, impressions
				// owned natively, no media-event owner, verification scripts not isolated.
				adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(CreativeType.HTML_DISPLAY,ImpressionType.BEGIN_TO_RENDER, Owner.NATIVE, Owner.NONE, false);
			}
			
			if(adSessionContext != null && adSessionConfiguration != null){
				session = AdSession.createAdSession(adSessionConfiguration, adSessionContext);
			}
			
			MzLog.d(tag + "  adSessionContext: " + adSessionContext);
			MzLog.d(tag + "  adSessionConfiguration: " + adSessionConfiguration);
			MzLog.d(tag + "  session : " + session);
		} catch(Exception ex) {
			if (MzLog.ISLOG) {
				ex.printStackTrace();
			}
		}

		return session;
	}
}
