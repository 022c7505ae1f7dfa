/*
 * Drives three mediation adapter kinds (banner, interstitial, reward) through their load, show and
 * fail paths under Robolectric, and plays each one's ad server page with the ExampleHost helpers.
 * Each adapter gets onInit and a request with the same AdContext. Its AdManView is then reached,
 * the banner's as its first child and the others' through a private field, so playPage can wait
 * for the contents page, play the load and return the BridgeCall interface. The test calls that
 * interface as the page's script would, then waits on the adapter's notified list for the word the
 * host should be told. The advertising-id service is registered and the activity started before
 * any adapter is made.
 */
package com.velviria.example;

import static com.velviria.example.ExampleHost.*;

import android.app.Dialog;

import com.fenravan.sdk.bridge.JsBridge;
import com.velviria.man.view.AdManView;
import com.zensatia.ads.mediation.AdContext;
import com.zensatia.ads.mediation.AdType;
import com.zensatia.ads.mediation.adapter.MezzointerInterstitial;
import com.zensatia.ads.mediation.adapter.MezzointerReward;
import com.zensatia.ads.mediation.adapter.MezzomediaAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * The mediation adapters, loaded by the host stand-in (the mediation SDK's part is done
 * here in the Activity), with the ad server's page played for each.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class AdapterExample {

    /** The host's request: publisher, media and section codes and the banner size. */
    public static AdContext adContext() {
        // A new map and AdContext are built on each call, so onInit and the later load or request
        // each get their own object with equal values.
        return new AdContext(AdType.BANNER, Map.of("pub.id", "1001", "app.id", "2002", "id", "3003", "size", "320x50"));
    }

    /**
     * The ad server's page for this AdManView: waits for its contents page, plays the page load
     * and returns the "BridgeCall" interface the page's script calls.
     */
    public static JsBridge playPage(AdManView view) {
        // The steps run in this order: the load can only be played once the SDK has put the
        // contents URL into the web view, and the bridge is read only after the load has run.
        awaitContentsPage(view);
        playPageLoad(view, 100);
        return bridge(view);
    }

    /**
     * The AdManView an interstitial or reward adapter keeps in a private field. Read by
     * reflection only to play the ad server's page, which talks to the web view, not to the
     * adapter's API.
     */
    public static AdManView adView(Object adapter, String field) {
        return ReflectionHelpers.getField(adapter, field);
    }

    /** Waits until the host has been told `what`, and returns everything it was told. */
    public static List<String> told(List<String> notified, String what) {
        // The whole list is returned so callers print the full sequence, e.g. loaded then clicked
        // for the banner; waitFor throws IllegalStateException if the word never arrives.
        waitFor(() -> notified.contains(what));
        return notified;
    }

    public static MezzomediaAdView banner(HostActivity activity) {
        // onInit runs before the adapter is built, and the banner adapter is added to the layout
        // before load is called.
        MezzomediaAdView.onInit(activity, adContext());
        MezzomediaAdView adapter = new MezzomediaAdView(activity);
        activity.container.addView(adapter);
        adapter.load(adContext());
        return adapter;
    }

    public static MezzointerInterstitial interstitial(HostActivity activity) {
        MezzointerInterstitial.onInit(activity, adContext());
        MezzointerInterstitial adapter = new MezzointerInterstitial();
        adapter.requestInterstitial(activity, adContext());
        return adapter;
    }

    public static MezzointerReward reward(HostActivity activity) {
        MezzointerReward.onInit(activity, adContext());
        MezzointerReward adapter = new MezzointerReward();
        adapter.requestReward(activity, adContext());
        return adapter;
    }

    @Test
    public void adapters() {
        registerAdvertisingIdService("example-ad-id-0009", false);
        HostActivity activity = startActivity();

        MezzomediaAdView banner = banner(activity);
        // The banner adapter holds its AdManView as child 0 of its own layout; the getParent
        // checks below print that nesting.
        AdManView bannerView = (AdManView) banner.getChildAt(0);
        JsBridge page = playPage(bannerView);
        page.adSuccuss("guarantee", "200", "{}");
        told(banner.notified, "loaded");
        page.adEvent("adclick", "", "{}");
        System.out.println("banner: host told " + told(banner.notified, "clicked"));
        System.out.println("banner: ad view sits in the adapter's layout: " + (bannerView.getParent() == banner)
                + ", adapter in the activity: " + (banner.getParent() == activity.container));

        MezzointerInterstitial inter = interstitial(activity);
        AdManView interView = adView(inter, "interstitial");
        page = playPage(interView);
        page.adSuccuss("guarantee", "200", "{}");
        told(inter.notified, "loaded");
        // show is called only after "loaded"; the dialog it opens is taken from ShadowDialog as
        // the latest one, so its isShowing can be printed before and after the page's close event.
        inter.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("interstitial: dialog showing " + dialog.isShowing());
        page.adEvent("close", "", "{}");
        System.out.println("interstitial: host told " + told(inter.notified, "dismissed")
                + ", dialog showing " + dialog.isShowing());

        // Each run uses a new adapter, which has its own AdManView and notified list, so earlier
        // runs cannot satisfy these waits.
        MezzointerInterstitial house = interstitial(activity);
        playPage(adView(house, "interstitial")).adSuccuss("house", "200", "{}");
        System.out.println("interstitial, house ad: host told " + told(house.notified, "failed"));

        MezzointerReward reward = reward(activity);
        page = playPage(adView(reward, "reward"));
        page.adSuccuss("guarantee", "200", "{}");
        told(reward.notified, "loaded");
        // For the reward adapter, "ended" leads to "rewarded" and the later "close" leads to
        // "dismissed"; the waits check them in that order.
        reward.show();
        page.adEvent("ended", "", "{}");
        System.out.println("reward: after ended host told " + told(reward.notified, "rewarded"));
        page.adEvent("close", "", "{}");
        System.out.println("reward: after close host told " + told(reward.notified, "dismissed"));

        // The three fail runs repeat the request path, answer adFail "noad" 404 where success was
        // answered before, and each ends with "failed".
        MezzomediaAdView noBanner = banner(activity);
        playPage((AdManView) noBanner.getChildAt(0)).adFail("noad", "404", "{}");
        System.out.println("banner, page fails 404: host told " + told(noBanner.notified, "failed"));
        MezzointerInterstitial noInter = interstitial(activity);
        playPage(adView(noInter, "interstitial")).adFail("noad", "404", "{}");
        System.out.println("interstitial, page fails 404: host told " + told(noInter.notified, "failed"));
        MezzointerReward noReward = reward(activity);
        playPage(adView(noReward, "reward")).adFail("noad", "404", "{}");
        System.out.println("reward, page fails 404: host told " + told(noReward.notified, "failed"));
    }
}
