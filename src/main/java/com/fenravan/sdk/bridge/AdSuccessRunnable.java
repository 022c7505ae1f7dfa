/*
 * Posted by the bridge for each adSuccuss call. When run, it bumps the bridge's success counter,
 * logs the new value and passes the report to the listener's onAdSuccessCode, along with the
 * bridge's ad view and ad id.
 */
package com.fenravan.sdk.bridge;

import com.velviria.common.MzLog;
import com.velviria.man.AdListener;

public final class AdSuccessRunnable implements Runnable {

    public final JsBridge bridge;
    public final String type;
    public final String status;
    public final String jsonData;

    public AdSuccessRunnable(JsBridge bridge, String type, String status, String jsonData) {
        this.bridge = bridge;
        this.type = type;
        this.status = status;
        this.jsonData = jsonData;
    }

    @Override
    public final void run() {
        // The counter is raised inside the handler task, not in the JavaScript call, so the logged
        // value is the number of this run; for example, the third report logs success_count 3.
        bridge.successCount++;
        MzLog.d(
                "bridge adSuccuss"
                        + " : type "
                        + type
                        + " status "
                        + status
                        + " success_count "
                        + bridge.successCount
                        + " jsonDataString : "
                        + jsonData);

        AdListener listener = bridge.listener;
        if (listener != null) {
            listener.onAdSuccessCode(bridge.adView, bridge.adData.getId(), type, status, jsonData);
        }
    }
}
