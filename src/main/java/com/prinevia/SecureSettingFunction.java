/*
 * Command that reads the secure system setting named by the first argument and returns its string
 * value.
 */
package com.prinevia;

import android.provider.Settings;

import org.json.JSONArray;

public class SecureSettingFunction implements JsonCommand
{
  public final DeviceSecurityHost host;

  public SecureSettingFunction(DeviceSecurityHost host) {
    this.host = host;
  }

  @Override
  public Object execute(JSONArray arguments)
  {
    String key = host.getStringArgument(arguments, 0);
    String result = Settings.Secure.getString(host.context.getContentResolver(), key);
    // A missing setting yields an empty string rather than null.
    if (result == null) {
      result = "";
    }
    return result;
  }
}
