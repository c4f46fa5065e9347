package com.fenvevo.merchant.cardreader.events;

/**
 * The reader took its communication parameters.
 */
public class SetCommParamsResultEvent {
}
