package com.fenvevo.merchant.cardreader.events;

/**
 * The reader shows its "please wait" text.
 */
public class DisplayedTextPleaseWaitResultEvent {
}
