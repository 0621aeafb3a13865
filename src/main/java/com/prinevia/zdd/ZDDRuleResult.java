/*
 * Empty class with no fields or methods; it carries no data.
 */
package com.prinevia.zdd;

public class ZDDRuleResult {
}
