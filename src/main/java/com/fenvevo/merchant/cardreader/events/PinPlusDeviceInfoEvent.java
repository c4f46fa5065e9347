package com.fenvevo.merchant.cardreader.events;

/**
 * The PIN+ reader told about itself.
 */
public class PinPlusDeviceInfoEvent {
}
