/*
 * Defines the contract for tracking connected barcode scanners. The observable State changes only
 * when an Action is passed to action. State is either Empty or HasBarcodeScanners with at least
 * one scanner, and create returns the default implementation starting Empty.
 */
package com.zalsavel.payments.android.peripherals.barcode

interface BarcodeScannerManager {
    fun action(action: Action)
    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {
        object Empty : State() {
            override fun toString(): String = "Empty"
        }

        class HasBarcodeScanners(val scanners: List<BarcodeScanner>) : State() {
            override fun toString(): String = "HasBarcodeScanners"
        }
    }

    sealed class Action {
        class AddBarcodeScanner(val scanner: BarcodeScanner) : Action()
        class RemoveBarcodeScanner(val scannerId: String) : Action()
    }

    companion object {
        fun create(): BarcodeScannerManager = BarcodeScannerManagerImpl()
    }
}
