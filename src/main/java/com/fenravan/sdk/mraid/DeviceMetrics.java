/*
 * Converts the display's pixel width and height to dp by dividing by density, e.g. 1080 pixels at
 * density 3.0 gives 360 dp.
 */
package com.fenravan.sdk.mraid;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in dp, the unit of AdData's area.
 */
public abstract class DeviceMetrics {
    public static float getDeviceWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels / dm.density;
    }

    public static float getDeviceHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels / dm.density;
    }
}
