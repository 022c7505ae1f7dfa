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

/**
 * Configures the shared WebView and installs the JS bridge and both clients. Any exception is
 * reported as a 499 ad failure carrying the stack trace.
 */
public final class WebViewSetupTask implements java.lang.Runnable {
    public final AdManView adView;
    public final String backgroundCheck;
    public final MzWebView webState;

    public WebViewSetupTask(MzWebView webState, AdManView adView, String backgroundCheck) {
        this.webState = webState;
        this.adView = adView;
        this.backgroundCheck = backgroundCheck;
    }


    @Override
    public final void run() {
        try {
            // Debugging 활성화
            if (webState.context != null
                    && (webState.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            // Scroll 막기
            webState.webView.setVerticalScrollBarEnabled(false);
            webState.webView.setHorizontalScrollBarEnabled(false);
            webState.webView.setScrollbarFadingEnabled(true);

            webState.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            WebSettings webSettings = webState.webView.getSettings();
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
            webSettings.setTextZoom(100);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setSupportZoom(false);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDatabaseEnabled(true);

            // Lets ad audio and video start without a tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);

            // 초기화
            webState.bridge = new JsBridge(webState.context, webState.mainHandler, webState.adData, adView,
                                            webState.webView, new BridgeListener(this));
            webState.bridge.backgroundCheck = backgroundCheck;

            // The name BridgeCall must match the one AdWebViewClient removes on SSL errors.
            webState.webView.addJavascriptInterface(webState.bridge, "BridgeCall");

            // Clients are set after the bridge exists, so callbacks such as onPageFinished can
            // reach it.
            webState.webView.setWebChromeClient(new AdWebChromeClient());
            webState.webView.setWebViewClient(new AdWebViewClient(this));

        } catch (Exception e) {
            ErrorLogger.logError(e, new StringBuilder("setting mainHandler.post "));
            webState.fireAdFail(adView, webState.adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
        }
    }

}
