/*
 * Builds the host's banner AdData and runs it through ExampleHost.requestAd. It then plays the
 * page load, prints the adStart calls the SDK loaded into the page, answers adSuccuss through
 * BridgeCall and waits for onAdSuccessCode. EventsExample and LifecycleExample reuse showBanner
 * with their own success JSON. The test then prints the parameters the SDK kept in the web view's
 * params object for adStart.
 */
package com.velviria.example;

import static com.velviria.example.ExampleHost.*;

import com.fenravan.sdk.mraid.MzConfig;
import com.velviria.man.data.AdData;
import com.velviria.man.view.AdManView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLDecoder;

/**
 * A banner from request to success, with the ad server's page played by the host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class BannerExample {

    /** The banner AdData of the host: api mode "1", in layout, a 320x50 area. */
    public static AdData bannerData() {
        AdData adData = new AdData();
        // In order: ad type, api mode "1", publisher, media and section codes, store URL, package
        // name, app name and the 320x50 area, with the same codes AdapterExample's AdContext uses.
        adData.major("banner", "1", 1001, 2002, 3003, "https://store.example/app", "com.example.host", "Host", 320, 50);
        adData.setIsInLayout("1");
        return adData;
    }

    /** The host's banner request; returns the view once the page has reported success. */
    public static AdManView showBanner(HostActivity activity, PrintingListener listener, String successJson) {
        AdManView view = requestAd(activity, bannerData(), listener);
        // Read after the request, so it shows the id the SDK took from the registered
        // advertising-id service.
        System.out.println("ad id used: " + MzConfig.adid);
        playPageLoad(view, 100);
        // Printed after the load has been played: these are the javascript:adStart( URLs
        // PageWebView recorded for this view.
        for (String call : page(view).calls("adStart")) {
            System.out.println("page call: " + call);
        }
        // The success JSON comes from the caller, so each example sets its own viewable_time and
        // used_mraid.
        bridge(view).adSuccuss("guarantee", "200", successJson);
        waitFor(() -> listener.has("onAdSuccessCode"));
        return view;
    }

    @Test
    public void banner() throws Exception {
        registerAdvertisingIdService("example-ad-id-0001", false);
        HostActivity activity = startActivity();
        PrintingListener listener = new PrintingListener("banner listener:");
        AdManView view = showBanner(activity, listener, "{\"viewable_time\":1,\"used_mraid\":\"1\"}");
        JSONObject params = view.mzWebview.params;
        for (String key : new String[]{"w", "h", "adid", "installID", "param", "body"}) {
            // String.valueOf makes numbers printable as well as strings; JSONObject.get throws
            // JSONException if a key is missing, which the test's throws clause lets through.
            String value = String.valueOf(params.get(key));
            // the ad_plus server takes param and body encoded twice
            if ("param".equals(key) || "body".equals(key)) value = URLDecoder.decode(URLDecoder.decode(value, "UTF-8"), "UTF-8");
            System.out.println("adStart " + key + ": " + value);
        }
    }
}
