/*
 * Enum with no constants, so only null can hold it.
 */
package com.prinevia.zdetection.api.v1.enums;

public enum ZEngineState {
}
