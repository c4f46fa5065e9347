/*
 * Forwards every reader state into networkState.update, so the update-phase handlers run with the
 * connectivity and login state current at that moment.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.payments.android.readers.core.ReaderState

internal class ReaderStateListener(internal val observer: DatecsSoftwareUpdaterImpl.ReaderStateObserver) :
    StateObserver<ReaderState> {
    override fun onNext(value: ReaderState) {
        observer.networkState.update(ReaderStateTransition(value, this))
    }
}
