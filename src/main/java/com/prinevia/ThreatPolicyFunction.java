package com.prinevia;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function 32: the state of the controller's threat policy, the package whose rules were applied
 * last and whether the policy still holds rules. applyPackageRules registers it after its first
 * success.
 */
public class ThreatPolicyFunction implements JsonCommand {
  public final SecureThreatController controller;

  public ThreatPolicyFunction(SecureThreatController controller) {
    this.controller = controller;
  }

  @Override
  public Object execute(JSONArray arguments) throws JSONException {
    JSONObject policy = new JSONObject();
    policy.put("signedPackage", SecureThreatController.signedPackage);
    policy.put("hasPackageRules", SecureThreatController.hasPackageRules(controller));
    return policy;
  }
}
