/*
 * Drives the banner, interstitial and reward adapters under Robolectric by playing page callbacks
 * on their AdManView's JsBridge. It then checks the notification sequence each adapter recorded in
 * the host base class's notified list. setUp registers the advertising-id Binder and starts a
 * fresh HostActivity before every test. Each test builds an adapter through the AdapterExample
 * helpers and gets its AdManView. It fires adSuccuss, adEvent or adFail on the returned bridge,
 * then reads notified through told up to the expected entry. A "guarantee" success counts as
 * loaded, while a "house" success or any adFail counts as failed.
 */
package com.zensatia.ads.mediation.adapter;

import static com.velviria.example.AdapterExample.*;
import static com.velviria.example.ExampleHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.fenravan.sdk.bridge.JsBridge;
import com.velviria.man.view.AdManView;
import com.zensatia.ads.mediation.AdContext;
import com.zensatia.ads.mediation.AdType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

/** The adapters on the host stand-in, read through what each told the host. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class AdaptersTest {
    /**
     * A new activity for each test, started in setUp.
     */
    private HostActivity activity;

    @Before
    public void setUp() {
        // The ad-id Binder answers "test-ad-id" with limit-ad-tracking off, and it is registered
        // before the activity starts.
        registerAdvertisingIdService("test-ad-id", false);
        activity = startActivity();
    }

    @Test
    public void bannerTellsLoadedAndClickAndSitsInTheAdapterLayout() {
        MezzomediaAdView banner = banner(activity);
        // The banner adapter holds its AdManView as its first child.
        AdManView view = (AdManView) banner.getChildAt(0);
        assertSame(banner, view.getParent());
        assertEquals("320x50", view.adData.getAdAreaWidth() + "x" + view.adData.getAdAreaHeight());
        JsBridge page = playPage(view);
        // A "guarantee" success is the result that makes the adapter notify loaded.
        page.adSuccuss("guarantee", "200", "{}");
        told(banner.notified, "loaded");
        page.adEvent("adclick", "", "{}");
        // A click after loading adds exactly one "clicked", with nothing else recorded in between.
        assertEquals(List.of("request", "loaded", "clicked"), told(banner.notified, "clicked"));
    }

    @Test
    public void interstitialShowsItsDialogAndTellsDismissedOnClose() {
        MezzointerInterstitial inter = interstitial(activity);
        JsBridge page = playPage(adView(inter, "interstitial"));
        page.adSuccuss("guarantee", "200", "{}");
        told(inter.notified, "loaded");
        // show is called only after loaded; it is expected to build and show a Dialog and to
        // notify shown.
        inter.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The page's close event both dismisses the dialog and notifies dismissed.
        page.adEvent("close", "", "{}");
        assertEquals(List.of("request", "loaded", "shown", "dismissed"), told(inter.notified, "dismissed"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rewardRewardsOnEndedWithoutDismissalThenDismissesOnClose() {
        MezzointerReward reward = reward(activity);
        JsBridge page = playPage(adView(reward, "reward"));
        page.adSuccuss("guarantee", "200", "{}");
        told(reward.notified, "loaded");
        reward.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // For the reward adapter, "ended" notifies rewarded and hides the dialog, but does not yet
        // notify dismissed.
        page.adEvent("ended", "", "{}");
        assertEquals(List.of("request", "loaded", "shown", "rewarded"), told(reward.notified, "rewarded"));
        assertFalse(dialog.isShowing());
        // Dismissed follows only on the later close, so a reward never ends up with dismissed
        // before rewarded.
        page.adEvent("close", "", "{}");
        assertEquals(List.of("request", "loaded", "shown", "rewarded", "dismissed"), told(reward.notified, "dismissed"));
    }

    @Test
    public void houseAdsAndPageFailuresAreToldAsFailed() {
        MezzointerInterstitial houseInter = interstitial(activity);
        // A "house" success is not passed on as loaded; the interstitial and reward adapters
        // notify failed instead.
        playPage(adView(houseInter, "interstitial")).adSuccuss("house", "200", "{}");
        MezzointerReward houseReward = reward(activity);
        playPage(adView(houseReward, "reward")).adSuccuss("house", "200", "{}");
        assertEquals(List.of("request", "failed"), told(houseInter.notified, "failed"));
        assertEquals(List.of("request", "failed"), told(houseReward.notified, "failed"));
        // no dialog was built, so show() shows and tells nothing
        houseInter.show();
        houseReward.show();
        assertEquals(List.of("request", "failed"), houseInter.notified);
        assertEquals(List.of("request", "failed"), houseReward.notified);

        MezzomediaAdView banner = banner(activity);
        // The "noad" page failure gives failed for all three ad types, with nothing after it.
        playPage((AdManView) banner.getChildAt(0)).adFail("noad", "404", "{}");
        MezzointerInterstitial inter = interstitial(activity);
        playPage(adView(inter, "interstitial")).adFail("noad", "404", "{}");
        MezzointerReward reward = reward(activity);
        playPage(adView(reward, "reward")).adFail("noad", "404", "{}");
        assertEquals(List.of("request", "failed"), told(banner.notified, "failed"));
        assertEquals(List.of("request", "failed"), told(inter.notified, "failed"));
        assertEquals(List.of("request", "failed"), told(reward.notified, "failed"));

        MezzomediaAdView unnumbered = new MezzomediaAdView(activity);
        // The pub.id "p1" is not a number, while app.id and id are. The adapter records only
        // failed, without request, so this check runs before the request notification.
        unnumbered.load(new AdContext(AdType.BANNER, Map.of("pub.id", "p1", "app.id", "2002", "id", "3003")));
        assertEquals(List.of("failed"), unnumbered.notified);
    }
}
