package com.fenravan.sdk.request;

import android.content.Context;

import com.velviria.common.MzLog;

/**
 * Posted after a body is read; it reports code 1 on the handler's thread and does nothing when no
 * listener is set.
 */
public final class ResponseRunnable implements Runnable {
    public final NetworkRequest request;

    public ResponseRunnable(NetworkRequest request, Context context, boolean callbackEnabled) {
        this.request = request;
    }

    @Override
    public void run() {

        if (this.request.listener != null) {
            MzLog.d("NETWORK_SUCCESS");
            this.request.listener.onResult(1, this.request);
        }

    }
}
