/*
 * Declares a command that takes JSON arguments and can hand a response handler to the sink while
 * it runs.
 */
package com.prinevia;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public interface AsyncJsonCommand {
    Object execute(JSONArray arguments, ResponseSink sink) throws IOException, JSONException;
}
