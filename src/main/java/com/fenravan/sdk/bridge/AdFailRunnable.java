/*
 * Posted by the bridge for each adFail call. When run, it logs the status and passes the type,
 * status and JSON to the listener's onAdFailCode, along with the bridge's ad view and ad id.
 */
package com.fenravan.sdk.bridge;

import com.velviria.common.MzLog;
import com.velviria.man.AdListener;

public final class AdFailRunnable implements Runnable {

    public final JsBridge bridge;
    public final String status;
    public final String type;
    public final String jsonData;

    /**
     * Parameter order is status then type, which matches how JsBridge.adFail builds this object.
     */
    public AdFailRunnable(JsBridge bridge, String status, String type, String jsonData) {
        this.bridge = bridge;
        this.status = status;
        this.type = type;
        this.jsonData = jsonData;
    }

    @Override
    public final void run() {
        MzLog.d("bridge " + "adFail" + " : " + status);

        AdListener listener = bridge.listener;
        if (listener != null) {
            listener.onAdFailCode(bridge.adView, bridge.adData.getId(), type, status, jsonData);
        }
    }
}
