/*
 * Carries an error report for an ad; running it posts a second task to the owning bridge's
 * handler, and that task passes the report to the bridge's listener through onAdErrorCode.
 */
package com.fenravan.sdk.bridge;

import com.velviria.man.AdListener;
import com.velviria.man.data.AdData;

public final class AdErrorRunnable implements Runnable {

    public final JsBridge owner;
    public final Object target;
    public final AdData adData;
    public final String type;
    public final String status;
    public final String jsonData;

    public AdErrorRunnable(
            JsBridge owner,
            Object target,
            AdData adData,
            String type,
            String status,
            String jsonData) {
        this.owner = owner;
        this.target = target;
        this.adData = adData;
        this.type = type;
        this.status = status;
        this.jsonData = jsonData;
    }

    @Override
    public final void run() {
        // The hand-off to the listener happens on the handler's thread, whichever thread runs this
        // object.
        owner.handler.post(
                () -> {
                    AdListener listener = owner.listener;
                    if (listener != null) {
                        // A null adData is reported with an empty id rather than skipped, while a
                        // missing listener silently drops the report.
                        String adDataId = "";
                        if (adData != null) {
                            adDataId = adData.getId();
                        }
                        listener.onAdErrorCode(target, adDataId, type, status, jsonData);
                    }
                });
    }
}
