/*
 * Posted by NetworkRequest on failure. It logs the error type and, on the handler's thread, maps
 * it to a listener code: NETWORK_FAIL to 2, TIMEOUT to 6 and anything else to 3.
 */
package com.fenravan.sdk.request;

import com.velviria.common.MzLog;

public final class FailureRunnable implements Runnable {
    public final NetworkRequest request;
    public final String errorType;
    public final boolean notify;

    public FailureRunnable(NetworkRequest request, String errorType, boolean notify) {
        this.request = request;
        this.errorType = errorType;
        this.notify = notify;
    }

    @Override
    public void run() {
        StringBuilder tmpStr = new StringBuilder();
        tmpStr.append("networkFail ")
                .append(this.errorType);
        MzLog.e(tmpStr.toString());

        // Without a listener, the failure is only logged.
        if (this.request.listener != null) {
            if ("NETWORK_FAIL".equals(this.errorType)) {
                this.request.listener.onResult(2, this.request);
            } else if ("TIMEOUT".equals(this.errorType)) {
                this.request.listener.onResult(6, this.request);
            } else {
                this.request.listener.onResult(3, this.request);
            }
        }
    }
}
