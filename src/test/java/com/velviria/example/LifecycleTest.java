/*
 * Plays the host's lifecycle calls on a shown MRAID banner and checks what the page web view
 * receives. onPause and onResume are passed to the web view. After "imp", a window focus loss and
 * regain each reach the page as one setIsViewable. onDestroy detaches the web view at once and
 * destroys it only after 300 ms, and removing the view from the container then reports a "destroy"
 * event.
 */
package com.velviria.example;

import static com.velviria.example.ExampleHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.fenravan.sdk.webview.MzWebView;
import com.velviria.man.view.AdManView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/** The host's lifecycle calls on a shown banner, as LifecycleExample joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class LifecycleTest {

    /**
     * viewable_time 1 and used_mraid "1" turn on the viewability checks that the focus changes
     * exercise.
     */
    private static final String MRAID_SUCCESS = "{\"viewable_time\":1,\"used_mraid\":\"1\"}";

    @Test
    public void pauseResumeFocusDestroyDetach() {
        registerAdvertisingIdService("test-ad-id", false);
        HostActivity activity = startActivity();
        PrintingListener listener = new PrintingListener("test:");
        AdManView view = BannerExample.showBanner(activity, listener, MRAID_SUCCESS);
        PageWebView page = page(view);
        WebView webView = view.mzWebview.webView;

        view.onPause();
        assertTrue(page.wasOnPauseCalled());
        // Pausing alone has not resumed the page, so the next assertion shows that onResume was
        // passed on.
        assertFalse(page.wasOnResumeCalled());
        view.onResume();
        assertTrue(page.wasOnResumeCalled());

        bridge(view).adEvent("imp", "", "");
        waitFor(() -> listener.has("onAdEvent banner imp"));
        // both checkers hide and show again, the page is told once each time
        view.onWindowFocusChanged(false);
        view.onWindowFocusChanged(true);
        waitFor(() -> true);
        // The first "true" comes from "imp", and the "false" and second "true" from the focus loss
        // and regain.
        assertEquals(List.of("javascript:setIsViewable('true')", "javascript:setIsViewable('false')",
                "javascript:setIsViewable('true')"), page.calls("setIsViewable"));

        MzWebView web = view.mzWebview;
        view.onDestroy();
        // onDestroy takes the web view out of its parent at once, but has not destroyed it yet.
        assertNull(webView.getParent());
        assertFalse(page.wasDestroyCalled());
        web.destroy(); // a second teardown within the 300 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // After the 300 ms delay the web view has been destroyed, with the second teardown in
        // between.
        assertTrue(page.wasDestroyCalled());

        activity.container.removeView(view);
        // Removing the destroyed view from the host's layout reports a "destroy" event to the
        // listener.
        waitFor(() -> listener.has("onAdEvent banner destroy destroy"));
    }
}
