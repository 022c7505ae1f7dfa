package com.fenravan.sdk.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.iab.omid.library.cjnet.adsession.media.InteractionType;
import com.iab.omid.library.cjnet.adsession.media.MediaEvents;
import com.fenravan.sdk.omid.AdUserInterface;
import com.fenravan.sdk.util.AdWebClient;
import com.fenravan.sdk.util.UrlOpener;
import com.velviria.common.MzLog;
import com.velviria.man.AdResponseCode;
import com.velviria.man.data.AdData;
import com.velviria.man.view.AdManView;

public final class AdWebViewClient extends WebViewClient {

    /**
     * Shared configuration object that supplies the controller and adView used by every callback.
     */
    public final AdWebViewSetup setup;

    public AdWebViewClient(AdWebViewSetup setup) {
        this.setup = setup;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        if (MzLog.ISLOG) {
            MzLog.d("# RESOURCE URL : " + url);
            MzLog.d("\n");
            // The progress value is read only while logging is on.
            view.getProgress();
            MzLog.d("\n");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        MzLog.d("WEBVIEW_URL  :   " + url);
        try {
            if (url.startsWith("mraid://")) {
                final AdWebClient webClient = setup.controller.webClient;
                if (webClient != null) {
                    webClient.handleMraid(url);
                }
            } else {
                if (url.contains("opt_bridge")) {
                    MzLog.devLog("LOGO_CLICK");
                    UrlOpener.open(setup.controller.context, url);
                } else {
                    // The measurement click event is sent only when both the user interface and
                    // its mediaEvents exist, and the "adclick" dispatch below goes ahead either
                    // way.
                    final AdUserInterface adUserInterface = setup.controller.adUserInterface;
                    if (adUserInterface != null) {
                        MzLog.d(adUserInterface.tag + "  adUserInterface");
                        final MediaEvents events = adUserInterface.mediaEvents;
                        if (events != null) {
                            events.adUserInteraction(InteractionType.CLICK);
                        }
                    }
                    final AdManView adView = setup.adView;
                    // The click dispatch is posted to mainHandler, and the browser open is queued
                    // 300 ms after it on the main looper.
                    setup.controller.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MzLog.d("shouldOverrideUrlLoadingurl : AD_CLICK");
                            MzLog.devLog("C_WEBVIEW");
                            final MzWebView controller = setup.controller;
                            MzWebView.dispatchClickEvent(controller, adView, controller.adData, "adclick", "", "");
                        }
                    });
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UrlOpener.open(setup.controller.context, url);
                        }
                    }, 300L);
                }
            }
        } catch (Exception e) {
            MzLog.d("shouldOverrideUrlLoadingurl  :  Exception : " + Log.getStackTraceString(e));
        }

        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        MzLog.d("onPageStarted");
        if (setup.controller.uiHandler != null) {
            final AdManView adView = setup.adView;
            // A page that starts again before the timeout replaces the earlier timer.
            if (setup.controller.pendingTask != null) setup.controller.uiHandler.removeCallbacks(setup.controller.pendingTask);
            setup.controller.pendingTask = new Runnable() {
                @Override
                public void run() {
                    checkTimeout(adView);
                }
            };
            // Marks the page as still loading; unless onPageFinished clears this before timeoutMs
            // passes, checkTimeout reports DEVICE_RENDERING_TIMEOUT.
            setup.controller.enabled = true;
            setup.controller.uiHandler.postDelayed(setup.controller.pendingTask, MzWebView.timeoutMs);
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        MzLog.d("onPageFinished");
        // The flag is cleared only when UrlOpener.isLoading returns true and progress has reached
        // 100. If isLoading is false, the flag is set back to true, so adStart is skipped and a
        // pending timeout still fires.
        if (setup.controller.webView != null) {
            if (UrlOpener.isLoading(setup.controller.context)) {
                MzLog.d("# " + setup.controller.webView.getProgress() + "( % )");
                if (setup.controller.webView.getProgress() >= 100) {
                    setup.controller.enabled = false;
                }
            } else {
                setup.controller.enabled = true;
            }
        }

        if (!setup.controller.enabled) {
            // adStart runs only after loading is judged complete, and only when the bridge,
            // handler, WebView and request parameters all exist; the parameters are sent as one
            // string argument.
            if (setup.controller.bridgeCall != null && setup.controller.mainHandler != null &&
                    setup.controller.webView != null && setup.controller.requestParams != null) {
                MzLog.d("SCRIPT_DATA : " + setup.controller.requestParams.toString());
                setup.controller.bridgeCall.javascriptCall(setup.controller.mainHandler, setup.controller.webView, "adStart",
                        new String[]{setup.controller.requestParams.toString()});
            }
        }

        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        MzLog.d("Error loading in webview -- " + errorCode + " -- " + description);
        final String code = String.valueOf(errorCode);
        final MzWebView controller = setup.controller;
        final AdManView adView = setup.adView;
        final AdData adData = controller.adData;
        // The error reaches the listener only when both eventHandler and adListener are set,
        // because ErrorNotifier uses them without checking.
        if (controller.eventHandler == null) {
            MzLog.d("MZWebview : eventHandler is null");
        } else if (controller.adListener == null) {
            MzLog.d("MZWebview : adListener\ubbf8\uc801\uc6a9");
        } else {
            // The thread only posts to eventHandler, so onAdErrorCode itself runs on that
            // handler's thread.
            new Thread(new ErrorNotifier(controller, adView, adData, code, description, failingUrl)).start();
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The default WebViewClient behaviour cancels the load, and removing "BridgeCall" stops
        // the page from reaching the bridge after a certificate failure.
        super.onReceivedSslError(view, handler, error);
        setup.controller.webView.removeJavascriptInterface("BridgeCall");

        String errorCode;
        switch (error.getPrimaryError()) {
            case SslError.SSL_EXPIRED: {
                errorCode = "SSL_EXPIRED";
                break;
            }
            case SslError.SSL_IDMISMATCH: {
                errorCode = "SSL_IDMISMATCH";
                break;
            }
            case SslError.SSL_NOTYETVALID: {
                errorCode = "SSL_NOTYETVALID";
                break;
            }
            case SslError.SSL_UNTRUSTED: {
                errorCode = "SSL_UNTRUSTED";
                break;
            }
            // Any other primary error, such as an invalid date or a generic invalid certificate,
            // is reported as "SSL_ERROR".
            default: {
                errorCode = "SSL_ERROR";
                break;
            }
        }

        setup.controller.notifyAdFail(view, setup.controller.adData, "error", AdResponseCode.Status.ERROR_SSL_EXFIRED, errorCode);
    }

    // Reports a rendering timeout if the page is still flagged as loading.
    public void checkTimeout(final AdManView view) {
        MzLog.d("timeout check");
        // A page that finished in time has cleared enabled, so only a page still flagged at this
        // point is reported.
        if (setup.controller.enabled) {
            MzLog.d("timeout");
            setup.controller.notifyAdFail(view, setup.controller.adData, "devicerenderingtimeout", AdResponseCode.Status.DEVICE_RENDERING_TIMEOUT, "");
        } else {
            MzLog.d("don't timeout");
        }
        // Clearing pendingTask lets the next onPageStarted start a fresh timer without removing a
        // task that has already run; uiHandler is not null here because the task is scheduled only
        // when it exists.
        if (setup.controller.pendingTask != null) {
            setup.controller.uiHandler.removeCallbacks(setup.controller.pendingTask);
            setup.controller.pendingTask = null;
        }
    }
}
