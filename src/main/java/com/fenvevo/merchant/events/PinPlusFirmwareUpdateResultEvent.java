/*
 * Adds nothing to PinPlusResultEvent; as a separate type it lets subscribers tell update results
 * apart from connection results.
 */
package com.fenvevo.merchant.events;

/**
 * How updating the PIN+ reader's firmware ended (PinPlusFirmwareUpdateController).
 */
public class PinPlusFirmwareUpdateResultEvent extends PinPlusResultEvent {

    public PinPlusFirmwareUpdateResultEvent(Result result) {
        super(result);
    }
}
