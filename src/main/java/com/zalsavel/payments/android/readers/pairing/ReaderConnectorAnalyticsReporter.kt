/*
 * Builds the pairing analytics reporter: invoke turns the UUID into the session id string and
 * passes a lambda that maps each model through identifier, always using one fixed capabilities
 * value that is created once and captured.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State
import java.util.UUID

interface ReaderConnectorAnalyticsReporter {

    /**
     * Receives the previous and current pairing state; implementations compare the two.
     */
    fun report(old: State, state: State)
    companion object {
        operator fun invoke(id: UUID, analytics: Analytics): ReaderConnectorAnalyticsReporter {
            val capabilities = ReaderCapabilities(true, true, true, false, false)
            return ReaderConnectorAnalyticsReporterImpl(
                id.toString(),
                { model: ReaderModel -> model.identifier(capabilities) },
                analytics
            )
        }
    }
}
