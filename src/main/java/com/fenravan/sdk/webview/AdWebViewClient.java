/*
 * Turns WebView page events into ad outcomes. Link loads are taken over and split into MRAID
 * commands, logo clicks and ad clicks. Page start arms a rendering timeout on MzWebView.handler,
 * and page finish clears renderPending and sends adStart through the bridge. Load errors and SSL
 * errors are reported as failures. The state lives on MzWebView and is shared with checkTimeout:
 * pendingRunnable holds the one armed timer, and renderPending decides whether that timer fires a
 * failure.
 */
package com.fenravan.sdk.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenravan.sdk.mraid.ClickRouter;
import com.fenravan.sdk.mraid.MraidCommandHandler;
import com.fenravan.sdk.omid.OmSessionBase;
import com.velviria.common.MzLog;
import com.velviria.man.AdResponseCode;
import com.velviria.man.data.AdData;
import com.velviria.man.view.AdManView;

/**
 * Routes WebView callbacks into the ad state held by the owning setup task. mzWebView and adView
 * are read from that task on every call.
 */
public final class AdWebViewClient extends WebViewClient {
    public final WebViewSetupTask setupTask;

    public AdWebViewClient(WebViewSetupTask setupTask) {
        this.setupTask = setupTask;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        if (MzLog.ISLOG) {
            MzLog.d("# RESOURCE URL : " + url);
            MzLog.d("\n");
            view.getProgress();
            MzLog.d("\n");
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        MzLog.d("WEBVIEW_URL  :   " + url);
        try {
            // Every URL ends here with a return of true, so the WebView itself never navigates.
            // MRAID commands are dropped when no MRAID handler is set.
            if (url.startsWith("mraid://")) {
                MraidCommandHandler mraid = setupTask.mzWebView.mraidHandler;
                if (mraid != null) {
                    mraid.handleMraidUrl(url);
                }
            } else if (url.contains("opt_bridge")) {
                MzLog.devLog("LOGO_CLICK");
                ClickRouter.goClickUrl(setupTask.mzWebView.context, url);
            } else {
                OmSessionBase om = setupTask.mzWebView.omsdkSession;
                if (om != null) MzLog.d(om.tag.concat("  adUserInterface"));

                // The adclick event is posted first, and the click URL is opened only after a 300
                // ms delay on the main looper, so the event is queued ahead of the click routing.
                setupTask.mzWebView.mainHandler.post(() -> {
                    MzLog.d("shouldOverrideUrlLoadingurl : AD_CLICK");
                    MzLog.devLog("C_WEBVIEW");
                    // ad and adView are read when the posted task runs, not when the URL was
                    // intercepted.
                    AdData ad = setupTask.mzWebView.adData;
                    AdManView adView = setupTask.adView;
                    setupTask.mzWebView.dispatchBridgeEvent(adView, ad, "adclick", "", "");
                });

                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    ClickRouter.goClickUrl(setupTask.mzWebView.context, url);
                }, 300);
            }

        } catch (Exception e) {
            MzLog.d("shouldOverrideUrlLoadingurl  :  Exception : " + Log.getStackTraceString(e));
        }
        // true is returned even after an exception, so a click that fails still stops the WebView
        // from loading the URL itself.
        return true;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        MzLog.d("onPageStarted");

