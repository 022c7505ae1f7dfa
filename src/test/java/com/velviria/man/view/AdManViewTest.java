/*
 * Checks that AdManView's request refuses to go ahead under each bad device or input state, and
 * with which failure. requestFails builds a fresh view and requests on a main-looper Handler. It
 * then waits until the listener records a call and returns words 1 to 3 of that first call. The
 * test adds one bad condition at a time and never clears the earlier ones. So each new expected
 * failure shows that its check runs before those already in force.
 */
package com.velviria.man.view;

import static com.velviria.example.ExampleHost.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.velviria.example.ExampleHost;
import com.velviria.man.data.AdData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExampleHost.PageWebView.class)
public class AdManViewTest {

    /**
     * The banner AdData used here differs only in publisher. The 320x50 area comes from the last
     * two arguments.
     */
    private static AdData banner(int publisher) {
        AdData adData = new AdData();
        adData.major("banner", "1", publisher, 2, 3, "https://store.example/app", "app.id", "App", 320, 50);
        return adData;
    }

    /** Requests with the given AdData (none when null) and returns the one fail callback. */
    private static String requestFails(HostActivity activity, AdData adData) {
        PrintingListener listener = new PrintingListener("pre-check:");
        AdManView view = new AdManView(activity);
        // Without AdData, the listener is put straight into the field, so the refused request
        // still has a listener to report to.
        if (adData != null) view.setData(adData, listener); else view.listener = listener;
        view.request(new Handler(Looper.getMainLooper()));
        waitFor(() -> !listener.calls.isEmpty());
        // Only the first recorded call is read, and word 0 is dropped.
        String[] call = listener.calls.get(0).split(" ");
        return call[1] + " " + call[2] + " " + call[3];
    }

    @Test
    public void preChecksStopTheRequestInOrder() {
        HostActivity activity = startActivity();
        // With the device left in its default state, publisher 0 is expected to fail with
        // device_setting_error 2000.
        assertEquals("banner device_setting_error 2000", requestFails(activity, banner(0)));
        // With no AdData at all, the failure is reported as mezzobanner error 499 rather than as a
        // banner failure.
        assertEquals("mezzobanner error 499", requestFails(activity, null));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The missing network stays missing for the rest of the test.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("banner devicenetworkerror 1000", requestFails(activity, banner(1)));

        setAppForeground(false);
        // The network is still down, yet app_lifecycle_back is reported, so the foreground check
        // runs before the network check.
        assertEquals("banner app_lifecycle_back 5000", requestFails(activity, banner(1)));

        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        // Background and missing network both still hold, yet the screen-off failure wins, so the
        // screen check runs first of the three.
        assertEquals("banner device_screen_off 4000", requestFails(activity, banner(1)));
    }
}
