/*
 * Exposes methods to JavaScript running in a WebView and turns each page callback into work for an
 * Android Handler. The event, MRAID, success and fail entry points each wrap their arguments in a
 * small Runnable that is posted to the handler and later calls the AdListener with the shared ad
 * view and ad id. adForegroundCheck instead decides on the spot whether the app is in the
 * background. javascriptCall works in the other direction, building a JavaScript URL from a
 * function name and escaped arguments and posting it for a WebView.
 */
package com.fenravan.sdk.bridge;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenravan.sdk.mraid.ClickRouter;
import com.fenravan.sdk.webview.BridgeListener;
import com.velviria.common.MzLog;
import com.velviria.man.AdListener;
import com.velviria.man.AdResponseCode;
import com.velviria.man.data.AdData;
import com.velviria.man.view.AdManView;

public final class JsBridge {

    public final Context context;
    public final Handler handler;
    public final WebView webView;
    public final AdData adData;
    public final AdListener listener;
    public final AdManView adView;
    public String backgroundCheck;
    /**
     * Incremented by each AdSuccessRunnable run and logged alongside it; starts at zero.
     */
    public int successCount;

    public JsBridge(
            Context context,
            Handler handler,
            AdData adData,
            AdManView adView,
            WebView webView,
            BridgeListener listener) {
        this.context = context;
        this.listener = listener;
        this.adView = adView;
        this.adData = adData;
        this.handler = handler;
        this.webView = webView;

        // The background-check flag passed to ClickRouter.isAppInBackground; only "1" turns it on.
        backgroundCheck = "1";
        successCount = 0;
    }

    @JavascriptInterface
    public void adLog(String id, String key, final String jsonString) {
        // Only the JSON payload is passed on; id and key are ignored.
        handler.post(new AdLogRunnable(jsonString));
    }

    @JavascriptInterface
    public void adForegroundCheck(String type, String status, final String jsonString) {
        boolean isBackground = ClickRouter.isAppInBackground(context, backgroundCheck);

        MzLog.d(
                "bridge "
                        + "adForegroundCheck"
                        + " : type "
                        + type
                        + " status "
                        + status
                        + " jsonDataString : "
                        + jsonString);

        // In the foreground the follow-up work is posted to the handler. In the background the
        // listener is called directly on the calling thread, with a fixed app_lifecycle_back event
        // in place of the page's type and status.
        if (!isBackground) {
            MzLog.d("bridge " + "adForegroundCheck" + " : foreground ");
            handler.post(new ForegroundRunnable(this));
        } else {
            MzLog.d("bridge " + "adForegroundCheck" + " : background ");

            if (listener != null) {
                listener.onAdEvent(
                        adView, adData.getId(),
                        "app_lifecycle_back",
                        AdResponseCode.Status.APP_LIFECYCLE_BACK, jsonString);
            }
        }
    }

    @JavascriptInterface
    public void adEvent(String type, String status, String jsonData) {
        handler.post(new AdEventRunnable(this, type, status, jsonData));
    }

    @JavascriptInterface
    public void adMraid(String type, String status, String jsonData) {
        handler.post(new AdMraidRunnable(this, type, status, jsonData));
    }

    @JavascriptInterface
    public void adSuccuss(String type, String status, String jsonData) {
        handler.post(new AdSuccessRunnable(this, type, status, jsonData));
    }

    @JavascriptInterface
    public void adFail(String type, String status, String jsonData) {
        handler.post(new AdFailRunnable(this, status, type, jsonData));
    }

    // Builds a "javascript:func('arg1', 'arg2', ...)" call and posts it for the given WebView.
    @JavascriptInterface
    public void javascriptCall(Handler handler, WebView webView, String func, String... strs) {
        int len = strs.length;
        StringBuilder jsMethod = new StringBuilder();

        jsMethod.append("javascript:");

        // With no extra arguments the result is func(). One argument gives func('a'), and three
        // give func('a', 'b', 'c'): the first argument opens the list, middle ones add a separator
        // and the last one closes it.
        if (len == 0) {
            jsMethod.append(func + "()");
        } else if (len == 1) {
            jsMethod.append(func + "('" + escapeJsString(strs[0]) + "')");
        } else {
            for (int i = 0; i < len; i++) {
                if (i == 0) {
                    jsMethod.append(func + "('" + escapeJsString(strs[i]) + "', '");
                } else if (i == len - 1) {
                    jsMethod.append(escapeJsString(strs[i]) + "')");
                } else {
                    jsMethod.append(escapeJsString(strs[i]) + "', '");
                }
            }
        }

        // With a null webView the string is still built, but nothing is posted.
        if (webView != null) {
            handler.post(new EvalRunnable(jsMethod, webView));
        }
    }

    // Encodes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJsString(String value) {
        // A null value becomes the text "null".
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 128 && (Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '-' || c == '.' || c == ',')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
