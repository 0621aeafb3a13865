// A stand-in for the Knox device platform (Samsung Knox SDK): only the members the app calls.
package com.samsung.android.knox.log;

import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/**
 * The device's audit log: while enabled, it records each policy call made through this stand-in,
 * one line each with its time.
 */
public class AuditLog {
  public static final String ACTION_DUMP_LOG_RESULT = "com.samsung.android.knox.intent.action.DUMP_LOG_RESULT";

  private static final List<Long> times = new ArrayList<>();
  private static final List<String> lines = new ArrayList<>();
  private static boolean enabled;

  private final Context context;

  public AuditLog(Context context) {
    this.context = context;
  }

  /** Records a policy call while the log is enabled. */
  public static synchronized void record(String call) {
    if (enabled) {
      long now = System.currentTimeMillis();
      times.add(now);
      lines.add(String.format(Locale.US, "%tF %<tT.%<tL %s", now, call));
    }
  }

  public boolean isAuditLogEnabled() {
    record("isAuditLogEnabled()");
    synchronized (AuditLog.class) {
      return enabled;
    }
  }

  public boolean setAuditLogRules(AuditLogRulesInfo rules) {
    // The rules change nothing that is recorded here: every policy call is kept.
    record("setAuditLogRules(" + rules + ")");
    return true;
  }

  public boolean enableAuditLog() {
    synchronized (AuditLog.class) {
      enabled = true;
    }
    record("enableAuditLog()");
    return true;
  }

  /**
   * Writes the lines recorded between begin and end (ms, -1 for no bound) that contain filter
   * (null for all), gzipped, to the descriptor, then announces the result by broadcast.
   */
  public boolean dumpLogFile(long begin, long end, String filter, ParcelFileDescriptor descriptor) {
    record("dumpLogFile(" + begin + ", " + end + ", " + filter + ")");
    try {
      // Not closed: the descriptor stays the caller's.
      GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(descriptor.getFileDescriptor()));
      synchronized (AuditLog.class) {
        for (int i = 0; i < lines.size(); i++) {
          if ((begin < 0 || times.get(i) >= begin) && (end < 0 || times.get(i) <= end)
              && (filter == null || lines.get(i).contains(filter))) {
            out.write((lines.get(i) + "\n").getBytes(StandardCharsets.UTF_8));
          }
        }
      }
      out.finish();
      out.flush();
    } catch (IOException e) {
      return false;
    }
    context.sendBroadcast(new Intent(ACTION_DUMP_LOG_RESULT));
    return true;
  }
}
