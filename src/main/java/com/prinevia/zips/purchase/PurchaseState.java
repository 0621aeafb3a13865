package com.prinevia.zips.purchase;

/**
 * The state of a purchase, posted on the app's event bus by the purchase flow.
 */
public enum PurchaseState {
    IDLE,
    PURCHASING,
    CANCELLING
}
