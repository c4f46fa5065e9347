package com.fenvevo.merchant.events;

/**
 * Emitted when no suitable Miura device can be found.
 */
public class MiuraDeviceNotFoundEvent {}
