/*
 * Drives AdManPage, which wraps an AdManView for interstitial and popup ads, through a host
 * activity from ExampleHost. A page gets its data and listener from setData, is loaded by request
 * on a Handler, and shows its view in a Dialog once the view reports success. Further tests cover
 * the order of request's pre-checks, the popup sizes derived from the screen qualifiers, and
 * showAd's single dialog. Bridge events and listener calls arrive asynchronously, so assertions on
 * them first wait with waitFor.
 */
package com.velviria.example;

import static com.velviria.example.ExampleHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ViewGroup;

import com.velviria.man.view.AdManPage;
import com.velviria.man.view.AdManView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class AdManPageTest {

    @Test
    public void interstitialShowsInDialogAndCloseDismissesIt() {
        // The page's request flow goes through the advertising-id lookup, so the fake service is
        // registered before the page is created.
        registerAdvertisingIdService("test-ad-id", false);
        AdManPage page = new AdManPage(startActivity());
        PrintingListener listener = new PrintingListener("test:");
        AdManView view = PageExample.showPage(page, PageExample.interstitial("0"), listener, "{\"bg_color\":\"#112233\"}");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertSame(page.dialog, dialog);
        assertTrue(dialog.isShowing());
        assertSame(dialog.getWindow().getDecorView(), view.getRootView());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        // The "#112233" from the success JSON becomes the dialog's background, with a fully opaque
        // alpha added: 0xFF112233.
        assertEquals(0xFF112233, ((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor());

        // A page "close" event dismisses the dialog, sets the download status to "-1" and drops
        // the page's adManView, so a later request on this page would fail as in the next test.
        bridge(view).adEvent("close", "", "{}");
        waitFor(() -> listener.has("onAdEvent interstitial close"));
        assertFalse(dialog.isShowing());
        assertEquals("-1", page.getDownloadStatus());
        assertNull(page.adManView);
    }

    @Test
    public void requestPreChecksReportFailuresInOrder() {
        HostActivity activity = startActivity();
        AdManPage page = new AdManPage(activity);
        PrintingListener listener = new PrintingListener("test:");
        page.setData(PageExample.interstitial("0"), listener);
        Handler handler = new Handler(Looper.getMainLooper());
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Each failing check is fixed before the next request, so each request stops at the next one.
        shadowOf(power).setIsInteractive(false);
        // Screen off is checked first and reported as device_screen_off 4000.
        page.request(handler);
        waitFor(() -> listener.calls.size() == 1);
        shadowOf(power).setIsInteractive(true);

        setAppForeground(false);
        // With the screen fixed, an app in the background is the next failure: app_lifecycle_back
        // 5000.
        page.request(handler);
        waitFor(() -> listener.calls.size() == 2);
        setAppForeground(true);

        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network, the request fails with devicenetworkerror 1000. The saved
        // NetworkInfo is restored afterwards so that the last request gets past this check.
        page.request(handler);
        waitFor(() -> listener.calls.size() == 3);
        shadowOf(cm).setActiveNetworkInfo(online);

        // After onDestroy the page has no view, so the fourth request reports error 499 with the
        // message "adManView is null".
        page.onDestroy();
        page.request(handler);
        waitFor(() -> listener.calls.size() == 4);

        assertEquals(List.of(
                "onAdFailCode interstitial device_screen_off 4000 ",
                "onAdFailCode interstitial app_lifecycle_back 5000 ",
                "onAdFailCode interstitial devicenetworkerror 1000 ",
                "onAdFailCode interstitial error 499 adManView is null"), listener.calls);
        // Requests that failed their pre-checks leave the download status at "0", unlike the "-1"
        // that a close sets.
        assertEquals("0", page.getDownloadStatus());
    }

    /** The popup dialog's size in px, for a screen given as qualifiers; the success comes from the view. */
    private static String popupSize(String qualifiers) {
        // The qualifiers are applied before the activity starts, so the page measures that screen.
        RuntimeEnvironment.setQualifiers(qualifiers);
        AdManPage page = new AdManPage(startActivity());
        // With "1" the view is sized as a popup, while the "0" in the first test fills the parent.
        page.setData(PageExample.interstitial("1"), new PrintingListener("test:"));
        // The success is fired straight on the view's listener, so no page load is needed to reach
        // the sizing.
        page.adManView.listener.onAdSuccessCode(page.adManView, "interstitial", "guarantee", "200", "{}");
        ViewGroup.LayoutParams lp = page.adManView.getLayoutParams();
        return lp.width + "x" + lp.height;
    }

    @Test
    public void popupIsTwoByThreeInWholeStepsOfTheShorterSide() {
        // width: largest multiple of 160 in the short side, height 1.5 times it
        assertEquals("320x480", popupSize("w360dp-h640dp-mdpi"));
        // landscape is measured with the sides swapped
        assertEquals("320x480", popupSize("w640dp-h360dp-mdpi"));
        // 480 does not fit in 470: height from multiples of 240, width height / 1.5; dp become px
        assertEquals("320x480", popupSize("w320dp-h470dp-xhdpi"));
    }

    @Test
    public void showAdShowsOneLoadOnce() throws InterruptedException {
        AdManPage page = new AdManPage(startActivity());
        page.setData(PageExample.interstitial("0"), new PrintingListener("test:"));
        page.showAd();
        // showAd before any success has nothing to show, so no dialog is created.
        assertNull(ShadowDialog.getLatestDialog());

        page.adManView.listener.onAdSuccessCode(page.adManView, "interstitial", "guarantee", "200", "{}");
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        page.showAd();
        page.drawAd();
        assertSame(shown, ShadowDialog.getLatestDialog());
        // Calling showAd or drawAd again while the dialog shows reuses it, so only one dialog was
        // ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // a new load while the dialog shows: its dismissal leaves the new view loading
        registerAdvertisingIdService("test-ad-id", false);
        page.setData(PageExample.interstitial("0"), new PrintingListener("test:"));
        AdManView fresh = page.adManView;
        // request is run on a separate thread, with a Handler on the main looper. join makes sure
        // the call has returned before the test waits for the new view's contents page.
        Thread host = new Thread(() -> page.request(new Handler(Looper.getMainLooper())));
        host.start();
        host.join();
        awaitContentsPage(fresh);
        assertFalse(shown.isShowing());
    }
}
