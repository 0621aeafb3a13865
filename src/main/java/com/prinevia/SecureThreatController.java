/*
 * Exposes device security queries as numbered JSON commands registered with ZDD: keystore
 * certificates, audit log dumps, proc file reads, SIM change info, process ids and mobile threat
 * defense package rules. Package rules go through one static MobileThreatDefense shared by all
 * instances, which applyPackageRules creates on first use; it also remembers the package so the
 * rules-removed receiver can reapply them. readProcPath and the process id command throw until
 * that policy exists. dumpAuditLog starts a dump and then waits on a shared lock that the static
 * receiver notifies when the dump result broadcast arrives.
 */
package com.prinevia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.EnterpriseKnoxManager;
import com.samsung.android.knox.deviceinfo.DeviceInventory;
import com.samsung.android.knox.deviceinfo.SimChangeInfo;
import com.samsung.android.knox.keystore.CertificateInfo;
import com.samsung.android.knox.keystore.CertificateProvisioning;
import com.samsung.android.knox.log.AuditLog;
import com.samsung.android.knox.log.AuditLogRulesInfo;
import com.samsung.android.knox.mtd.MobileThreatDefense;
import com.prinevia.zdd.ZDD;
import com.prinevia.zlog.ZLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecureThreatController extends KnoxHostBase {

  /**
   * Shared by every instance and null until applyPackageRules creates it; readProcPath and command
   * 239 throw while it is null, and hasPackageRules answers false.
   */
  public static MobileThreatDefense threatPolicy;

  /**
   * Registered for five audit log actions, but only DUMP_LOG_RESULT wakes threads waiting in
   * dumpAuditLog; every other action is only logged.
   */
  public static final BroadcastReceiver dumpLogReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          ZLog.i("ZKNOX", "Received action : " + intent.getAction());

          if ("com.samsung.android.knox.intent.action.DUMP_LOG_RESULT".equals(intent.getAction())) {
            // notifyAll needs the monitor of dumpLock, otherwise it throws
            // IllegalMonitorStateException; it wakes every waiting dump, not just one.
            synchronized (dumpLock) {
              dumpLock.notifyAll();
            }
          }
        }
      };
  /**
   * Monitor shared between the timed wait in dumpAuditLog and the notifyAll in the dump receiver.
   */
  public static final Object dumpLock = new Object();

  /**
   * Last package whose rules were accepted, set only after setPackageRules passes, and read by the
   * rules-removed receiver to reapply them.
   */
  public static String signedPackage;
  /**
   * Keeps command 32 from being registered more than once across calls and instances.
   */
  public static boolean rulesRegistered = false;

  /**
   * Instance field initializers such as rulesRemovedReceiver run as soon as super returns, so that
   * receiver is already built when the body below registers it.
   */
  public SecureThreatController(Context context) {
    super(context);

    // Any failure while registering is swallowed, so construction still succeeds even if no
    // broadcast will arrive.
    try {
      context.registerReceiver(rulesRemovedReceiver,
          new IntentFilter("com.samsung.android.knox.intent.action.MTDL_PACKAGE_RULES_REMOVED"));

      IntentFilter logFilter = new IntentFilter();

      logFilter.addAction("com.samsung.android.knox.intent.action.DUMP_LOG_RESULT");

      logFilter.addAction("com.samsung.android.knox.intent.action.LOG_EXCEPTION");
      logFilter.addAction("com.samsung.android.knox.intent.action.AUDIT_CRITICAL_SIZE");
      logFilter.addAction("com.samsung.android.knox.intent.action.AUDIT_MAXIMUM_SIZE");
      logFilter.addAction("com.samsung.android.knox.intent.action.AUDIT_FULL_SIZE");

      context.registerReceiver(dumpLogReceiver, logFilter);
    } catch (Exception ignored) {
    }
  }

  /**
   * Reapplies rules to the remembered package when the platform reports they were removed; before
   * a first successful apply signedPackage is null and nothing happens.
   */
  public final BroadcastReceiver rulesRemovedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      ZLog.i("ZKNOX", "Received: " + intent.getAction());
      String packageName = signedPackage;
      if (packageName != null) {
        try {
          // applyPackageRules signals failure codes with RuntimeException, which is logged here
          // instead of escaping the broadcast callback.
          applyPackageRules(SecureThreatController.this, packageName);
        } catch (RuntimeException e) {
          ZLog.e("ZKNOX", "Reapplying package rules failed: " + e.getMessage());
        }
      }
    }
  };

  /**
   * Turns on audit logging if needed, dumps the log into a gzip file in app storage, waits up to
   * 5000 ms for the result broadcast, then decompresses into a text file and returns that file's
   * absolute path.
   */
  public String dumpAuditLog() throws IOException {

    EnterpriseKnoxManager knoxManager = EnterpriseKnoxManager.getInstance(context);
    AuditLog auditLog = knoxManager.getAuditLogPolicy();

    // Rules are set only when logging is off; a log that is already enabled keeps whatever rules
    // it has.
    if (!auditLog.isAuditLogEnabled()) {
      // configure audit log
      AuditLogRulesInfo rules = new AuditLogRulesInfo();
      rules.setKernelLogsEnabled(true);
      rules.setSeverityRule(4);

      auditLog.setAuditLogRules(rules);
      boolean success = auditLog.enableAuditLog();
      // The enable result is only logged; the dump is attempted even if enabling failed.
      ZLog.w("ZKNOX", "Enabling audit log: " + success);

    }

    // getFileStreamPath resolves both names inside the app's private files directory.
    File logGz = context.getFileStreamPath("knox_audit_dump.gz");
    File logFile = context.getFileStreamPath("knox_audit_dump.txt");

    // The old dump is deleted first; the open below also creates and truncates, which is why a
    // failed createNewFile is only logged.
    if (logGz.exists()) {
      logGz.delete();
    }
    try {
      logGz.createNewFile();
    } catch (IOException e) {
      ZLog.e("ZKNOX", "Dump failed: " + e.getMessage());
    }

    ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(logGz,
        ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);

    // The return value is only logged; the method moves on to the wait whether it is true or
    // false.
    boolean success = auditLog.dumpLogFile(-1L, -1L, null, descriptor);
    ZLog.i("ZKNOX", "dump logs : " + success);
    ZLog.w("ZKNOX", "Will now wait max 5000ms for audit log result...");
    try {
      // woken by the DUMP_LOG_RESULT broadcast
      synchronized (dumpLock) {
        // On a notify, a timeout or an ignored interrupt, the file is read next either way.
        dumpLock.wait(5000);
      }
    } catch (InterruptedException ignored) { }
    ZLog.w("ZKNOX", "Finished waiting for audit log result");

    descriptor.close();

    // try-with-resources closes all three streams even when decompression throws; an empty or
    // truncated gzip file reaches the caller as an IOException.
    try (FileInputStream gzFile = new FileInputStream(logGz);
        GZIPInputStream zgzStream = new GZIPInputStream(gzFile);
        FileOutputStream os = new FileOutputStream(logFile)) {

      int count;
      byte[] data = new byte[4096];

      // read returns -1 at end of stream and 0 only for a zero-length request, so with a 4096-byte
      // buffer this copies everything until the end.
      while ((count = zgzStream.read(data, 0, 4096)) > 0)
      {
        os.write(data, 0, count);
      }
    }
    return logFile.getAbsolutePath();
  }

  /**
   * Returns true only when the reported API level is at least 29; if the SDK is missing or the
   * call throws anything else, the problem is logged and the result stays false.
   */
  public static boolean isThreatApiAvailable(SecureThreatController self)  {
      boolean result = false;
      try {
          result = EnterpriseDeviceManager.getAPILevel() >= 29;
      } catch (NoSuchMethodError | NoClassDefFoundError e) {
          ZLog.e("ZKNOX", "getInstance: exception occurred=" + e.getMessage());
      } catch (Exception e) {
          ZLog.e("ZKNOX", "isKnoxThreatAPIAvailable: exception occurred=" + e.getMessage());
      }
      return result;
  }

  /**
   * Creates the shared policy on first use and applies rules for packageName, returning true.
   * Listed failure codes log and throw RuntimeException before signedPackage changes. Example: a
   * result of -101 throws, 0 logs initialization, and any other value such as 5 passes silently.
   */
  public static boolean applyPackageRules(SecureThreatController self, String packageName) {
    if (threatPolicy == null) {
      threatPolicy = new MobileThreatDefense(self.context);
    }

    ZLog.e("ZKNOX", "signed app=" + packageName);

    final int rulesResult = threatPolicy.setPackageRules(packageName);
    // these results are failures; any other result counts as success
    switch (rulesResult) {
      case -1:
      case -100:
      case -101:
      case -104:
      case -106:
      case -107:
      case -108:
        ZLog.e("ZKNOX", "Set package rules failed reason=" + rulesResult);
        throw new RuntimeException("Set package rules failed");
      case 0:
        ZLog.i("ZKNOX", "Initialized zMTD");
        break;
      default:
        break;
    }


    // Recorded only after success, so the rules-removed receiver reapplies the last accepted
    // package.
    signedPackage = packageName;

    if (!rulesRegistered) {
      // Command 32 is bound to the first instance that succeeds here; later instances do not
      // replace it.
      ZDD.registerFunction(32, new ThreatPolicyFunction(self), 200);
      rulesRegistered = true;
    }

    return true;
  }

  /**
   * Answers false without asking the platform while no policy exists yet.
   */
  public static boolean hasPackageRules(SecureThreatController self) {
    MobileThreatDefense policy = threatPolicy;
    return policy != null && policy.hasPackageRules();
  }


  /**
   * Maps a /proc path onto the policy readers. Example: /proc/123/status gives pid 123 and file
   * status for processProcReader, /proc/meminfo gives meminfo, /proc/self/status gives self/status
   * for procReader, and /etc/hosts returns an empty string.
   */
  public final String readProcPath(String procFileName) {
    if (threatPolicy == null) {
      throw new RuntimeException("No knoxThreatPolicy");
    }
    if (!procFileName.startsWith("/proc/")) {
      ZLog.i("ZKNOX", "returning ... " + procFileName);
      return "";
    }
    // 6 is the length of the prefix /proc/.
    String readFile = procFileName.substring(6);
    int slashPos = readFile.indexOf("/");
    if (slashPos < 0) {
      ZLog.i("ZKNOX", "reading proc file " + readFile);
      return threatPolicy.procReader(readFile);
    } else if (slashPos > 0 && TextUtils.isDigitsOnly(readFile.substring(0, slashPos))) {
      int pid = Integer.parseInt(readFile.substring(0, slashPos));
      readFile = readFile.substring(slashPos + 1);
      ZLog.i("ZKNOX", "reading proc PID file " + readFile + " | " + pid);
      return threatPolicy.processProcReader(readFile, pid);
    } else {
      ZLog.i("ZKNOX", "reading proc file " + readFile);
      return threatPolicy.procReader(readFile);
    }
  }

  /**
   * Registers the instance's commands under fixed ids; each anonymous command captures this
   * instance, so its context and helpers serve every later call. Command 32 is registered
   * separately by applyPackageRules.
   */
  public void registerFunctions() {

    ZDD.registerFunction(29, new JsonCommand()  {
      @Override
      public Object execute(JSONArray arguments) {
        JSONArray result = new JSONArray();
        EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
        CertificateProvisioning cp = edm.getCertificateProvisioning();
        List <CertificateInfo> certInfoList = cp.getCertificatesFromKeystore(7);
        // A null or empty list yields an empty JSON array.
        if (certInfoList != null && !certInfoList.isEmpty()) {
          for (CertificateInfo certInfo : certInfoList) {
            // The cast requires X.509 certificates; only each subject's distinguished name goes
            // into the result.
            X509Certificate x509Cert = (X509Certificate) certInfo.getCertificate();
            ZLog.d("ZKNOX", "Preloaded : " + certInfo.getSystemPreloaded()
                + ". Enabled : " + certInfo.getEnabled() + ". Name :"
                + x509Cert.getSubjectX500Principal().getName());
            result.put(x509Cert.getSubjectX500Principal().getName());
          }
        }
        ZLog.i("ZKNOX", "Cert Results: " + result.length());
        return result;
      }
    });

    ZDD.registerFunction(30, new JsonCommand() {
      @Override
      public Object execute(JSONArray arguments) throws IOException {
        return dumpAuditLog();
      }
    });

    ZDD.registerFunction(31, new JsonCommand() {
      @Override
      public Object execute(JSONArray arguments) {
        String path = getStringArgument(arguments, 0);
        return readProcPath(path);
      }
    });

    ZDD.registerFunction(223, new JsonCommand() {
      @Override
      public Object execute(JSONArray arguments) throws JSONException {
        EnterpriseDeviceManager edm = EnterpriseDeviceManager.getInstance(context);
        DeviceInventory inventory = edm.getDeviceInventory();
        SimChangeInfo simChange = inventory.getLastSimChangeInfo();

        JSONObject output = new JSONObject();

        output.put("changeOperation", simChange.changeOperation);
        output.put("changeTime", simChange.changeTime);
        // The nested SIM objects are added only when present, so either key may be absent from the
        // output.
        if (simChange.currentSimInfo != null) {
          JSONObject currentSimInfo = new JSONObject();

          currentSimInfo.put("operatorName", simChange.currentSimInfo.operatorName);
          currentSimInfo.put("operator", simChange.currentSimInfo.operator);
          currentSimInfo.put("countryIso", simChange.currentSimInfo.countryIso);
          currentSimInfo.put("phoneNumber", simChange.currentSimInfo.phoneNumber);
          currentSimInfo.put("serialNumber", simChange.currentSimInfo.serialNumber);

          output.put("currentSimInfo", currentSimInfo);
        }
        if (simChange.previousSimInfo != null) {
          JSONObject previousSimInfo = new JSONObject();

          previousSimInfo.put("operatorName", simChange.previousSimInfo.operatorName);
          previousSimInfo.put("operator", simChange.previousSimInfo.operator);
          previousSimInfo.put("countryIso", simChange.previousSimInfo.countryIso);
          previousSimInfo.put("phoneNumber", simChange.previousSimInfo.phoneNumber);
          previousSimInfo.put("serialNumber", simChange.previousSimInfo.serialNumber);

          output.put("previousSimInfo", previousSimInfo);
        }

        return output;
      }
    });

    ZDD.registerFunction(239, new JsonCommand() {
      @Override
      public Object execute(JSONArray arguments) {
        String processName = getStringArgument(arguments, 0);
        if (threatPolicy == null) {
          throw new RuntimeException("No knoxThreatPolicy");
        }
        // Pids are copied into the JSON array in the order the policy returns them.
        List<Integer> pids = threatPolicy.getProcessId(processName);
        JSONArray pidsResult = new JSONArray();
        for (int i : pids) {
          pidsResult.put(i);
        }
        ZLog.i("ZKNOX", "returning process array " + pidsResult.length() + " " + pidsResult);
        return pidsResult;
      }
    });

    ZDD.registerFunction(240, new JsonCommand() {
      @Override
      public Object execute(JSONArray arguments) {
        return isThreatApiAvailable(SecureThreatController.this);
      }
    });

    ZDD.registerFunction(241, new JsonCommand() {
      @Override
      public Object execute(JSONArray arguments) {
        return hasPackageRules(SecureThreatController.this);
      }
    });

    ZDD.registerFunction(242, new JsonCommand() {
      @Override
      public Object execute(JSONArray arguments) {
        String packageName = getStringArgument(arguments, 0);
        // Failure codes surface as a thrown RuntimeException, not a false result, since
        // applyPackageRules only ever returns true.
        return applyPackageRules(SecureThreatController.this, packageName);
      }
    });
  }
}
