/*
 * Checks the OM sessions that a shown ad opens, through the events each AdSession records. A video
 * ad gets an OmVideoSession, shared with the web view's omsdkManager, with one verification
 * script, and is registered on the web view. It is marked loaded, and it is finished once even
 * though onDestroy and a direct call both finish it. A banner gets an OmBannerSession that records
 * its impression, once the session exists.
 */
package com.velviria.example;

import static com.velviria.example.ExampleHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenravan.sdk.omid.OmBannerSession;
import com.fenravan.sdk.omid.OmSessionBase;
import com.fenravan.sdk.omid.OmVideoSession;
import com.fenravan.sdk.verification.Verification;
import com.iab.omid.library.cjnet1.Omid;
import com.iab.omid.library.cjnet1.adsession.AdSession;
import com.velviria.man.view.AdManView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class VideoOmTest {

    @Test
    public void videoSessionIsLoadedThenFinishedOnceOnDestroy() {
        // Omid.active is cleared first, so the isActive check below shows that showing the video
        // activated it.
        Omid.active = false;
        registerAdvertisingIdService("test-ad-id", false);
        PrintingListener listener = new PrintingListener("test:");
        AdManView view = VideoExample.showVideo(startActivity(), listener);
        OmSessionBase session = view.mzWebview.omsdkSession;
        AdSession om = session.adSession;

        assertTrue(session instanceof OmVideoSession);
        assertSame(session, view.mzWebview.omsdkManager.adSession);
        assertTrue(Omid.isActive());
        Verification v = (Verification) session.verificationScripts.get(0);
        assertEquals(List.of(1, "omid", "vendor-one", "k=v", "https://verify.example/omid.js"),
                List.of(session.verificationScripts.size(), v.apiFramework, v.vendorKey, v.vendorParams, v.vendorUrl));
        assertSame(view.mzWebview.webView, om.adView);

        // Every video event is played with the value "0.5", and a volume change follows. None of
        // these adds to the events checked at the end.
        for (String type : VideoExample.VIDEO_EVENTS) VideoExample.playEvent(view, listener, type, "0.5");
        view.omChangeVolume(0.8f);
        // MzWebView.destroy finishes both omsdkSession and the manager's adSession: the same session
        view.onDestroy();
        // This is a further finish on a session that is already finished.
        session.finishSession();

        // "finish" appears once, so the repeated finishing is recorded only once, and the video
        // was loaded as not skippable, not auto-playing and with no position.
        assertEquals(List.of("registerAdView", "loaded:skippable=false autoPlay=false position=null", "finish"), om.events);
        assertTrue(om.finished);
    }

    @Test
    public void bannerSessionRecordsItsImpression() {
        registerAdvertisingIdService("test-ad-id", false);
        AdManView view = BannerExample.showBanner(startActivity(), new PrintingListener("test:"), "{\"viewable_time\":1}");
        // The banner's session may not exist right after showBanner, so the test waits for it.
        waitFor(() -> view.mzWebview.omsdkSession != null);

        assertTrue(view.mzWebview.omsdkSession instanceof OmBannerSession);
        assertEquals(List.of("registerAdView", "loaded", "impression"), view.mzWebview.omsdkSession.adSession.events);
    }
}
