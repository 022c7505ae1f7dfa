/*
 * Loads a banner end to end and checks what reaches the page and the shared preferences.
 * showBanner requests the ad, and the page's adStart call and mzWebview.params then carry the
 * advertising id, the installation id read back from the INSTALLATION file, and the 320x50 size. A
 * refresh through request replaces the web view, and the old one is destroyed only after a delay.
 * A second test requests twice with limited ad tracking and checks the ids sent and stored in the
 * "AdManData" preferences.
 */
package com.velviria.example;

import static com.velviria.example.ExampleHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.fenravan.sdk.core.SdkHelper;
import com.velviria.man.view.AdManView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleHost.PageWebView.class)
public class BannerTest {

    @Test
    public void bannerRequestReachesAdStartAndSuccess() throws Exception {
        SdkHelper.installationId = null; // cached per process: this test's files hold a new one
        registerAdvertisingIdService("ad-id-42", false);
        HostActivity activity = startActivity();
        PrintingListener listener = new PrintingListener("test:");
        AdManView view = BannerExample.showBanner(activity, listener, "{\"viewable_time\":1}");

        // The INSTALLATION file in the app's files dir holds the id that both the adStart call and
        // the installID parameter must contain.
        String installation = new String(Files.readAllBytes(new File(activity.getFilesDir(), "INSTALLATION").toPath()));
        String adStart = page(view).calls("adStart").get(0);
        JSONObject params = view.mzWebview.params;
        assertTrue(adStart.contains("ad-id-42") && adStart.contains(installation));
        assertEquals(320, params.getInt("w"));
        assertEquals(50, params.getInt("h"));
        assertEquals("ad-id-42", params.getString("adid"));
        assertEquals(installation, params.getString("installID"));
        assertTrue(listener.has("onAdSuccessCode banner guarantee 200"));

        // a refresh replaces the web view: the old one leaves the layout and is destroyed
        PageWebView old = page(view);
        view.request(new Handler(Looper.getMainLooper()));
        waitFor(() -> page(view) != old);
        awaitContentsPage(view);
        assertEquals(1, view.getChildCount());
        // The old web view is destroyed after a delay, so the main looper is run 300 ms before
        // checking it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(old.wasDestroyCalled());
    }

    private static JSONObject requestParams(HostActivity activity) {
        // Each call issues a fresh request for the same activity, so two calls show what stays the
        // same between requests.
        return requestAd(activity, BannerExample.bannerData(), new PrintingListener("test:")).mzWebview.params;
    }

    @Test
    public void limitedTrackingSendsAnEmptyIdAndTheInstallationIdStays() throws Exception {
        registerAdvertisingIdService("ad-id-limited", true);
        HostActivity activity = startActivity();
        // "sid" is set beforehand to show that a request leaves it as it is.
        activity.getSharedPreferences("AdManData", Context.MODE_PRIVATE).edit().putString("sid", "sid-7").commit();

        JSONObject first = requestParams(activity);
        JSONObject second = requestParams(activity);
        assertEquals("", first.getString("adid"));
        assertEquals(first.getString("installID"), second.getString("installID"));
        SharedPreferences prefs = activity.getSharedPreferences("AdManData", Context.MODE_PRIVATE);
        // With limited tracking, the stored "did" is the empty string, matching the empty adid
        // that is sent.
        assertEquals("", prefs.getString("did", null));
        assertEquals("sid-7", prefs.getString("sid", null));
    }
}
