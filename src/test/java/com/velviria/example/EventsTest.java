/*
 * Sends page events through the banner's JsBridge and checks what reaches the listener, MzLog and
 * the page. adEvent, adFail, adLog and adForegroundCheck are each checked, and a repeated adEvent
 * type is dropped while adMraid events always pass. After "imp", the page is told it is viewable,
 * and the viewability call follows once the viewable_time from the success JSON has run while
 * visible. Time is advanced with idleFor on the main looper, and MzLog's static flags are reset
 * after each test.
 */
package com.velviria.example;

import static com.velviria.example.ExampleHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fenravan.sdk.bridge.JsBridge;
import com.fenravan.sdk.mraid.ScrollChecker;
import com.velviria.common.MzLog;
import com.velviria.man.view.AdManView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Page events through the bridge, and viewability after "imp". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class EventsTest {

    @After
    public void resetLog() {
        // All three MzLog flags are static and are switched on by one test, so they are cleared
        // together.
        MzLog.ISLOG = MzLog.ISJAVALOG = MzLog.ISUPDATELOG = false;
        MzLog.DESTROY();
    }

    private static AdManView banner(PrintingListener listener, String successJson) {
        registerAdvertisingIdService("test-ad-id", false);
        return BannerExample.showBanner(startActivity(), listener, successJson);
    }

    private static void idleSeconds(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static List<String> eventTypes(PrintingListener listener) {
        List<String> out = new ArrayList<>();
        synchronized (listener.calls) {
            // The third space-separated token is the event type, for example "start" from
            // "onAdEvent banner start  {}". The list is locked while read because the listener
            // records calls from other threads.
            for (String c : listener.calls) if (c.startsWith("onAdEvent")) out.add(c.split(" ")[2]);
        }
        return out;
    }

    @Test
    public void pageEventsReachListenerAndPage() {
        PrintingListener listener = new PrintingListener("test:");
        AdManView view = banner(listener, "{}");
        JsBridge bridge = bridge(view);

        bridge.adEvent("adclick", "", "{}");
        bridge.adFail("nofill", "204", "{}");
        waitFor(() -> listener.has("onAdEvent banner adclick  {}")
                && listener.has("onAdFailCode banner nofill 204 {}"));

        // All three flags are switched on before adLog so that the page's line reaches MzLog.LOG.
        MzLog.ISLOG = MzLog.ISJAVALOG = MzLog.ISUPDATELOG = true;
        bridge.adLog("log", "", "page line");
        waitFor(() -> MzLog.LOG.contains("page line"));

        setAppForeground(true);
        bridge.adForegroundCheck("check", "", "{}");
        // In the foreground, the check is answered to the page through bridgeForegroundCheck.
        waitFor(() -> page(view).calls("bridgeForegroundCheck").size() == 1);
        setAppForeground(false);
        bridge.adForegroundCheck("check", "", "{\"n\":1}");
        // In the background, the listener gets app_lifecycle_back 5000 with the sent JSON instead,
        // and the page is not called a second time.
        waitFor(() -> listener.has("onAdEvent banner app_lifecycle_back 5000 {\"n\":1}"));
        assertEquals(1, page(view).calls("bridgeForegroundCheck").size());
    }

    @Test
    public void repeatedEventTypeIsDroppedButMraidEventsAreNot() {
        PrintingListener listener = new PrintingListener("test:");
        AdManView view = banner(listener, "{}");
        JsBridge bridge = bridge(view);
        // Each row is a type, its channel and whether it is delivered. The second start repeats
        // the last plain event and is dropped. Both mraid resizes pass and do not reset it, so the
        // start after them is dropped too. Only after midQ is start delivered again.
        Object[][] sent = {{"start", "", true}, {"start", "", false}, {"resize", "mraid", true},
                {"resize", "mraid", true}, {"start", "", false}, {"midQ", "", true}, {"start", "", true}};
        for (Object[] event : sent) {
            int before = eventTypes(listener).size();
            if ("mraid".equals(event[1])) bridge.adMraid((String) event[0], "mraid", "{}");
            else bridge.adEvent((String) event[0], "", "{}");
            // each delivered event is awaited before the next is sent, so the order is kept
            waitFor(() -> !(Boolean) event[2] || eventTypes(listener).size() == before + 1);
        }
        assertEquals(List.of("start", "resize", "resize", "midQ", "start"), eventTypes(listener));
    }

    @Test
    public void impReportsViewabilityAfterViewableTime() {
        PrintingListener listener = new PrintingListener("test:");
        AdManView view = banner(listener, "{\"viewable_time\":2,\"used_mraid\":\"1\"}");
        // Waiting for setSupports makes sure the MRAID page setup has run before "imp" is sent.
        waitFor(() -> page(view).calls("setSupports").size() == 1);

        bridge(view).adEvent("imp", "", "{}");
        waitFor(() -> listener.has("onAdEvent banner imp"));
        assertEquals(List.of("javascript:setIsViewable('true')"), page(view).calls("setIsViewable"));
        // On "imp", the page is told it is viewable and gets an exposure of "100" at once.
        assertEquals(List.of("javascript:bridgeExposureEvent('100')"), page(view).calls("bridgeExposureEvent"));
        idleSeconds(1);
        assertTrue(page(view).calls("bridgeViewabilityCall").isEmpty());
        idleSeconds(1);
        // With viewable_time 2, the viewability call comes after two seconds, not after one.
        assertEquals(1, page(view).calls("bridgeViewabilityCall").size());
    }

    @Test
    public void viewabilityCountRestartsOnHideAndImpressesOnce() {
        PrintingListener listener = new PrintingListener("test:");
        // viewable_time is 3 here, so two visible seconds before hiding are not enough.
        AdManView view = banner(listener, "{\"viewable_time\":3,\"used_mraid\":\"1\"}");
        bridge(view).adEvent("imp", "", "{}");
        waitFor(() -> listener.has("onAdEvent banner imp"));

        idleSeconds(2);
        view.setVisibility(View.GONE);
        idleSeconds(1);
        assertEquals(List.of("javascript:setIsViewable('true')", "javascript:setIsViewable('false')"),
                page(view).calls("setIsViewable"));
        view.setVisibility(View.VISIBLE);
        idleSeconds(1);
        // Showing the view again sends a third setIsViewable.
        assertEquals(3, page(view).calls("setIsViewable").size());
        idleSeconds(2);
        assertTrue(page(view).calls("bridgeViewabilityCall").isEmpty());
        idleSeconds(1);
        // Three seconds after showing again is still too early. The call comes in the fourth, so
        // the two seconds counted before hiding were not kept.
        assertEquals(1, page(view).calls("bridgeViewabilityCall").size());
        idleSeconds(5);
        // Five more visible seconds add no second call, so viewability is reported once.
        assertEquals(1, page(view).calls("bridgeViewabilityCall").size());

        new ScrollChecker(view.getContext()).start(null); // no view: stopped, nothing registered
    }
}
