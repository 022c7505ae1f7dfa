/*
 * Carries one page log line to MzLog.javascriptLog; the line is fixed at construction, so the
 * runnable can be posted and run later.
 */
package com.fenravan.sdk.bridge;

import com.velviria.common.MzLog;

/**
 * Posted by JsBridge.adLog: writes the page's log line to the JavaScript log.
 */
public final class AdLogRunnable implements Runnable {

    public final String log;

    public AdLogRunnable(String log) {
        this.log = log;
    }

    @Override
    public final void run() {
        MzLog.javascriptLog(log);
    }
}
