/*
 * Holds the pure reducer that turns a manager Action and the current State into the next State,
 * plus the barcode logger. The public reduce dispatches on the action type to private overloads.
 * None of them mutate the input; each returns either a new state or the same instance.
 */
@file:JvmName("BarcodeScannerKt")

package com.zalsavel.payments.android.peripherals.barcode

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager.Action
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager.State

private fun reduce(action: Action.AddBarcodeScanner, current: State): State = when (current) {
    is State.Empty -> State.HasBarcodeScanners(listOf(action.scanner))
    is State.HasBarcodeScanners -> {
        // Adding a scanner whose id is already present returns current unchanged, e.g. [a] plus
        // another a stays [a], so ids stay unique.
        val hasScanner = current.scanners.any { it.id == action.scanner.id }
        if (!hasScanner) State.HasBarcodeScanners(current.scanners + action.scanner) else current
    }
}

private fun reduce(action: Action.RemoveBarcodeScanner, current: State): State = when (current) {
    is State.Empty -> current
    is State.HasBarcodeScanners -> {
        val next = current.scanners.filter { it.id != action.scannerId }
        // Removing the last scanner collapses to Empty rather than an empty list, e.g. [a] minus a
        // gives Empty. An unknown id yields a new HasBarcodeScanners with the same scanners.
        if (next.isEmpty()) State.Empty else State.HasBarcodeScanners(next)
    }
}

internal fun reduce(action: Action, current: State): State = when (action) {
    is Action.AddBarcodeScanner -> reduce(action, current)
    is Action.RemoveBarcodeScanner -> reduce(action, current)
}

internal val Log.Companion.barcodeScanner by lazy { Log["BarcodeScanner"] }
