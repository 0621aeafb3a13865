/*
 * Public class with no fields, methods or declared constructors.
 */
package com.prinevia.zdetection.api.v1.apprisk;

public class AppRisks {
}
