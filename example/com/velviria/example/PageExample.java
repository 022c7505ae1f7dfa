/*
 * Runs an interstitial through one AdManPage three times: a plain run closed by the page, a popup
 * run with autoFinish "1" ended by a click, and a run with apiModule "1" where the host calls
 * showAd and then onDestroy. showPage sets the data, requests, waits for the contents page in
 * page.adManView, plays the load and answers success through BridgeCall. printDialog then reports
 * the latest dialog, whether the view sits in its window, the view's layout size and the dialog's
 * background colour. After each end the dialog state, download status and adManView are printed to
 * show what the page released.
 */
package com.velviria.example;

import static com.velviria.example.ExampleHost.*;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.fenravan.sdk.mraid.DeviceMetrics;
import com.velviria.man.data.AdData;
import com.velviria.man.view.AdManPage;
import com.velviria.man.view.AdManView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * An interstitial page, from request to the dialog, then closed by the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class PageExample {

    /** The host's interstitial AdData: api mode "2", not in layout. */
    public static AdData interstitial(String popup) {
        AdData adData = new AdData();
        // Type "interstitial", api mode "2", codes 1001, 2002 and 3004 and a 320x480 area; the ad
        // is not placed in the host's layout.
        adData.major("interstitial", "2", 1001, 2002, 3004, "https://store.example/app", "com.example.host", "Host", 320, 480);
        adData.setIsInLayout("0");
        adData.setPopup(popup);
        return adData;
    }

    /**
     * Sets the data, requests, plays the page to success and waits for the listener; returns the
     * view the page showed.
     */
    public static AdManView showPage(AdManPage page, AdData adData, PrintingListener listener, String successJson) {
        page.setData(adData, listener);
        page.request(new Handler(Looper.getMainLooper()));
        // Read after request; every wait below goes through this view and its web view.
        AdManView view = page.adManView;
        awaitContentsPage(view);
        playPageLoad(view, 100);
        bridge(view).adSuccuss("guarantee", "200", successJson);
        waitFor(() -> listener.has("onAdSuccessCode"));
        return view;
    }

    static String size(int v) {
        // MATCH_PARENT is -1, so it is printed by name; other values print as pixels, e.g. 960 as
        // "960px".
        return v == ViewGroup.LayoutParams.MATCH_PARENT ? "MATCH_PARENT" : v + "px";
    }

    static void printDialog(AdManPage page, AdManView view) {
        // The latest dialog Robolectric saw is compared with page.dialog; the getWindow calls need
        // a dialog, so this is only called once one is expected.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        System.out.println("dialog shown: " + (dialog != null && dialog.isShowing())
                + ", the page's dialog: " + (dialog == page.dialog)
                + ", AdManView in it: " + (view.getRootView() == dialog.getWindow().getDecorView())
                + ", size " + size(lp.width) + " x " + size(lp.height) + ", background #"
                + Integer.toHexString(((ColorDrawable) dialog.getWindow().getDecorView().getBackground()).getColor()));
    }

    @Test
    public void interstitial() {
        registerAdvertisingIdService("example-ad-id-0006", false);
        HostActivity activity = startActivity();
        System.out.println("screen (dp): " + DeviceMetrics.getDeviceWidth(activity) + " x " + DeviceMetrics.getDeviceHeight(activity));
        AdManPage page = new AdManPage(activity);

        PrintingListener listener = new PrintingListener("page listener:");
        AdData adData = interstitial("0");
        AdManView view = showPage(page, adData, listener, "{\"bg_color\":\"#112233\"}");
        System.out.println("ad area (dp): " + adData.getAdAreaWidth() + " x " + adData.getAdAreaHeight());
        System.out.println("page status after success: " + page.getDownloadStatus());
        printDialog(page, view);
        // Kept before close, so isShowing is asked of the same dialog even if the page's field
        // changes.
        Dialog dialog = page.dialog;
        bridge(view).adEvent("close", "", "{}");
        waitFor(() -> listener.has("onAdEvent interstitial close"));
        System.out.println("after close: dialog shown " + dialog.isShowing() + ", status " + page.getDownloadStatus()
                + ", adManView " + page.adManView);

        PrintingListener second = new PrintingListener("second run (popup):");
        // autoFinish is set on the page before the second request; with "1", the adclick below is
        // followed by the printed dialog state, status and adManView.
        page.setAutoFinish("1");
        AdData popup = interstitial("1");
        view = showPage(page, popup, second, "{\"bg_color\":\"#112233\"}");
        System.out.println("popup ad area (dp): " + popup.getAdAreaWidth() + " x " + popup.getAdAreaHeight());
        printDialog(page, view);
        dialog = page.dialog;
        bridge(view).adEvent("adclick", "", "{}");
        waitFor(() -> second.has("onAdEvent interstitial adclick"));
        System.out.println("after adclick (autoFinish \"1\"): dialog shown " + dialog.isShowing()
                + ", status " + page.getDownloadStatus() + ", adManView " + page.adManView);

        // apiModule "1": the page does not show itself; the host shows the load, then destroys the page
        PrintingListener third = new PrintingListener("third run (host shows):");
        AdData held = interstitial("0");
        // The page.dialog printed after success is checked against the latest dialog only after
        // showAd.
        held.setApiModule("1", "0");
        view = showPage(page, held, third, "{\"bg_color\":\"#445566\"}");
        System.out.println("page status after success: " + page.getDownloadStatus() + ", dialog " + page.dialog);
        page.showAd();
        printDialog(page, view);
        System.out.println("page status after showAd: " + page.getDownloadStatus());
        // Kept before onDestroy, so the dialog's state can still be printed after the page lets go
        // of it.
        dialog = page.dialog;
        page.onDestroy();
        System.out.println("after onDestroy: dialog shown " + dialog.isShowing() + ", adManView " + page.adManView);
    }
}
