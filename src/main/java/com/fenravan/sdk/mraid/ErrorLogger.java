/*
 * Logs an exception's stack trace at error level after a caller-supplied prefix; the caller's
 * StringBuilder is appended to in place.
 */
package com.fenravan.sdk.mraid;

import android.util.Log;

import com.velviria.common.MzLog;

public abstract class ErrorLogger {
    public static void logError(Exception exception, StringBuilder stringBuilder) {
        MzLog.e(stringBuilder.append(Log.getStackTraceString(exception)).toString());
    }
}
