package com.prinevia;

import org.json.JSONArray;

/**
 * A function that the detection engine calls through ZDD with its arguments.
 */
public interface JsonCommand {
    Object execute(JSONArray arguments) throws Exception;
}
