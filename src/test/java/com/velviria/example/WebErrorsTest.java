/*
 * Requests a banner through LifecycleExample and plays a contents page that does not render or
 * fails to load. playPageLoad reports load progress. Below 100 percent, or at 100 percent while
 * offline, the render timeout armed for MzWebView.defaultTimeout ms fires as
 * devicerenderingtimeout 408. A WebViewClient load error reaches onAdErrorCode, and an SSL error
 * reaches onAdFailCode error 500 with a reason name and removes the bridge. count matches whole
 * listener lines so that repeated reports can be counted.
 */
package com.velviria.example;

import static com.velviria.example.ExampleHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.fenravan.sdk.webview.MzWebView;
import com.velviria.man.view.AdManView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A contents page that does not render or load, as LifecycleExample plays it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class WebErrorsTest {

    private static long count(PrintingListener listener, String line) {
        synchronized (listener.calls) {
            // Lines are compared whole, and the list is locked while streamed because the listener
            // adds to it from other threads.
            return listener.calls.stream().filter(line::equals).count();
        }
    }

    @Test
    public void timeoutLoadErrorSsl() {
        registerAdvertisingIdService("test-ad-id", false);
        HostActivity activity = startActivity();
        PrintingListener listener = new PrintingListener("test:");
        AdManView view = LifecycleExample.requestBanner(activity, listener);
        String url = view.mzWebview.contentsUrl;

        // At 50 percent the page has not rendered, so the timeout stays armed.
        playPageLoad(view, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MzWebView.defaultTimeout - 1));
        assertFalse(listener.has("onAdFailCode"));
        // One millisecond before defaultTimeout nothing has failed. The last millisecond fires the
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        waitFor(() -> listener.has("onAdFailCode banner devicerenderingtimeout 408 "));

        page(view).getWebViewClient().onReceivedError(view.mzWebview.webView,
                WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", url);
        // onAdErrorCode gets the WebViewClient error code, here -2 for ERROR_HOST_LOOKUP, then the
        // description and the failing URL.
        waitFor(() -> listener.has("onAdErrorCode banner -2 net::ERR_NAME_NOT_RESOLVED " + url));

        LifecycleExample.playSslError(view, SslError.SSL_EXPIRED);
        waitFor(() -> listener.has("onAdFailCode banner error 500 SSL_EXPIRED"));
        // After the SSL failure the view no longer has a bridge.
        assertNull(bridge(view));
    }

    @Test
    public void timeoutOnlyUnrenderedAndSslReasons() {
        registerAdvertisingIdService("test-ad-id", false);
        HostActivity activity = startActivity();
        PrintingListener listener = new PrintingListener("test:");
        AdManView view = LifecycleExample.requestBanner(activity, listener);
        String timeout = "onAdFailCode banner devicerenderingtimeout 408 ";

        // rendered online: adStart, and no timeout
        playPageLoad(view, 100);
        assertEquals(1, page(view).calls("adStart").size());
        // A full timeout period passes after the page rendered online, and it adds no timeout
        // line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MzWebView.defaultTimeout));
        // at 100% but offline: the timeout stays armed
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        playPageLoad(view, 100);
        // A second 100 percent load while offline sends no second adStart.
        assertEquals(1, page(view).calls("adStart").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MzWebView.defaultTimeout));
        waitFor(() -> listener.has(timeout));
        waitFor(() -> true);
        // The offline timeout is reported exactly once.
        assertEquals(1, count(listener, timeout));

        int[] reasons = {SslError.SSL_NOTYETVALID, SslError.SSL_IDMISMATCH, SslError.SSL_UNTRUSTED,
                SslError.SSL_DATE_INVALID, SslError.SSL_INVALID};
        // SSL_DATE_INVALID and SSL_INVALID both report the name SSL_ERROR.
        String[] names = {"SSL_NOTYETVALID", "SSL_IDMISMATCH", "SSL_UNTRUSTED", "SSL_ERROR", "SSL_ERROR"};
        for (int i = 0; i < reasons.length; i++) {
            // Counting before each error means the second SSL_ERROR must still add a new line,
            // rather than matching the first.
            long before = count(listener, "onAdFailCode banner error 500 " + names[i]);
            LifecycleExample.playSslError(view, reasons[i]);
            String line = "onAdFailCode banner error 500 " + names[i];
            waitFor(() -> count(listener, line) == before + 1);
        }
    }
}
