// A stand-in for the Knox device platform (Samsung Knox SDK): only the members the app calls.
package com.samsung.android.knox.deviceinfo;

/**
 * The last change of the SIM card: what happened, when, and the SIM before and after.
 */
public class SimChangeInfo {
  // SIM_CHANGED is 2 in the Knox SDK; the stand-in numbers the other two beside it.
  public static final int SIM_REMOVED = 0;
  public static final int SIM_INSERTED = 1;
  public static final int SIM_CHANGED = 2;

  public int changeOperation;
  public long changeTime;
  public SimInfo currentSimInfo;
  public SimInfo previousSimInfo;

  public static class SimInfo {
    public String operatorName;
    public String operator;
    public String countryIso;
    public String phoneNumber;
    public String serialNumber;
  }
}