        // renderPending is set true and the 408 timeout is armed only when a handler exists.
        if (setupTask.mzWebView.handler != null) {
            AdManView adView = setupTask.adView;
            // A page that starts again before the timeout replaces the earlier timer.
            if (setupTask.mzWebView.pendingRunnable != null) setupTask.mzWebView.handler.removeCallbacks(setupTask.mzWebView.pendingRunnable);
            // adView is captured now, so the timeout reports against the view that was held at
            // page start.
            setupTask.mzWebView.pendingRunnable = () -> checkTimeout(adView);

            setupTask.mzWebView.renderPending = true;
            setupTask.mzWebView.handler.postDelayed(setupTask.mzWebView.pendingRunnable,
                    MzWebView.defaultTimeout);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        MzLog.d("onPageFinished");

        if (setupTask.mzWebView.webView != null) {
            if (ClickRouter.isOnline(setupTask.mzWebView.context)) {
                MzLog.d("# " + setupTask.mzWebView.webView.getProgress() + "( % )");
                int percent = setupTask.mzWebView.webView.getProgress();
                // Example: online at 100% progress clears renderPending, so adStart is sent below
                // and the later timeout check fires nothing; at 80% progress the flag keeps its
                // prior value, which is true after onPageStarted armed the timer.
                if (percent >= 100) {
                    setupTask.mzWebView.renderPending = false;
                }
            } else {
                // Offline: leave the rendering timeout pending.
                setupTask.mzWebView.renderPending = true;
            }
        }

        // adStart needs rendering to be done and the bridge, main handler, WebView and params all
        // to be present; otherwise the page finishes without it.
        if (!setupTask.mzWebView.renderPending
                && setupTask.mzWebView.bridge != null && setupTask.mzWebView.mainHandler != null
                && setupTask.mzWebView.webView != null && setupTask.mzWebView.params != null) {
            MzLog.d("SCRIPT_DATA : " + setupTask.mzWebView.params.toString());
            setupTask.mzWebView.bridge.javascriptCall(setupTask.mzWebView.mainHandler, setupTask.mzWebView.webView,
                    "adStart", setupTask.mzWebView.params.toString());
        }
        super.onPageFinished(view, url);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        MzLog.d("Error loading in webview -- " + errorCode + " -- " + description);
        // The two checks below skip the background thread when nothing could receive the error;
        // AdErrorTask then does the posting to eventHandler itself.
        String code = String.valueOf(errorCode);
        MzWebView ms = setupTask.mzWebView;
        AdManView adView = setupTask.adView;
        AdData ad = ms.adData;
        if (ms.eventHandler == null) {
            MzLog.d("MZWebview : eventHandler is null");
            return;
        }
        if (ms.adListener == null) {
            MzLog.d("MZWebview : adListener\ubbf8\uc801\uc6a9");
            return;
        }
        // The error code travels as its decimal string, so -2 becomes "-2".
        new Thread(new AdErrorTask(ms, adView, ad, code, description, failingUrl)).start();
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The base WebViewClient implementation cancels the load through handler, so the page does
        // not continue over the failed connection.
        super.onReceivedSslError(view, handler, error);

        // BridgeCall is the name WebViewSetupTask registered the JsBridge under, so removing it
        // cuts the page's access to the bridge after the SSL failure.
        setupTask.mzWebView.webView.removeJavascriptInterface("BridgeCall");

        String errorMessage;
        int reason = error.getPrimaryError();

        // Only the primary error is mapped, and any code not listed becomes SSL_ERROR. Every case
        // reports the same ERROR_SSL_EXFIRED status, with the name as the message.
        switch (reason) {
            case SslError.SSL_NOTYETVALID:
                errorMessage = "SSL_NOTYETVALID"; // The certificate is not yet valid.
                break;
            case SslError.SSL_EXPIRED:
                errorMessage = "SSL_EXPIRED"; // The certificate has expired.
                break;
            case SslError.SSL_IDMISMATCH:
                errorMessage = "SSL_IDMISMATCH"; // Hostname mismatch.
                break;
            case SslError.SSL_UNTRUSTED:
                errorMessage = "SSL_UNTRUSTED"; // The certificate authority is not trusted.
                break;
            default:
                errorMessage = "SSL_ERROR"; // Unknown SSL Error
                break;
        }

        setupTask.mzWebView.fireAdFail(view, setupTask.mzWebView.adData, "error", AdResponseCode.Status.ERROR_SSL_EXFIRED, errorMessage);
    }

    /**
     * Runs MzWebView.defaultTimeout after onPageStarted. If renderPending is still true,
     * rendering never finished and a 408 devicerenderingtimeout failure is fired.
     */
    public final void checkTimeout(AdManView view) {
        MzLog.d("timeout check");
        // renderPending is cleared only by onPageFinished at full progress while online, so an
        // offline finish leads here to a failure when the timer runs.
        if (setupTask.mzWebView.renderPending) {
            MzLog.d("timeout");
            setupTask.mzWebView.fireAdFail(view, setupTask.mzWebView.adData, "devicerenderingtimeout", AdResponseCode.Status.DEVICE_RENDERING_TIMEOUT, "");
        } else {
            MzLog.d("don't timeout");
        }

        // Clearing pendingRunnable lets the next onPageStarted arm a fresh timer without a stale
        // one to remove.
        if (setupTask.mzWebView.pendingRunnable != null) {
            setupTask.mzWebView.handler.removeCallbacks(setupTask.mzWebView.pendingRunnable);
            setupTask.mzWebView.pendingRunnable = null;
        }
    }
}
