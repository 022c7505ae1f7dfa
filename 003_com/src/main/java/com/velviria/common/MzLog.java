/*
 * Gated logging helper that writes under one Android log tag and can also build a numbered HTML
 * transcript in a shared static string. Level methods check ISLOG, log, then call appendLog, which
 * grows the transcript only while ISUPDATELOG is set; DESTROY empties it. All state is static and
 * unsynchronized, so every caller shares one buffer.
 */
package com.velviria.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MzLog {

    /**
     * When false, the level methods and toast do nothing and getTime returns an empty string, but
     * devLog and logView still log the bare message.
     */
    public static boolean ISLOG = false;

    /**
     * Needs ISLOG as well before javascriptLog emits anything.
     */
    public static boolean ISJAVALOG = false;

    public static boolean ISUPDATELOG = false;

    public static final String TAG = "FENRAVAN";

    public static String LOG = "";

    /**
     * Number of the last transcript line; DESTROY resets it so numbering restarts at 1.
     */
    public static int LOGLINE = 0;

    public static final void e(String msg) {
        if (ISLOG) {
            Log.e(TAG, msg);
            appendLog(msg, "e");
        }
    }

    public static final void d(String msg) {
        if (ISLOG) {
            Log.d(TAG, msg);
            appendLog(msg, "d");
        }
    }

    public static final void i(String msg) {
        if (ISLOG) {
            Log.i(TAG, msg);
            appendLog(msg, "i");
        }
    }

    public static final void v(String msg) {
        if (ISLOG) {
            Log.v(TAG, msg);
            appendLog(msg, "v");
        }
    }

    public static final void w(String msg) {
        if (ISLOG) {
            Log.w(TAG, msg);
            appendLog(msg, "w");
        }
    }

    /**
     * With ISLOG on, prefixes the file name without .java and the method of stack frame 4, and
     * appends that frame's full text; a stack shallower than five frames throws
     * ArrayIndexOutOfBoundsException. Output goes to the verbose log only, never to the
     * transcript.
     */
    public static final void devLog(String msg) {
        if (ISLOG) {
            msg += " :: ";
            msg += "at " + Thread.currentThread().getStackTrace()[4] + " ";

            StackTraceElement e = Thread.currentThread().getStackTrace()[4];
            StringBuffer sb = new StringBuffer(" [ ");
            sb.append(e.getFileName().replace(".java", "")).append(" :: ");
            sb.append(e.getMethodName()).append(" ] ");
            sb.append(msg);
            msg = sb.toString();

            Log.v(TAG, msg);

        } else {
            Log.v(TAG, msg);
        }
    }

    public static final void logView(String msg) {
        if (ISLOG) {
            msg += " :: ";
            msg += "at " + Thread.currentThread().getStackTrace()[4] + " ";

            StackTraceElement e = Thread.currentThread().getStackTrace()[4];
            StringBuffer sb = new StringBuffer(" [ ");
            sb.append(e.getFileName().replace(".java", "")).append(" :: ");
            sb.append(e.getMethodName()).append(" ] ");
            sb.append(msg);
            msg = sb.toString();

            Log.v(TAG, msg);

        } else {
            // With ISLOG off, the plain message is still logged, at info level here rather than
            // verbose.
            Log.i(TAG, msg);
        }
    }

    public static final void javascriptLog(String msg) {
        if (ISLOG && ISJAVALOG) {
            Log.d(TAG, "MANJS LOG : " + msg);
            appendLog(msg, "javascriptLog");
        }
    }

    /** Appends the message as a colored, numbered HTML line to LOG. */
    public static void appendLog(String msg, String type) {
        // Unknown types keep colour E57733. After DESTROY, appendLog("ok", "w") sets LOGLINE to 1
        // and adds "1. " in white followed by "ok" in E17878; the message enters the HTML
        // unescaped.
        if(ISUPDATELOG) {
            String color = "E57733";
            if ("e".equals(type)) color = "CD0000";
            else if ("d".equals(type)) color = "EF8B47";
            else if ("i".equals(type)) color = "aaaaaa";
            else if ("v".equals(type)) color = "dcdcdc";
            else if ("w".equals(type)) color = "E17878";
            else if ("devLog".equals(type)) color = "DA70D6";
            else if ("javascriptLog".equals(type)) color = "46D2D2";

            ++LOGLINE;
            LOG = LOG + "<font color='#FFFFFF'>" + LOGLINE + ". </font><font color='#" + color + "'>" + msg + "</font><br>";
        }
    }

    public static void DESTROY() {
        LOGLINE = 0;
        LOG = "";
    }

    /**
     * Returns the file, method and line number of stack frame 4, joined by underscores, for
     * example Foo.java_bar_42.
     */
    public static String buildLogInfo() {
        StackTraceElement targetStackTraceElement = Thread.currentThread().getStackTrace()[4];
        StringBuilder logInfoStringBuilder = new StringBuilder();
        logInfoStringBuilder.append(targetStackTraceElement.getFileName()).append("_");
        logInfoStringBuilder.append(targetStackTraceElement.getMethodName()).append("_");
        logInfoStringBuilder.append(targetStackTraceElement.getLineNumber());
        return logInfoStringBuilder.toString();
    }

    public static final void toast(Context context, String message) {
        if (ISLOG) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static final String getTime() {
        String timeStr = "";
        if (ISLOG) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
            timeStr = format.format(new Date(System.currentTimeMillis()));
        }
        return timeStr;
    }
}
