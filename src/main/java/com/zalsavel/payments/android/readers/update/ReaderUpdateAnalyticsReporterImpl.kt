/*
 * Turns changes in a connected card reader's state into analytics events about background software
 * updates. report compares the previous and new state, and the first matching branch picks at most
 * one event: update started, reboot started, update failed (with an error reason or
 * "Disconnected"), or the outcome after a reboot. dispatch builds a JSON property set from the
 * reader info and sends one Gdp.Event. A shared session id is renewed only when an update starts,
 * so every later event in that run carries the same id until the next start.
 */
package com.zalsavel.payments.android.readers.update

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState.Failed
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState.InProgress
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState.Rebooting
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState.Unknown
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState.UpToDate
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import org.json.JSONObject
import java.util.UUID

internal class ReaderUpdateAnalyticsReporterImpl(private val analytics: Analytics) :
    ReaderUpdateAnalyticsReporter {

    /**
     * Branch order matters because the first true condition wins. Repeated progress updates add
     * nothing: Connected(InProgress) followed by Connected(InProgress) matches no branch and falls
     * to else.
     */
    override fun report(old: CardReaderState, state: CardReaderState) {
        when {
            (old !is CardReaderState.Connected || old.updateState is Unknown || old.updateState is UpToDate || old.updateState is Failed) && (state is CardReaderState.Connected && state.updateState is InProgress) -> {
                // Renewing before dispatch makes the "Started" event carry the new session id and
                // not the previous run's id.
                session.renew()
                dispatch("Started", state.info)
            }
            old is CardReaderState.Connected && old.updateState !is Rebooting && state is CardReaderState.Connected && state.updateState is Rebooting -> dispatch(
                "StartedReboot",
                state.info
            )
            // Fires only on entry into Failed, so a reader that stays Failed is reported once.
            old is CardReaderState.Connected && old.updateState !is Failed && state is CardReaderState.Connected && state.updateState is Failed -> dispatch(
                "Failed",
                state.info,
                state.updateState.error.toReasonDescription()
            )
            // Losing the connection during an update, a reboot or a failure is reported as a
            // failure with the fixed reason "Disconnected".
            old is CardReaderState.Connected && (old.updateState is InProgress || old.updateState is Rebooting || old.updateState is Failed) && state !is CardReaderState.Connected -> dispatch(
                "Failed",
                state.info,
                "Disconnected"
            )
            // After a reboot only Unknown or UpToDate send an event. A move from Rebooting to
            // Failed is caught by the earlier Failed branch.
            old is CardReaderState.Connected && old.updateState is Rebooting && state is CardReaderState.Connected -> {
                if (state.updateState is Unknown) dispatch(
                    "Failed",
                    state.info,
                    "Unknown"
                )
                if (state.updateState is UpToDate) dispatch("Finished", state.info)
            }
            else -> Unit
        }
    }

    /**
     * Every event gets the same reader properties and the current session id. The optional reason
     * is the only field that varies with the branch.
     */
    private fun dispatch(action: String, info: CardReaderInfo, reason: String? = null) {
        val properties = JSONObject()
        properties.put("updateSessionId", session.getUuid())
        properties.put("readerType", info.model.identifier(info.capabilities))
        properties.put("serialNumber", info.serial)
        properties.put("softwareVersion", info.software.softwareVersionName)
        properties.put("firmwareVersion", info.software.firmwareVersion)
        properties.put("bluetoothVersion", info.software.bluetoothVersion)
        properties.put("sdkVersion", "1.14.15")
        // The "reason" key is left out when there is no reason.
        if (reason != null) properties.put("reason", reason)
        analytics.dispatch(
            Gdp.Event(
                "CardReader",
                "Update",
                "Background",
                action,
                properties
            )
        )
    }

    /**
     * Because the when is exhaustive, adding an UpdateReaderError case makes this mapping fail to
     * compile until the new case gets a name.
     */
    private fun UpdateReaderError.toReasonDescription(): String = when (this) {
        UpdateReaderError.AuthRequired -> "AuthRequired"
        UpdateReaderError.BackendError -> "BackendError"
        UpdateReaderError.EmptyCommands -> "EmptyCommands"
        UpdateReaderError.EmptyContext -> "EmptyContext"
        UpdateReaderError.EmptyDescriptor -> "EmptyDescriptor"
        UpdateReaderError.EmptyPayload -> "EmptyPayload"
        UpdateReaderError.EmptyResponse -> "EmptyResponse"
        UpdateReaderError.NetworkError -> "NetworkError"
        UpdateReaderError.UnsupportedConversation -> "UnsupportedConversation"
    }

    /**
     * Reads and renewals are synchronized on the instance, so report can run on different threads
     * without reading a half-written id.
     */
    private class UpdateSession {
        private var uuid = UUID.randomUUID()

        fun getUuid() = synchronized(this) { uuid }.toString()

        fun renew() = synchronized(this) { uuid = UUID.randomUUID() }
    }

    private val session = UpdateSession()
}
