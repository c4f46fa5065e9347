package com.fenvevo.merchant.events;

/**
 * The checkout could not show a screen and showed the failure screen instead.
 */
public class ScreenErrorEvent {
}
