/*
 * Turns pairing state transitions into analytics events. report compares the previous and new
 * ReaderSettings state through a series of independent checks, so one transition can emit several
 * events, in the order written, each through dispatch. dispatch builds a JSON detail object with
 * the session id, an optional reader type, a reason and scanned device fields, wraps it in a
 * Gdp.Event under CardReader and Pairing, and sends it through analytics. The class keeps no state
 * between calls, so what counts as new depends only on the old and new pair passed in.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.AdvertisingStopNeeded
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.BondFailed
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.BondSuccess
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.Bonding
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.CheckingBondStatus
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.ConfirmCode
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.ConfirmCodeOnReader
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.FinalizingBonding
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.Info
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.LoadingModels
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.RequirementsDenied
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.Scanning
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.SelectModel
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.StartPairingMode
import org.json.JSONObject

/**
 * readerTypeProvider is applied to any model given to dispatch to fill the readerType field.
 */
class ReaderConnectorAnalyticsReporterImpl(private val sessionId: String,
                                           private val readerTypeProvider: (ReaderModel) -> String,
                                           private val analytics: Analytics) : ReaderConnectorAnalyticsReporter {

    override fun report(old: State, state: State) {
        // Entry checks like this one fire only when the state type changes, so repeated reports of
        // the same state do not send the view event again.
        if (old !is SelectModel && state is SelectModel) {
            dispatch(action = "ViewedWizard", page = "Wizard")
        }

        // Entering Scanning from SelectModel or StartPairingMode emits ClickedStartScanning here
        // and then ViewedScanning below, in that order.
        if (old is SelectModel && state is Scanning) {
            dispatch(action = "ClickedStartScanning", page = "Scanning", model = state.model)
        }
        if (old is StartPairingMode && state is Scanning) {
            dispatch(action = "ClickedStartScanning", page = "Scanning", model = state.model)
        }

        if (old !is Scanning && state is Scanning) {
            dispatch(action = "ViewedScanning", page = "Scanning", model = state.model)
        }

        // A device counts as new when no old device has both its address and its power state, so a
        // known reader that switches on is reported again. Only the first new device is sent per
        // call: old [A on] and new [A off, B on] sends A alone.
        if (old is Scanning && state is Scanning && state.devices.any { new ->
                old.devices.none { old -> old.address == new.address && old.isPowerOn == new.isPowerOn } }) {
            val device = state.devices.first { new ->
                old.devices.none { old -> old.address == new.address && old.isPowerOn == new.isPowerOn } }
            dispatch(action = "FoundDevice", page = "Scanning", model = state.model,
                device = device)
        }

        // Uses old.model, the model of the Scanning state being left.
        if (old is Scanning
            && (state is CheckingBondStatus || state is StartPairingMode || state is LoadingModels)) {
            dispatch(action = "ExitedScanning", page = "Scanning", model = old.model,
                reason = "Cancelled")
        }

        if (old is Scanning && state is RequirementsDenied) {
            // Only the first denied requirement names the reason. This when, like the error and
            // color mappings below, is an exhaustive expression, so a new enum value will not
            // compile until it is mapped.
            val reason = when (state.requirementsDenied.first()) {
                Requirement.FineLocationPermission -> "MissingPermission"
                Requirement.LocationEnabled -> "LocationDisabled"
                Requirement.BluetoothEnabled -> "BluetoothDisabled"
                Requirement.Authentication -> "Authentication"
            }

            dispatch(action = "ExitedScanning", page = "Scanning", model = old.model, reason = reason)
        }

        if (old is CheckingBondStatus && state is Bonding) {
            dispatch(action = "ViewedBondingStarted", page = "Bonding", model = state.model)
        }

        if (old !is ConfirmCode && state is ConfirmCode) {
            dispatch(action = "ViewedConfirmCode", page = "Bonding", model = state.model)
        }

        if (old is ConfirmCode && state is ConfirmCodeOnReader) {
            dispatch(action = "ClickedConfirmOnPhone", page = "Bonding", model = state.model)
        }

        if (old is ConfirmCodeOnReader && state is FinalizingBonding) {
            dispatch(action = "ClickedConfirmOnReader", page = "Bonding", model = state.model)
        }

        if (old !is FinalizingBonding && state is FinalizingBonding) {
            dispatch(action = "ViewedBondingFinalizing", page = "Bonding", model = state.model)
        }

        if (old !is AdvertisingStopNeeded && state is AdvertisingStopNeeded) {
            dispatch(action = "ViewedAdvertisingStopNeeded", page = "Bonding", model = state.model)
        }

        // BondSuccess holds its model inside info.
        if (old !is BondSuccess && state is BondSuccess) {
            dispatch(action = "ViewedBondingFinished", page = "Bonding", model = state.info.model)
        }

        // Reported on entry from any other state type, with the model read from the BondFailed
        // state itself.
        if (old !is BondFailed && state is BondFailed) {
            val reason = when (state.error) {
                ReaderBonder.Error.Cancelled -> "Canceled"
                ReaderBonder.Error.Failed -> "Failed"
                ReaderBonder.Error.TransportError -> "TransportError"
                ReaderBonder.Error.InvalidHardware -> "HardwareError"
                ReaderBonder.Error.CodeRejected -> "CodeRejected"
                ReaderBonder.Error.ConfirmCodeTimeout -> "Timeout"
                ReaderBonder.Error.InvalidPublicKey -> "InvalidPublicKey"
                ReaderBonder.Error.InvalidNonce -> "InvalidNonce"
                ReaderBonder.Error.NoEncryption -> "NoEncryption"
            }

            dispatch(action = "ViewedBondingFailed", page = "Bonding",
                model = state.model, reason = reason)
        }

        if (old !is Info && state is Info) {
            dispatch(action = "ViewedHelpView", page = "HelpView")
        }
    }

    /**
     * Keys for model, reason and device are added only when those arguments are non-null, so view
     * events without them carry just sdkVersion and sessionId.
     */
    private fun dispatch(action: String, page: String, model: ReaderModel? = null, reason: String? = null, device: Device? = null) {
        val details = JSONObject().apply {
            // The version is a fixed literal, not read at run time.
            put("sdkVersion", "1.14.15")
            put("sessionId", sessionId)
            model?.let { put("readerType", readerTypeProvider(it)) }
            reason?.let { put("reason", it) }
            device?.let {
                put("name", it.name)
                // rssi is widened to Long before being put.
                put("rssi", it.rssi.toLong())
                put("color", it.toReaderColorDescription())
                put("powerState", it.toPowerStateDescription())
            }
        }

        val event = Gdp.Event("CardReader",
            "Pairing",
            page,
            action,
            details)

        analytics.dispatch(event)
    }

    /**
     * An Unknown color maps to an empty value instead of leaving the key out.
     */
    private fun Device.toReaderColorDescription() = when (color) {
        ReaderColor.Unknown -> ""
        ReaderColor.White -> "LIGHT"
        ReaderColor.Black -> "DARK"
        ReaderColor.Ocean -> "OCEAN"
    }

    /**
     * Any device that is not powered on is reported as OFF.
     */
    private fun Device.toPowerStateDescription() = when {
        isPowerOn -> "ON"
        else -> "OFF"
    }
}
