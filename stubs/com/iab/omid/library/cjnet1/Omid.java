// Stand-in for the Open Measurement SDK (partner build cjnet1), not served by any registry:
// only the members this project calls. It keeps what it is told so it can be read back.
package com.iab.omid.library.cjnet1;

import android.content.Context;

/** Entry point of the SDK: version and activation. */
public final class Omid {
    /** Version reported by this stand-in. */
    public static final String VERSION = "1.4.12-Cjnet1";

    /** Set by {@link #activate(Context)}. */
    public static boolean active;

    private Omid() {
    }

    public static String getVersion() {
        return VERSION;
    }

    public static boolean isActive() {
        return active;
    }

    /** Marks the SDK active; the context is only checked, not kept. */
    public static void activate(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application Context cannot be null");
        }
        active = true;
    }
}
