/*
 * Command that forwards a key operation to the host, named by the first argument, along with the
 * second and third arguments when they are arrays.
 */
package com.prinevia;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.json.JSONArray;
import org.json.JSONException;

public class VaultFunction implements JsonCommand
{
  public final DeviceSecurityHost host;

  public VaultFunction(DeviceSecurityHost host)
  {
    this.host = host;
  }

  @Override
  public Object execute(JSONArray arguments) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, CertificateException, JSONException
  {
    String operation = host.getStringArgument(arguments, 0);

    // optJSONArray returns null for a missing or non-array element, so absent arrays reach
    // handleKeyOperation as null instead of throwing.
    return host.handleKeyOperation(operation, arguments.optJSONArray(1), arguments.optJSONArray(2));
  }
}
