/*
 * Feeds reader state changes into the configurator observer's state. Each update passes the
 * current state and the reader state to the observer's reduce overload for that reader state type.
 * Any other reader state goes to cleanupSession instead.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.payments.android.readers.configuration.ReaderConfiguratorImpl.ReaderStateObserver
import com.zalsavel.payments.android.readers.core.ReaderState

internal class ReaderStateUpdateObserver(
    private val observer: ReaderStateObserver
) : StateObserver<ReaderState> {

    override fun onNext(readerState: ReaderState) {
        observer.state.update {
            // The smart cast in each branch picks the matching reduce overload at compile time.
            when (readerState) {
                is ReaderState.NotConfigured -> observer.reduce(it, readerState)
                is ReaderConfigurator.State.Started -> observer.reduce(it, readerState)
                is ReaderConfigurator.State.BatchResult -> observer.reduce(it, readerState)
                is ReaderConfigurator.State.Batch -> observer.reduce(it, readerState)
                is ReaderConfigurator.State.CommunicationFinished -> observer.reduce(it, readerState)
                else -> observer.cleanupSession(it)
            }
        }
    }
}
