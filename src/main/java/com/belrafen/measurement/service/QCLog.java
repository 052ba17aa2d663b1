/*
 * Writes info, warning and error messages to the Android log only when they pass two checks: a
 * process-wide minimum level and the platform's per-tag Log.isLoggable check. Callers make one Tag
 * per class and pass it to i, w or e, and every one of these calls goes through the two private
 * log methods.
 */
package com.belrafen.measurement.service;

import android.util.Log;

/** Gated and severity-sensitive logging. */
class QCLog {

  public static class Tag {
    public final String safeTag;

    public Tag(Class<?> klass) {
      String className = klass.getSimpleName();
      // Keeps the last 21 characters so that, with the two-character prefix, the tag stays within
      // 23; a 25-character simple name loses its first 4.
      if (className.length() > 21) {
        className = className.substring(className.length() - 21);
      }
      this.safeTag = "q." + className; // 23 length limit, part of which is "q."
    }
  }

  /**
   * Static and shared by every caller; it starts at ERROR, so i and w calls are dropped until
   * setLogLevel lowers it.
   */
  private static int logLevel = Log.ERROR;

  static void setLogLevel(int level) {
    logLevel = level;
  }

  public static void i(Tag tag, String msg) {
    log(Log.INFO, tag, msg);
  }

  public static void w(Tag tag, String msg) {
    log(Log.WARN, tag, msg);
  }

  public static void w(Tag tag, String msg, Throwable tr) {
    log(Log.WARN, tag, msg, tr);
  }

  public static void e(Tag tag, String msg) {
    log(Log.ERROR, tag, msg);
  }

  public static void e(Tag tag, String msg, Throwable tr) {
    log(Log.ERROR, tag, msg, tr);
  }

  private static void log(int level, Tag tag, String msg) {

    // Drops calls below the floor: with logLevel WARN (5), an INFO (4) call returns here.
    if (logLevel > level) {
      return;
    }

    if (!Log.isLoggable(tag.safeTag, level)) {
      return;
    }

    Log.println(level, tag.safeTag, msg);
  }

  private static void log(int level, Tag tag, String msg, Throwable tr) {

    if (logLevel > level) {
      return;
    }

    if (!Log.isLoggable(tag.safeTag, level)) {
      return;
    }

    // The stack trace goes on a new line of the same entry, so message and trace stay together.
    String stackTraceString = Log.getStackTraceString(tr);
    Log.println(level, tag.safeTag, msg + '\n' + stackTraceString);
  }
}
