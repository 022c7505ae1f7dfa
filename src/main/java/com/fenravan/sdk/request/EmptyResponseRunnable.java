/*
 * Posted when a request has no response holder; it calls the listener with code 5 on the handler's
 * thread, so the listener must be set.
 */
package com.fenravan.sdk.request;

import android.content.Context;

public final class EmptyResponseRunnable implements Runnable {
    public final NetworkRequest request;

    public EmptyResponseRunnable(NetworkRequest request, Context context) {
        this.request = request;
    }

    @Override
    public void run() {
        this.request.listener.onResult(5, this.request);
    }
}
