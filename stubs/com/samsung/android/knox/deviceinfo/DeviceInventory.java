// A stand-in for the Knox device platform (Samsung Knox SDK): only the members the app calls.
package com.samsung.android.knox.deviceinfo;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.samsung.android.knox.log.AuditLog;

import java.util.Objects;

public class DeviceInventory {
  /** The last SIM change seen in this process; before any, no SIM on either side. */
  private static SimChangeInfo lastChange = new SimChangeInfo();

  private final Context context;

  public DeviceInventory(Context context) {
    this.context = context;
  }

  /**
   * Reads the current SIM from the telephony service. When it differs from the SIM of the last
   * change seen, that is a new change, from that SIM to this one, at this time.
   */
  public SimChangeInfo getLastSimChangeInfo() {
    AuditLog.record("getLastSimChangeInfo()");
    SimChangeInfo.SimInfo current = currentSim();
    synchronized (DeviceInventory.class) {
      if (!same(current, lastChange.currentSimInfo)) {
        SimChangeInfo change = new SimChangeInfo();
        change.previousSimInfo = lastChange.currentSimInfo;
        change.currentSimInfo = current;
        change.changeTime = System.currentTimeMillis();
        change.changeOperation = current == null ? SimChangeInfo.SIM_REMOVED
            : change.previousSimInfo == null ? SimChangeInfo.SIM_INSERTED : SimChangeInfo.SIM_CHANGED;
        lastChange = change;
      }
      return lastChange;
    }
  }

  private SimChangeInfo.SimInfo currentSim() {
    TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telephony == null || telephony.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
      return null;
    }
    SimChangeInfo.SimInfo sim = new SimChangeInfo.SimInfo();
    sim.operatorName = telephony.getSimOperatorName();
    sim.operator = telephony.getSimOperator();
    sim.countryIso = telephony.getSimCountryIso();
    sim.phoneNumber = telephony.getLine1Number();
    sim.serialNumber = telephony.getSimSerialNumber();
    return sim;
  }

  private static boolean same(SimChangeInfo.SimInfo a, SimChangeInfo.SimInfo b) {
    if (a == null || b == null) {
      return a == b;
    }
    return Objects.equals(a.operatorName, b.operatorName) && Objects.equals(a.operator, b.operator)
        && Objects.equals(a.countryIso, b.countryIso) && Objects.equals(a.phoneNumber, b.phoneNumber)
        && Objects.equals(a.serialNumber, b.serialNumber);
  }
}
