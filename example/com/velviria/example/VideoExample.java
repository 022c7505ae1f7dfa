/*
 * Drives one video ad through the SDK under Robolectric and prints what each stage produced.
 * showVideo builds the video AdData, requests it through the host helpers, plays the page load and
 * the page's success, then waits until the listener has seen success and the web view holds an OM
 * session. playEvent feeds single video events through the same bridge. The event loop in the test
 * has to run after showVideo returns, because the session it reads exists only once success has
 * been handled; one activity serves both the video and the banner that follows.
 */
package com.velviria.example;

import static com.velviria.example.ExampleHost.*;


import com.fenravan.sdk.omid.OmSessionBase;
import com.iab.omid.library.cjnet1.Omid;
import com.iab.omid.library.cjnet1.adsession.AdSession;
import com.velviria.common.MzLog;
import com.velviria.man.data.AdData;
import com.velviria.man.view.AdManView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * A video ad (api mode "4") measured with Open Measurement. The page's success carries a
 * verification entry; the SDK starts the OM session (its script host cannot be reached here, and
 * the session goes on), the page plays the video events, the host changes the volume and destroys
 * the view. What the OM stand-in recorded is printed; then a banner's success and its session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class VideoExample {

    public static final String VIDEO_SUCCESS = "{\"viewable_time\":1,\"used_mraid\":\"0\",\"verification\":[{"
            + "\"apiFramework\":\"omid\",\"vendorKey\":\"vendor-one\","
            + "\"vendorParams\":\"k=v\",\"vendorUrl\":\"https://verify.example/omid.js\"}]}";

    public static final String[] VIDEO_EVENTS = {"start", "firstQ", "midQ", "thirdQ", "volume_change",
            "video_pause", "video_resume", "complete"};

    /** The host's video request, up to the page's success and the OM session stored on the web view. */
    public static AdManView showVideo(HostActivity activity, PrintingListener listener) {
        AdData adData = new AdData();
        // The arguments follow AdLoader's field order: id "video", api mode "4" (the video mode
        // OmsdkManager checks), publisher 1001, media 2002, section 3003, store URL, app id, app
        // name and a 320 by 180 area.
        adData.major("video", "4", 1001, 2002, 3003, "https://store.example/app", "com.example.host", "Host", 320, 180);
        adData.movie("1", "0", "1", "1", "1", "1", "1");
        adData.setServerType("ssp");
        adData.setIsInLayout("1");
        AdManView view = requestAd(activity, adData, listener);
        playPageLoad(view, 100);
        // The adStart parameters are printed only when the page actually called adStart during the
        // load; opt does not throw, so a key missing from params prints as null.
        if (!page(view).calls("adStart").isEmpty()) {
            JSONObject params = view.mzWebview.params;
            for (String key : new String[]{"adno", "auto_play", "auto_replay", "click_full_area", "muted",
                    "viewability", "sound_btn_show", "click_btn_show", "skip_btn_show", "elementMode"}) {
                System.out.println("adStart " + key + ": " + params.opt(key));
            }
        }
        // the SDK's own log shows the OM script request and how it ended
        MzLog.ISLOG = true;
        // Logging is switched on only around the success and reset in finally, so a waitFor
        // timeout does not leave ISLOG set.
        try {
            bridge(view).adSuccuss("guarantee", "200", VIDEO_SUCCESS);
            // Success alone is not enough, because OmSessionHandler.handle assigns omsdkSession to
            // the web view later; the wait covers both.
            waitFor(() -> listener.has("onAdSuccessCode") && view.mzWebview.omsdkSession != null);
        } finally {
            MzLog.ISLOG = false;
        }
        // ShadowLog keeps the SDK's log lines, so the OM script request and how it ended can be
        // read back after the wait; only those two prefixes are printed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MzLog.TAG)) {
            if (item.msg.startsWith("request url") || item.msg.startsWith("networkFail")) {
                System.out.println("OM script " + item.msg);
            }
        }
        return view;
    }

    /** The page reports one video event, with its volume; waits until the listener has it. */
    public static void playEvent(AdManView view, PrintingListener listener, String type, String volume) {
        // The volume travels as a quoted string inside the event JSON, e.g. {"volume":"0.5"}.
        bridge(view).adEvent(type, "video", "{\"volume\":\"" + volume + "\"}");
        // Waiting for each event before the next is sent keeps the events in order as the listener
        // records them.
        waitFor(() -> listener.has("onAdEvent " + view.getAdData().getId() + " " + type + " "));
    }

    @Test
    public void video() throws Exception {
        registerAdvertisingIdService("example-ad-id-0005", false);
        HostActivity activity = startActivity();
        PrintingListener listener = new PrintingListener("video listener:");
        AdManView view = showVideo(activity, listener);
        // The session and its AdSession are captured before onDestroy resets the web view's OM
        // state, so they can still be printed afterwards.
        OmSessionBase session = view.mzWebview.omsdkSession;
        AdSession om = session.adSession;
        System.out.println("OM session: " + session.getClass().getSimpleName() + ", verification scripts:");
        System.out.print(session.verificationScripts.get(0));
        for (String type : VIDEO_EVENTS) {
            // Only volume_change carries 0.3; every other event carries 0.5.
            playEvent(view, listener, type, "volume_change".equals(type) ? "0.3" : "0.5");
        }
        System.out.println("host: omChangeVolume(0.8), then onDestroy");
        view.omChangeVolume(0.8f);
        view.onDestroy();
        System.out.println("OM active: " + Omid.isActive() + " (version " + Omid.getVersion() + ")");
        // A session that never registered a view prints "none" instead of throwing.
        System.out.println("OM registered view: " + (om.adView == null ? "none" : om.adView.getClass().getSimpleName()));
        // The "loaded" entry comes from notifyLoaded in OmSessionHandler.handle; it is matched by
        // prefix because the entry may carry more text.
        System.out.println("OM loaded: " + om.events.stream().anyMatch(e -> e.startsWith("loaded")));
        System.out.println("OM session events: " + om.events);
        System.out.println("OM finished: " + om.finished);

        PrintingListener bannerListener = new PrintingListener("banner listener:");
        // The banner's success carries no verification list; its session is waited for separately
        // because it is set only when handle runs.
        AdManView banner = BannerExample.showBanner(activity, bannerListener, "{\"viewable_time\":1,\"used_mraid\":\"0\"}");
        waitFor(() -> banner.mzWebview.omsdkSession != null);
        System.out.println("banner OM session: " + banner.mzWebview.omsdkSession.getClass().getSimpleName()
                + ", events: " + banner.mzWebview.omsdkSession.adSession.events);
    }
}
