/*
 * Marker type returned by off-listener factories; it declares no members.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

interface PinpadOffListener
