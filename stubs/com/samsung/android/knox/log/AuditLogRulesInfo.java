// A stand-in for the Knox device platform (Samsung Knox SDK): only the members the app calls.
package com.samsung.android.knox.log;

/**
 * What the audit log is to record: kernel logs or not, and the least severity kept.
 */
public class AuditLogRulesInfo {
  private boolean kernelLogsEnabled;
  private int severityRule;

  public void setKernelLogsEnabled(boolean kernelLogsEnabled) {
    this.kernelLogsEnabled = kernelLogsEnabled;
  }

  public void setSeverityRule(int severityRule) {
    this.severityRule = severityRule;
  }

  @Override
  public String toString() {
    return "kernelLogs=" + kernelLogsEnabled + ", severity=" + severityRule;
  }
}
