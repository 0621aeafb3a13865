// A stand-in for the Knox device platform (Samsung Knox SDK): only the members the app calls.
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.log.AuditLog;

public class EnterpriseKnoxManager {
  private final Context context;

  private EnterpriseKnoxManager(Context context) {
    this.context = context;
  }

  public static EnterpriseKnoxManager getInstance(Context context) {
    return new EnterpriseKnoxManager(context);
  }

  public AuditLog getAuditLogPolicy() {
    return new AuditLog(context);
  }
}
