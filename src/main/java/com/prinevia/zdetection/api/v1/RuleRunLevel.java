/*
 * Rule run levels; DISABLED is the only constant declared here.
 */
package com.prinevia.zdetection.api.v1;

public enum RuleRunLevel {
    DISABLED
}
