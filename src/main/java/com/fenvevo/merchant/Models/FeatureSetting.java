/*
 * The three states a feature can have. isChangeAllowed is true for ON and OFF and false for
 * UNAVAILABLE.
 */
package com.fenvevo.merchant.Models;

/**
 * The state of one of the merchant's features (a payment method, tipping, ...) as the back end
 * sends it: switched on or off by the merchant, or not available to this merchant, who then
 * cannot change it.
 */
public enum FeatureSetting {
    ON, OFF, UNAVAILABLE;

    public boolean isChangeAllowed() {
        return this != UNAVAILABLE;
    }
}
