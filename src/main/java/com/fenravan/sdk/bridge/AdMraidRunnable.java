/*
 * Posted by the bridge for each adMraid call. When run, it logs the message and delivers it
 * through the same onAdEvent callback used for ordinary events, so a listener can tell the two
 * apart only by type and status.
 */
package com.fenravan.sdk.bridge;

import com.velviria.common.MzLog;
import com.velviria.man.AdListener;

public final class AdMraidRunnable implements Runnable {

    public final JsBridge bridge;
    public final String type;
    public final String status;
    public final String jsonData;

    public AdMraidRunnable(JsBridge bridge, String type, String status, String jsonData) {
        this.bridge = bridge;
        this.type = type;
        this.status = status;
        this.jsonData = jsonData;
    }

    @Override
    public final void run() {
        MzLog.d(
                "bridge onAdMraid"
                        + " : type "
                        + type
                        + " status "
                        + status
                        + " jsonDataString : "
                        + jsonData);

        // Unlike AdEventRunnable, there is no "adclick" special case here.
        AdListener listener = bridge.listener;
        if (listener != null) {
            listener.onAdEvent(bridge.adView, bridge.adData.getId(), type, status, jsonData);
        }
    }
}
