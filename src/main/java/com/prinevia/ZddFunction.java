package com.prinevia;

import org.json.JSONArray;

/**
 * A function that the detection engine calls through ZDD with its arguments.
 */
public interface ZddFunction {
    Object invoke(JSONArray arguments) throws Exception;
}
