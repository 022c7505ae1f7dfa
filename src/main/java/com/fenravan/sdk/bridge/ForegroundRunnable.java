/*
 * When run, calls the page's bridgeForegroundCheck function, using the handler and web view the
 * bridge holds at that moment.
 */
package com.fenravan.sdk.bridge;

/**
 * Answers the page's foreground check: the app is in the foreground.
 */
public final class ForegroundRunnable implements Runnable {

    public final JsBridge bridge;

    public ForegroundRunnable(JsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void run() {
        bridge.javascriptCall(bridge.handler, bridge.webView, "bridgeForegroundCheck");
    }
}
