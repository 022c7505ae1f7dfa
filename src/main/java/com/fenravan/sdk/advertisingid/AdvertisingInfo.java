/*
 * Immutable pair from one advertising-id read: the id string and whether ad tracking is limited,
 * both set only in the constructor.
 */
package com.fenravan.sdk.advertisingid;

/**
 * The advertising id and the limit-ad-tracking flag read from the advertising-id service.
 */
public final class AdvertisingInfo {
    public final String advertisingId;
    public final boolean limitAdTracking;

    public AdvertisingInfo(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }
}
