package com.fenvevo.merchant.Network.rpcEvents;

/**
 * The back end took the request to send a receipt.
 */
public class rpcEventRequestReceipt extends rpcEvent {
}
