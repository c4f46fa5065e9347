/*
 * Turns the SDK's tracking calls into analytics events, each with a Bundle of parameters. Plain
 * events share the name event and carry a category, an action and a label. The timing pairs keep a
 * start time in a field, and when the matching end call comes they send the elapsed milliseconds
 * with the transaction status. A timing only pairs up when the same tracker instance gets both the
 * start and the end call.
 */
package com.fenvevo.merchant.tracking;

import android.os.Bundle;
import android.os.SystemClock;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.merchant.Models.TransactionStatus;
import com.fenvevo.readerlib.model.ConnectionMode;

/**
 * The SDK's event tracking, handed on to the analytics kit.
 */
public class EventTracker {

    private final Analytics mAnalytics;
    /**
     * Start times taken from elapsedRealtime; a value of 0 means no timing is running.
     */
    private long mCheckoutStart;
    private long mReaderStart;

    public EventTracker(Analytics analytics) {
        mAnalytics = analytics;
    }

    /** How long a call to one of the back ends took. */
    public void networkTiming(long durationMs, String category, String backend, String method) {
        Bundle params = new Bundle();
        params.putLong("duration_ms", durationMs);
        params.putString("category", category);
        params.putString("backend", backend);
        params.putString("method", method);
        mAnalytics.trackEvent("network_timing", params);
    }

    /** A screen the user sees. */
    public void screen(String name) {
        mAnalytics.setCurrentScreen(name);
    }

    public void event(String category, String action, String label) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);
        params.putString("label", label);
        mAnalytics.trackEvent("event", params);
    }

    public void checkoutEvent(String action, String label) {
        event("checkout", action, label);
    }

    public void receiptScreenEvent(String action) {
        receiptScreenEvent(action, null);
    }

    public void receiptScreenEvent(String action, String label) {
        event("receipt_screen", action, label);
    }

    /** A checkout begins: the time until its end is measured from here. */
    public void startFullCheckoutTiming() {
        // elapsedRealtime counts from boot and does not jump when the wall clock is changed, so
        // the difference stays valid.
        mCheckoutStart = SystemClock.elapsedRealtime();
    }

    public void endFullCheckoutTiming(TransactionStatus status) {
        timing("full_checkout", mCheckoutStart, status);
        // Reset here, so a second end call without a new start sends nothing.
        mCheckoutStart = 0;
    }

    /** The time from the card's read until the checkout's end. */
    public void recordCheckoutReaderTiming(TransactionStatus status) {
        timing("checkout_reader", mReaderStart, status);
        mReaderStart = 0;
    }

    /** The reader began reading the card. */
    public void startCheckoutReaderTiming() {
        mReaderStart = SystemClock.elapsedRealtime();
    }

    private void timing(String name, long start, TransactionStatus status) {
        // A start of 0 means start was not called since the last record, so nothing is sent; a
        // start at 10000 ms with an end at 12500 ms sends duration_ms 2500.
        if (start == 0) {
            return;
        }
        Bundle params = new Bundle();
        params.putLong("duration_ms", SystemClock.elapsedRealtime() - start);
        // status must not be null, since its name is read.
        params.putString("status", status.name());
        mAnalytics.trackEvent(name, params);
    }

    public void event(String category, String action) {
        event(category, action, null);
    }

    /** How the readers get on with this phone (the PIN+ setup's steps). */
    public void compatibilityEvent(String action) {
        event("compatibility", action);
    }

    /** The same, with a count (connection attempts, scans, devices found). */
    public void compatibilityEvent(String action, long value) {
        // Unlike event(), this sends no label but a long value, under the same event name and
        // category key.
        Bundle params = new Bundle();
        params.putString("category", "compatibility");
        params.putString("action", action);
        params.putLong("value", value);
        mAnalytics.trackEvent("event", params);
    }

    /** A step of the PIN+ reader's firmware update, with the way it is connected. */
    public void pinPlusEvent(String action, ConnectionMode connectionMode) {
        // A null connection mode sends a null label.
        event("PIN+", action, connectionMode == null ? null : connectionMode.name());
    }

    /** The speeds a PIN+ cable speed negotiation found, and how long it took. */
    public void speedNegotiationEvent(String merchantCode, int rxDivider, int txDivider, boolean useVoiceRec, long durationMs) {
        Bundle params = new Bundle();
        params.putString("merchant_code", merchantCode);
        params.putInt("rx_divider", rxDivider);
        params.putInt("tx_divider", txDivider);
        params.putBoolean("use_voice_rec", useVoiceRec);
        params.putLong("duration_ms", durationMs);
        mAnalytics.trackEvent("speed_negotiation", params);
    }
}
