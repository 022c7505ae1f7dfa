/*
 * Applies the settings an ad WebView needs and wires up its bridge and clients, working on the
 * shared MzWebView controller. It turns on JavaScript, DOM storage, the database, geolocation,
 * script-opened windows and autoplay, and turns off zoom and scrollbars. It then creates the
 * JsBridge, stores it in controller.bridgeCall, exposes it to the page as "BridgeCall", and
 * installs the chrome and page clients. The bridge must exist before AdWebViewClient is installed,
 * because onPageFinished calls it. Any exception is logged and reported through notifyAdFail with
 * status ERROR and the stack trace.
 */
package com.fenravan.sdk.webview;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenravan.sdk.util.ErrorLogger;
import com.velviria.man.AdResponseCode;
import com.velviria.man.view.AdManView;

public final class AdWebViewSetup implements Runnable {

    public final AdManView adView;
    public final String initData;
    public final MzWebView controller;

    public AdWebViewSetup(MzWebView controller, AdManView adView, String initData) {
        this.controller = controller;
        this.adView = adView;
        this.initData = initData;
    }

    @Override
    public void run() {
        try {
            final int sdk = Build.VERSION.SDK_INT;
            // Remote debugging of web contents is switched on only from KitKat and only when the
            // host app is built debuggable.
            if (sdk >= Build.VERSION_CODES.KITKAT
                    && (controller.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            controller.webView.getSettings().setJavaScriptEnabled(true);
            controller.webView.setVerticalScrollbarOverlay(true);
            controller.webView.setVerticalScrollBarEnabled(false);
            controller.webView.setHorizontalScrollBarEnabled(false);
            controller.webView.getSettings().setGeolocationEnabled(true);
            controller.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            controller.webView.getSettings().setLoadsImagesAutomatically(true);
            controller.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            controller.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            // Render priority, the single-column layout and smooth transitions are applied only
            // below Android O.
            if (sdk < Build.VERSION_CODES.O) {
                controller.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                controller.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                controller.webView.getSettings().setEnableSmoothTransition(true);
            }
            // A text zoom of 100 keeps the ad's text from scaling with the system font size.
            controller.webView.getSettings().setTextZoom(100);
            controller.webView.getSettings().setLoadWithOverviewMode(true);
            controller.webView.getSettings().setUseWideViewPort(true);
            controller.webView.getSettings().setSupportZoom(false);
            controller.webView.getSettings().setBuiltInZoomControls(false);
            controller.webView.getSettings().setDomStorageEnabled(true);
            controller.webView.getSettings().setDatabaseEnabled(true);
            controller.webView.setScrollbarFadingEnabled(true);
            controller.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            // A hardware layer is used from KitKat onward and a software layer on older devices.
            if (sdk >= Build.VERSION_CODES.KITKAT) {
                controller.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                controller.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            // The callback gets this setup object, which gives it the same adView and controller.
            controller.bridgeCall = new JsBridge(controller.context, controller.mainHandler,
                    controller.adData, adView, controller.webView, new BridgeCallback(this));
            controller.bridgeCall.foregroundFlag = initData;
            // This name must match the one AdWebViewClient removes on an SSL error.
            controller.webView.addJavascriptInterface(controller.bridgeCall, "BridgeCall");
            controller.webView.setWebChromeClient(new ChromeClient());
            controller.webView.setWebViewClient(new AdWebViewClient(this));
        } catch (Exception e) {
            ErrorLogger.log(e, new StringBuilder("setting mainHandler.post "));
            controller.notifyAdFail(adView, controller.adData, "error", AdResponseCode.Status.ERROR, Log.getStackTraceString(e));
        }
    }
}
