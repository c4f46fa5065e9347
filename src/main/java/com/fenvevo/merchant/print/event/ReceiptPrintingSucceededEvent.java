package com.fenvevo.merchant.print.event;

/**
 * The printer printed the receipt.
 */
public class ReceiptPrintingSucceededEvent {
}
