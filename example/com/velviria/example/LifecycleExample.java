package com.velviria.example;

import static com.velviria.example.ExampleHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenravan.sdk.webview.MzWebView;
import com.velviria.man.view.AdManView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Date;
import java.util.List;

/**
 * What the SDK does when the host's lifecycle reaches a shown banner.
 * What it does when the contents page fails to render or load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LifecycleExample {

    /** Prints the javascript: calls of the given page function made since {@code from}. */
    static int printCalls(PageWebView page, String function, int from) {
        // Returns the current count so the caller can pass it back as from; e.g. after two
        // setIsViewable calls it returns 2, and the next call prints only the third and later
        // ones.
        List<String> calls = page.calls(function);
        for (int i = from; i < calls.size(); i++) System.out.println("  page call: " + calls.get(i));
        return calls.size();
    }

    /** A banner request up to the contents page, whose load the caller then plays. */
    public static AdManView requestBanner(HostActivity activity, PrintingListener listener) {
        return requestAd(activity, BannerExample.bannerData(), listener);
    }

    /** The web engine reports an SSL error with this primary error on the contents page. */
    public static void playSslError(AdManView view, int primaryError) {
        WebView webView = view.mzWebview.webView;
        // SslErrorHandler has no public constructor, so it is built by reflection and passed to
        // the client as the engine would pass one.
        SslErrorHandler handler = ReflectionHelpers.callConstructor(SslErrorHandler.class);
        // The certificate's names and null dates only fill out the SslError; its URL is the
        // contents page the SDK loaded.
        page(view).getWebViewClient().onReceivedSslError(webView, handler,
                new SslError(primaryError, new SslCertificate("content-host.example", "Example CA", (Date) null, null),
                        view.mzWebview.contentsUrl));
    }

    @Test
    public void lifecycle() {
        registerAdvertisingIdService("example-ad-id-0001", false);
        HostActivity activity = startActivity();
        PrintingListener listener = new PrintingListener("lifecycle listener:");
        AdManView view = BannerExample.showBanner(activity, listener, "{\"viewable_time\":1,\"used_mraid\":\"1\"}");
        PageWebView page = page(view);
        WebView webView = view.mzWebview.webView;

        // The shadow's flags show whether the AdManView passed pause and resume on to its web
        // view.
        view.onPause();
        System.out.println("onPause: web view paused = " + page.wasOnPauseCalled());
        view.onResume();
        System.out.println("onResume: web view resumed = " + page.wasOnResumeCalled());

        System.out.println("page event: imp");
        // The wait on the listener ensures the SDK has handled imp before the setIsViewable calls
        // are counted.
        bridge(view).adEvent("imp", "", "");
        waitFor(() -> listener.has("onAdEvent banner imp"));
        int seen = printCalls(page, "setIsViewable", 0);

        System.out.println("onWindowFocusChanged(false)");
        // Only calls after the saved count are printed, so the output shows what the focus change
        // alone caused.
        view.onWindowFocusChanged(false);
        waitFor(() -> true);
        printCalls(page, "setIsViewable", seen);

        System.out.println("onDestroy");
        view.onDestroy();
        // Destroy is read before and after the clock moves 300 ms, showing whether it happens at
        // once or through a delayed post.
        System.out.println("  web view destroyed at once = " + page.wasDestroyCalled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        System.out.println("  web view destroyed 300 ms later = " + page.wasDestroyCalled()
                + ", still in the ad view = " + (webView.getParent() != null));

        System.out.println("container.removeView(ad view)");
        // Removing the view from the container after onDestroy is what the wait for the "destroy"
        // event follows.
        activity.container.removeView(view);
        waitFor(() -> listener.has("onAdEvent banner destroy"));
    }

    @Test
    public void webErrors() {
        registerAdvertisingIdService("example-ad-id-0001", false);
        HostActivity activity = startActivity();

        PrintingListener timeout = new PrintingListener("timeout listener:");
        AdManView view = requestBanner(activity, timeout);
        System.out.println("page load stops at 50%; " + MzWebView.defaultTimeout + " ms pass");
        playPageLoad(view, 50);
        // The clock moves forward by exactly the SDK's own defaultTimeout after the load has been
        // played to 50%.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MzWebView.defaultTimeout));
        waitFor(() -> timeout.has("onAdFailCode"));

        PrintingListener loadError = new PrintingListener("load error listener:");
        view = requestBanner(activity, loadError);
        System.out.println("load error -2 net::ERR_NAME_NOT_RESOLVED");
        WebViewClient client = page(view).getWebViewClient();
        // ERROR_HOST_LOOKUP is -2; this path ends in onAdErrorCode, while the timeout and SSL
        // paths end in onAdFailCode.
        client.onReceivedError(view.mzWebview.webView, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", view.mzWebview.contentsUrl);
        waitFor(() -> loadError.has("onAdErrorCode"));

        PrintingListener ssl = new PrintingListener("ssl listener:");
        view = requestBanner(activity, ssl);
        System.out.println("SSL error: certificate expired");
        playSslError(view, SslError.SSL_EXPIRED);
        waitFor(() -> ssl.has("onAdFailCode"));
        // bridge gives null if the SSL error had removed the interface, so this prints whether it
        // stays registered.
        System.out.println("  BridgeCall still registered = " + (bridge(view) != null));
    }
}
