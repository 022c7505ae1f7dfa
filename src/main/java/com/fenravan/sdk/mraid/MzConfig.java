/*
 * Static shared state: any code may read or overwrite these two fields.
 */
package com.fenravan.sdk.mraid;

/**
 * The ad id and sid of the current request.
 */
public abstract class MzConfig {
    public static String adid = "";
    public static String sid = "";
}
