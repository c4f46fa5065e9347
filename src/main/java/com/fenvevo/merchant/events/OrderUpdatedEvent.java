package com.fenvevo.merchant.events;

/**
 * The order's amounts changed (a tip was added).
 */
public class OrderUpdatedEvent {
}
