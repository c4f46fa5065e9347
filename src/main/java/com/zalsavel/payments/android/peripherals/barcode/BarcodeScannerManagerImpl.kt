/*
 * Keeps the manager state in a MutableState and applies each action through the shared reduce
 * function inside update. It also logs the old state, the new state and the action.
 */
package com.zalsavel.payments.android.peripherals.barcode

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager.Action
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager.State

internal class BarcodeScannerManagerImpl(
    initialState: State = State.Empty
) : BarcodeScannerManager {
    override val state: MutableState<State> = MutableState.create(initialState)

    override fun action(action: Action) {
        // Reducing inside update computes the next state from the value update passes in, not from
        // a separately read copy.
        state.update { state ->
            val newState = reduce(action, state)
            Log.barcodeScanner.d("State: $state -> $newState. Action: ${action}")
            newState
        }
    }
}
