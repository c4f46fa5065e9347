/*
 * Declares the public Bluetooth API: a sealed State hierarchy observed through state, start and
 * stop, blocking bonding, scanning and peripheral creation. The transitional states Bonding,
 * StoppingLowEnergyScan, StoppingClassicScan and Connecting each carry a nextState, the state that
 * follows once that step is over. The companion holds one EventsLoop named bluetooth for the
 * package. It builds the implementation from the platform version, the platform bluetooth object
 * and a fresh broadcasts receiver.
 */
package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Context

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform

import java.util.concurrent.TimeUnit

/** Handles Bluetooth operations and state. */
interface Bluetooth {

    /** Represents possible bluetooth states. */
    sealed class State {
        object Working: State() { override fun toString(): String = "Working" }
        object Stopped: State() { override fun toString(): String = "Stopped" }
        object Disabled: State() { override fun toString(): String = "Disabled" }

        /**
         * Carries the device address and the BondingLock of the bonding in progress, together with
         * the state that follows it.
         */
        class Bonding(internal val address: String, internal val lock: BondingLock, internal val nextState: State): State() {
            override fun toString(): String = "Bonding($address)"
        }

        object LowEnergyScanning: State() { override fun toString(): String = "LowEnergyScanning" }
        object ClassicScanning: State() { override fun toString(): String = "ClassicScanning" }
        class StoppingLowEnergyScan(internal val nextState: State): State() {
            override fun toString(): String = "StoppingLowEnergyScan  [$nextState]"
        }
        class StoppingClassicScan(internal val nextState: State): State() {
            override fun toString(): String = "StoppingClassicScan [$nextState]"
        }

        class Connecting(internal val address: String, internal val nextState: State): State() {
            override fun toString(): String = "Connecting[$address]"
        }
    }

    /** Current [State]. */
    val state: com.zalsavel.android.commons.state.State<State>

    /** Starts bluetooth. */
    fun start()

    /** Stops bluetooth. */
    fun stop()

    /** Request to bond with a [peripheral] device. */
    fun bondWith(peripheral: Peripheral, timeout: Long, timeUnit: TimeUnit): BondResult

    /** Creates a [BluetoothScanner]. */
    fun scan(settings: ScannerSettings): BluetoothScanner

    /** Creates a [Peripheral]. */
    fun peripheral(address: String, type: Int): Peripheral

    /** Creates a [Peripheral]. */
    fun peripheral(device: BluetoothDevice): Peripheral

    companion object {
        /**
         * Lives in the companion, so a single loop is shared by every Bluetooth instance;
         * BondingLock.create uses it by default.
         */
        internal val eventsLoop = EventsLoop.create("bluetooth")

        /** Create [Bluetooth]. */
        fun create(context: Context): Bluetooth {
            return BluetoothImpl(context, Platform.version, Platform.bluetooth, BluetoothBroadcastsReceiver())
        }
    }
}
