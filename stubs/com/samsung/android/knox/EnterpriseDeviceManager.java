// A stand-in for the Knox device platform (Samsung Knox SDK): only the members the app calls.
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.deviceinfo.DeviceInventory;
import com.samsung.android.knox.keystore.CertificateProvisioning;

public class EnterpriseDeviceManager {
  /**
   * The Knox API level of Knox 3.11, the Knox of Android 15 (SDK 35), which this stand-in stands
   * for.
   */
  private static final int KNOX_API_LEVEL = 38;

  private final Context context;

  private EnterpriseDeviceManager(Context context) {
    this.context = context;
  }

  public static int getAPILevel() {
    return KNOX_API_LEVEL;
  }

  public static EnterpriseDeviceManager getInstance(Context context) {
    return new EnterpriseDeviceManager(context);
  }

  public CertificateProvisioning getCertificateProvisioning() {
    return new CertificateProvisioning();
  }

  public DeviceInventory getDeviceInventory() {
    return new DeviceInventory(context);
  }
}
