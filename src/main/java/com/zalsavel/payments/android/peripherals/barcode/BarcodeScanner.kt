/*
 * Describes one barcode scanner. Its id is what the manager uses to deduplicate and remove it, and
 * its observable State is Disconnected, Connected or BarcodeScanned with the scanned text.
 */
package com.zalsavel.payments.android.peripherals.barcode

interface BarcodeScanner {
    val id: String
    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {
        object Disconnected : State() {
            override fun toString(): String = "Disconnected"
        }

        object Connected : State() {
            override fun toString(): String = "Connected"
        }

        class BarcodeScanned(val barcode: String) : State() {
            /**
             * toString omits the barcode value, so logged states show only the state name.
             */
            override fun toString(): String = "BarcodeScanned"
        }
    }
}
