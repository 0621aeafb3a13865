// A stand-in for the Knox device platform (Samsung Knox SDK): only the members the app calls.
package com.samsung.android.knox.mtd;

import android.content.Context;
import android.content.pm.PackageManager;

import com.samsung.android.knox.log.AuditLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Mobile threat defence: package rules for the app that defends the device, and reads of this
 * machine's /proc.
 */
public class MobileThreatDefense {
  /** Result of setPackageRules: the rules are set. */
  public static final int ERROR_NONE = 0;
  /** Result of setPackageRules: refused, here for a package that is not installed. */
  public static final int ERROR_UNKNOWN = -1;

  private final Context context;
  private String rulesPackage;

  public MobileThreatDefense(Context context) {
    this.context = context;
  }

  /** Sets the rules for an installed package; any other is refused. */
  public int setPackageRules(String packageName) {
    AuditLog.record("setPackageRules(" + packageName + ")");
    if (packageName == null) {
      return ERROR_UNKNOWN;
    }
    try {
      context.getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      return ERROR_UNKNOWN;
    }
    rulesPackage = packageName;
    return ERROR_NONE;
  }

  public boolean hasPackageRules() {
    AuditLog.record("hasPackageRules()");
    return rulesPackage != null;
  }

  /** The text of /proc/<file>, or null when it cannot be read. */
  public String procReader(String file) {
    AuditLog.record("procReader(" + file + ")");
    return read(new File("/proc", file));
  }

  /** The text of /proc/<pid>/<file>, or null when it cannot be read. */
  public String processProcReader(String file, int pid) {
    AuditLog.record("processProcReader(" + file + ", " + pid + ")");
    return read(new File("/proc/" + pid, file));
  }

  /**
   * The ids of the running processes named processName: the first word of their command line
   * (or its last path part), or for processes without one, their kernel name.
   */
  public List<Integer> getProcessId(String processName) {
    AuditLog.record("getProcessId(" + processName + ")");
    List<Integer> pids = new ArrayList<>();
    File[] processes = new File("/proc").listFiles(file -> file.getName().matches("\\d+"));
    if (processes != null) {
      for (File process : processes) {
        String name = processName(process);
        if (name != null && (name.equals(processName) || name.endsWith("/" + processName))) {
          pids.add(Integer.parseInt(process.getName()));
        }
      }
    }
    Collections.sort(pids);
    return pids;
  }

  private static String processName(File process) {
    String commandLine = read(new File(process, "cmdline"));
    if (commandLine != null && !commandLine.isEmpty()) {
      int end = commandLine.indexOf('\0');
      return end < 0 ? commandLine : commandLine.substring(0, end);
    }
    String name = read(new File(process, "comm"));
    return name == null ? null : name.trim();
  }

  private static String read(File file) {
    try {
      return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    } catch (IOException e) {
      return null;
    }
  }
}
