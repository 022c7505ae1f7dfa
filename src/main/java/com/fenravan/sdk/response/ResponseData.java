/*
 * Mutable holder, so the reading code can fill body after construction.
 */
package com.fenravan.sdk.response;

/**
 * The body of a network response, as read by NetworkRequest.
 */
public final class ResponseData {
    public String body = "";
}
