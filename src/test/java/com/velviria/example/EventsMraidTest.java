/*
 * Sends MRAID commands and link navigations from a shown banner, and calls ClickRouter.goClickUrl
 * directly, then reads which activities were started. started() formats each started Intent, and
 * the successive asserts show that it returns only the activities started since the previous call.
 * follow calls the page client's shouldOverrideUrlLoading, as if the page had navigated. The
 * second test routes links first with no activity check, then with only an https browser installed
 * and activity checks on, which sends each scheme to its own fallback.
 */
package com.velviria.example;

import static com.velviria.example.ExampleHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.fenravan.sdk.mraid.ClickRouter;
import com.velviria.man.view.AdManView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** MRAID commands and links from the page, and ClickRouter's routing by scheme. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class EventsMraidTest {

    /** The started activities as "action data [type]". */
    private static List<String> started() {
        List<String> out = new ArrayList<>();
        for (Intent i : EventsExample.startedActivities()) {
            out.add(i.getAction() + " " + i.getData() + (i.getType() != null ? " " + i.getType() : ""));
        }
        return out;
    }

    private static void follow(AdManView view, String link) {
        page(view).getWebViewClient().shouldOverrideUrlLoading(view.mzWebview.webView, link);
    }

    @Test
    public void mraidCommandsAndLinks() throws Exception {
        registerAdvertisingIdService("test-ad-id", false);
        HostActivity activity = startActivity();
        PrintingListener listener = new PrintingListener("test:");
        AdManView view = BannerExample.showBanner(activity, listener, "{}");

        // An MRAID "open" yields both an adclick event and an open event, and starts a VIEW intent
        // for the URL.
        bridge(view).adMraid("open", "mraid", "{\"url\":\"https://ad.example/a\"}");
        waitFor(() -> listener.has("onAdEvent banner adclick") && listener.has("onAdEvent banner open  {\"url\""));
        assertEquals(List.of("android.intent.action.VIEW https://ad.example/a"), started());

        // The URL-encoded url parameter is decoded before it is opened.
        follow(view, "mraid://open?url=https%3A%2F%2Fad.example%2Fb");
        assertEquals(List.of("android.intent.action.VIEW https://ad.example/b"), started());
        follow(view, "mraid://close");
        waitFor(() -> listener.has("onAdEvent banner close"));

        File picture = File.createTempFile("picture", ".png");
        Files.write(picture.toPath(), new byte[]{1, 2, 3, 4, 5});
        String store = "mraid://storePicture?url=" + Uri.encode(picture.toURI().toString());
        follow(view, store);
        // The short sleep gives a possible save time to happen before the test asserts that none
        // did.
        Thread.sleep(100);
        assertTrue(EventsExample.savedPictures(activity).isEmpty());
        // storePicture on the ad data set to "1" enables saving, so the same link now stores the
        // 5-byte file.
        view.mzWebview.adData.storePicture = "1";
        follow(view, store);
        waitFor(() -> EventsExample.savedPictures(activity).toString().contains(picture.getName() + " (5 bytes)"));
        picture.delete();

        view.mzWebview.mraidHandler.handleMraidUrl("mraid://");
        // A URL with no command and a playVideo with no url start nothing, as the assert below
        // shows only the later video.
        view.mzWebview.mraidHandler.handleMraidUrl("mraid://playVideo");
        follow(view, "mraid://playVideo?url=https%3A%2F%2Fcdn.example%2Fv.mp4");
        waitFor(() -> listener.has("onAdEvent banner playVideo  {\"url\":\"https:\\/\\/cdn.example\\/v.mp4\"}"));
        assertEquals(List.of("android.intent.action.VIEW https://cdn.example/v.mp4 video/*"), started());

        // a plain link: adclick at once, routing 300 ms later
        follow(view, "https://ad.example/c");
        waitFor(() -> listener.calls.stream().filter(c -> c.startsWith("onAdEvent banner adclick")).count() == 2);
        // At 299 ms the routing has not run. One more millisecond reaches the 300 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(299));
        assertTrue(started().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        follow(view, "market://details?id=com.example.app");
        follow(view, "tel:021234");
        // The market and tel links take the same 300 ms delay, and are then started in order, tel
        // as DIAL.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("android.intent.action.VIEW https://ad.example/c",
                "android.intent.action.VIEW market://details?id=com.example.app",
                "android.intent.action.DIAL tel:021234"), started());
    }

    @Test
    public void clickRouterTriesSchemesInOrderWithFallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        String[] links = {"HTTPS://web.example/a", "coupang://item/1", "market://details?id=com.example.app",
                "tel:021234", "sms:010?body=hi", "mailto:ad@web.example", "other://x", "no-scheme"};
        // Eight links give seven intents. The upper-case HTTPS is still viewed, sms becomes SENDTO
        // on "smsto:", and "no-scheme" starts nothing.
        for (String link : links) ClickRouter.goClickUrl(app, link);
        assertEquals(List.of("android.intent.action.VIEW HTTPS://web.example/a",
                "android.intent.action.VIEW coupang://item/1",
                "android.intent.action.VIEW market://details?id=com.example.app",
                "android.intent.action.DIAL tel:021234",
                "android.intent.action.SENDTO smsto:010?body=hi",
                "android.intent.action.SENDTO mailto:ad@web.example",
                "android.intent.action.VIEW other://x"), started());

        // with only a web browser installed, each branch falls back its own way
        ComponentName browser = new ComponentName("com.example.browser", "Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checkActivities on, an intent that no installed activity resolves is not started,
        // which sends each link below to its fallback.
        shadowOf(app).checkActivities(true);
        String[] fallbacks = {"coupang://item/1", "market://details?id=com.example.app",
                "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end",
                "intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fweb.example%2Ff;end",
                "tel:021234", "other://x"};
        for (String link : fallbacks) ClickRouter.goClickUrl(app, link);
        String play = "android.intent.action.VIEW https://play.google.com/store/";
        assertEquals(List.of(play + "apps/details?id=com.coupang.mobile",
                play + "apps/details?id=com.example.app",
                play + "apps/details?id=com.example.scanner",
                "android.intent.action.VIEW https://web.example/f",
                play + "search?q=phone",
                play + "search?q=other"), started());
    }
}
