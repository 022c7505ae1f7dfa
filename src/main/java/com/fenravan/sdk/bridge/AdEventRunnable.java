/*
 * Posted by the bridge for each adEvent call from the page. When run, it logs the event and
 * forwards the type, status and JSON to the bridge listener's onAdEvent, along with the bridge's
 * ad view and ad id.
 */
package com.fenravan.sdk.bridge;

import com.velviria.common.MzLog;
import com.velviria.man.AdListener;

public final class AdEventRunnable implements Runnable {

    public final JsBridge bridge;
    public final String type;
    public final String status;
    public final String jsonData;

    public AdEventRunnable(JsBridge bridge, String type, String status, String jsonData) {
        this.bridge = bridge;
        this.type = type;
        this.status = status;
        this.jsonData = jsonData;
    }

    @Override
    public final void run() {
        MzLog.d(
                "bridge onAdEvent"
                        + " : type "
                        + type
                        + " status "
                        + status
                        + " jsonDataString : "
                        + jsonData);

        // type must be non-null here, and an "adclick" event also writes a dev log tag.
        if (type.equals("adclick")) {
            MzLog.devLog("C_BRIGE");
        }

        // Without a listener the event is only logged; with one, bridge.adData must be non-null
        // because its id is read.
        AdListener listener = bridge.listener;
        if (listener != null) {
            listener.onAdEvent(
                    bridge.adView, bridge.adData.getId(), type, status, jsonData);
        }
    }
}
