/*
 * Holds the process-wide installation id in a static field that starts as null and is not set
 * here. It also writes the ad id and sid to private shared preferences; apply updates memory at
 * once and writes to disk in the background.
 */
package com.fenravan.sdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the INSTALLATION id once read, and stores the ad id and sid in the "AdManData"
 * preferences under "did" and "sid", where AdManView reads them back.
 */
public final class SdkHelper {
    public static String installationId = null;

    public static void init(Context context, String adid, String sid) {
        SharedPreferences preferences = context.getSharedPreferences("AdManData", Context.MODE_PRIVATE);
        preferences.edit().putString("did", adid).putString("sid", sid).apply();
    }
}
