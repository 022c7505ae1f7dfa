/*
 * Loads a prepared javascript: URL into a web view when run; the builder becomes a string only at
 * run time, so edits made before then are included.
 */
package com.fenravan.sdk.bridge;

import android.webkit.WebView;

/**
 * Runs a "javascript:..." call built by JsBridge.javascriptCall on the given web view.
 */
public final class EvalRunnable implements Runnable {

    public final StringBuilder script;
    public final WebView webView;

    public EvalRunnable(StringBuilder script, WebView webView) {
        this.script = script;
        this.webView = webView;
    }

    @Override
    public final void run() {
        webView.loadUrl(script.toString());
    }
}
