package com.fenvevo.merchant.print.event;

/**
 * The receipt's image to print could not be had.
 */
public class ReceiptImageDownloadFailedEvent {
}
