/*
 * Empty class with no fields or methods; it holds no state.
 */
package com.prinevia.dangerzone;

public class DangerZoneManager {
}
