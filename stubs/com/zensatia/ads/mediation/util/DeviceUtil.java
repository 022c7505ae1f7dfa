// Stand-in for the Zensatia mediation host SDK (the ad service that loads this project's adapters;
// not rebuilt): only the members the adapters use. It keeps what it is told so it can be read back.
package com.zensatia.ads.mediation.util;

import android.content.Context;
import android.graphics.Point;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Size parsing and dp conversion. */
public final class DeviceUtil {
    private static final Pattern SIZE = Pattern.compile("(\\d+)[xX](\\d+)");

    private DeviceUtil() {
    }

    /**
     * Parses "WxH" (e.g. "320x50"; x or X; surrounding spaces trimmed) into a Point.
     * Returns null when size is null or not of that form. context and defaultValue are
     * kept for the host's signature and ignored.
     */
    public static Point parseSize(Context context, String size, int defaultValue) {
        if (size == null) {
            return null;
        }
        Matcher m = SIZE.matcher(size.trim());
        if (!m.matches()) {
            return null;
        }
        return new Point(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
    }

    /** dp times the display density. */
    public static float pxFromDP(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
