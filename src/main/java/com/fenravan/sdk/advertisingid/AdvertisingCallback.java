/*
 * Callback through which the advertising-id lookup hands back its result.
 */
package com.fenravan.sdk.advertisingid;

/**
 * Receives the advertising id and the limit flag on the main thread; ("", false) after a failure.
 */
public interface AdvertisingCallback {
    void onResult(String id, boolean isLimit);
}
