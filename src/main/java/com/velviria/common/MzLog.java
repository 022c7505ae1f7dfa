/*
 * A static debug logger. The level methods write to Logcat under one tag only while ISLOG is true,
 * and they also append each line to an HTML string in LOG when ISUPDATELOG is set. DESTROY clears
 * that string and its line counter. devLog and logView write to Logcat whatever ISLOG is, and add
 * the caller's file and method when it is on.
 */
package com.velviria.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 사용법 <pre>
 * 1. ISLOG 를 false 로 설정하면 e, d, i, v, w, javascriptLog 로그가 기록되지 않습니다.
 * 2. Toast 메세지를 MzLog.toast 를 통하여 사용할 수 있지만, Activity 의 Context 객체를 별도로 전달해야 합니다.
 * </pre>
 *
 */
public class MzLog {

  /**
   * The switch read by every method here except appendLog, DESTROY and buildLogInfo.
   */
  public static boolean ISLOG = false;
  public static boolean ISJAVALOG = false;
  /**
   * Enables the HTML buffer. The level methods reach appendLog only when ISLOG is also true.
   */
  public static boolean ISUPDATELOG = false;

  public static final String TAG = "FENRAVAN";
  /**
   * Accumulated HTML, grown by concatenation on each appended line until DESTROY resets it.
   */
  public static String LOG = "";
  public static int LOGLINE = 0;

  public static final void e(String log) {
    if (ISLOG) {
      Log.e(TAG, log);
      appendLog(log, "e");
    }
  }

  public static final void d(String log) {
    if (ISLOG) {
      Log.d(TAG, log);
      appendLog(log, "d");
    }
  }

  public static final void i(String log) {
    if (ISLOG) {
      Log.i(TAG, log);
      appendLog(log, "i");
    }
  }

  public static final void v(String log) {
    if (ISLOG) {
      Log.v(TAG, log);
      appendLog(log, "v");
    }
  }

  public static final void w(String log) {
    if (ISLOG) {
      Log.w(TAG, log);
      appendLog(log, "w");
    }
  }

  /**
   * With ISLOG off, the plain message goes to verbose Logcat. With it on, the message gets the
   * caller's file name (without .java) and method in front and the full frame text after it. All
   * of these come from stack index 4, a fixed depth, so which frame is shown depends on how many
   * calls sit above this one.
   */
  public static final void devLog(String log) {
    if (!ISLOG) {
      Log.v(TAG, log);
    } else {
      StringBuilder builder = new StringBuilder();
      builder.append(log).append(" :: ");
      String logCatStr = ""
          + new StringBuilder("at ")
          .append(Thread.currentThread().getStackTrace()[4])
          .append(" ").toString();
      builder.append(logCatStr);
      StackTraceElement e = Thread.currentThread().getStackTrace()[4];
      StringBuffer sb = new StringBuffer();
      sb.append(" [ ");
      sb.append(e.getFileName().replace(".java", ""));
      sb.append(" :: ");
      sb.append(e.getMethodName());
      sb.append(" ] ");
      sb.append(builder.toString());
      Log.v(TAG, sb.toString());
    }

  }

  /**
   * Same as devLog, except that the ISLOG-off branch logs at info level; the ISLOG-on branch still
   * logs at verbose.
   */
  public static final void logView(String log) {
    if (!ISLOG) {
      Log.i(TAG, log);
    } else {
      StringBuilder builder = new StringBuilder();
      builder.append(log).append(" :: ");
      String logCatStr = ""
          + new StringBuilder("at ")
          .append(Thread.currentThread().getStackTrace()[4])
          .append(" ").toString();
      builder.append(logCatStr);
      StackTraceElement e = Thread.currentThread().getStackTrace()[4];
      StringBuffer sb = new StringBuffer();
      sb.append(" [ ");
      sb.append(e.getFileName().replace(".java", ""));
      sb.append(" :: ");
      sb.append(e.getMethodName());
      sb.append(" ] ");
      sb.append(builder.toString());
      Log.v(TAG, sb.toString());
    }
  }

  public static final void javascriptLog(String log) {
    // Needs both switches. appendLog then picks the javascriptLog colour.
    if (ISLOG && ISJAVALOG) {
      Log.d(TAG, "MANJS LOG : " + log);
      appendLog(log, "javascriptLog");
    }
  }

  // 로그 종류별 색상으로 HTML 로그 누적
  public static void appendLog(String log, String method) {
    // A method name that is not matched keeps the default colour. devLog has a mapping, but devLog
    // itself never calls appendLog.
    if (ISUPDATELOG) {
      String color = "E57733";

      if ("e".equals(method)) {
        color = "CD0000";
      } else if ("d".equals(method)) {
        color = "EF8B47";
      } else if ("i".equals(method)) {
        color = "aaaaaa";
      } else if ("v".equals(method)) {
        color = "dcdcdc";
      } else if ("w".equals(method)) {
        color = "E17878";
      } else if ("devLog".equals(method)) {
        color = "DA70D6";
      } else if ("javascriptLog".equals(method)) {
        color = "46D2D2";
      }

      // Each entry is a numbered span followed by the message in its colour and a br tag, e.g. the
      // third entry from e adds "3. " and then the message in the e colour. The message text is
      // inserted without HTML escaping.
      LOGLINE++;
      LOG += "<font color='#" + "FFFFFF" + "'>" + LOGLINE + ". </font>" + "<font color='#" + color + "'>" + log + "</font>" + "<br>";
    }
  }

  public static void DESTROY() {
    LOGLINE = 0;
    LOG = "";
  }

  /**
   * Returns file_method_line of stack frame 4, e.g. "Foo.java_bar_42".
   */
  public static String buildLogInfo() {
        StackTraceElement traceElement = Thread.currentThread().getStackTrace()[4];
        StringBuilder sb = new StringBuilder();
        sb.append(traceElement.getFileName());
        sb.append("_");
        sb.append(traceElement.getMethodName());
        sb.append("_");
        sb.append(traceElement.getLineNumber());
        return sb.toString();
    }

  /**
   * Does nothing when ISLOG is off; otherwise the Context must be able to show a Toast.
   */
  public static final void toast(Context context, String toast) {
    if (ISLOG) {
      Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Returns an empty string when ISLOG is off; otherwise the local time as yyyy/MM/dd HH:mm:ss in
   * the default locale.
   */
  public static final String getTime() {
    String date = "";
    if (ISLOG) {
      date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }
    return date;
  }
}
