/*
 * Prepares the ad WebView in one run. It turns on remote debugging for debuggable apps, fixes the
 * scrolling, zoom and storage settings, creates the JsBridge and exposes it to page scripts as
 * BridgeCall, then installs the chrome and page clients. AdWebViewClient keeps this task and reads
 * its adView and mzWebView on each callback, and its onPageFinished needs the bridge created here.
 * Any exception during setup is logged and reported as an ERROR failure that carries the stack
 * trace.
 */
package com.fenravan.sdk.webview;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenravan.sdk.bridge.JsBridge;
import com.fenravan.sdk.mraid.ErrorLogger;
import com.velviria.man.AdResponseCode;
import com.velviria.man.view.AdManView;

public final class WebViewSetupTask implements java.lang.Runnable {
    public final AdManView adView;
    public final String backgroundCheck;
    public final MzWebView mzWebView;

    public WebViewSetupTask(MzWebView mzWebView, AdManView adView, String backgroundCheck) {
        this.mzWebView = mzWebView;
        this.adView = adView;
        this.backgroundCheck = backgroundCheck;
    }


    @Override
    public final void run() {
        try {
            // Debugging 활성화
            if (mzWebView.context != null
                    && (mzWebView.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                // This flag is process wide and applies to every WebView in the app, not only this
                // one.
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // Scroll 막기
            mzWebView.webView.setVerticalScrollBarEnabled(false);
            mzWebView.webView.setHorizontalScrollBarEnabled(false);
            mzWebView.webView.setScrollbarFadingEnabled(true);

            mzWebView.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            WebSettings webSettings = mzWebView.webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            webSettings.setGeolocationEnabled(true); //geolocation
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //Popup-Ad
            webSettings.setLoadsImagesAutomatically(true); //images
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

            if (Build.VERSION.SDK_INT < 26) {
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
            }
            // Fixing text zoom at 100 keeps ad text at its authored size whatever the system font
            // scale.
            webSettings.setTextZoom(100);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);

            // Media can start without a user tap, so video creatives can autoplay.
            webSettings.setMediaPlaybackRequiresUserGesture(false);

            // 초기화
            mzWebView.bridge = new JsBridge(mzWebView.context, mzWebView.mainHandler, mzWebView.adData, adView,
                                            mzWebView.webView, new BridgeListener(this));
            // backgroundCheck is copied onto the bridge before the bridge is exposed to page
            // scripts.
            mzWebView.bridge.backgroundCheck = backgroundCheck;

            mzWebView.webView.addJavascriptInterface(mzWebView.bridge, "BridgeCall");

            mzWebView.webView.setWebChromeClient(new AdWebChromeClient());
            // AdWebViewClient is given this task rather than the view, so it reads the adView and
            // mzWebView fields live on each callback.
            mzWebView.webView.setWebViewClient(new AdWebViewClient(this));

        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("setting mainHandler.post "));
            mzWebView.fireAdFail(adView, mzWebView.adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
        }
    }

}
