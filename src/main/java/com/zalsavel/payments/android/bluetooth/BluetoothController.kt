/*
 * Extends Bluetooth with action, which accepts Action values for the State machine. The actions
 * come in pairs: turning on and off, resuming and pausing, starting and stopping each scan kind,
 * and bonding and connecting with their completion steps. Bond carries the BondingLock, and
 * BondState carries the raw bond state for an address.
 */
package com.zalsavel.payments.android.bluetooth

interface BluetoothController: Bluetooth {

    /** [State] actions. */
    sealed class Action {
        object TurnOn : Action() { override fun toString(): String = "TurnOn" }
        object TurnOff : Action() { override fun toString(): String = "TurnOff" }

        object Resume : Action() { override fun toString(): String = "Resume" }
        object Pause : Action() { override fun toString(): String = "Pause" }

        class Bond(internal val address: String, internal val lock: BondingLock) : Action() {
            override fun toString(): String = "Bond[$address]"
        }
        class Bonded(internal val address: String) : Action() {
            override fun toString(): String = "Bonded[$address]"
        }
        /**
         * Carries a raw Int bond state with the device address; toString renders both, as in
         * BondState[<address>, <state>].
         */
        class BondState(internal val address: String, internal val state: Int) : Action() {
            override fun toString(): String = "BondState[$address, $state]"
        }

        object StartLowEnergyScan : Action() { override fun toString(): String = "StartLowEnergyScan" }
        object StopLowEnergyScan : Action() { override fun toString(): String = "StopLowEnergyScan" }
        object StartClassicScan : Action() { override fun toString(): String = "StartClassicScan" }
        object StopClassicScan : Action() { override fun toString(): String = "StopClassicScan" }

        class Connect(internal val address: String): Action() { override fun toString(): String = "Connect [$address]" }
        class Connected(internal val address: String): Action() { override fun toString(): String = "Connected [$address]" }
    }

    /** Executes an [action]. */
    fun action(action: Action)
}
