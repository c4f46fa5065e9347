/*
 * Keeps an observable verdict on whether authentication, fine location permission, location and
 * Bluetooth are all in place. Each source's observer runs on the events loop and folds the latest
 * value into the current state through reduce, which names requirements to grant and to deny.
 * Granting removes a requirement from the Denied list and yields Granted once that list is empty;
 * denying adds it back. Lists are kept free of duplicates and sorted by enum declaration order.
 */
package com.zalsavel.payments.android.readers.core

import com.zalsavel.android.auth.ZalsaVelAuth
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.readers.core.RequirementsChecker.State

/**
 * By default every requirement starts denied, so Granted is reached only after each of the four
 * requirements has been granted by some reported value.
 */
internal class RequirementsCheckerImpl(
    zalsaVelAuth: ZalsaVelAuth,
    locationInfo: LocationInfo,
    bluetooth: Bluetooth,
    eventsLoop: EventsLoop,
    initialState: State = State.Denied(Requirement.values().toList())
) : RequirementsChecker {

    /**
     * Holds the current verdict. Each observer replaces it through update with a reduce of the old
     * value.
     */
    override val state = MutableState.create(initialState)

    private val bluetoothStateObserver =
        object : StateObserver<Bluetooth.State> {
            override fun onNext(newState: Bluetooth.State) {
                state.update {
                    reduce(it, newState)
                }
            }
        }

    private val locationInfoStateObserver =
        object : StateObserver<LocationInfo.State> {
            override fun onNext(newState: LocationInfo.State) {
                state.update {
                    reduce(it, newState)
                }
            }
        }

    private val userConfigObserver =
        object : StateObserver<UserConfig?> {
            override fun onNext(newState: UserConfig?) {
                state.update {
                    reduce(it, newState)
                }
            }
        }

    /**
     * After this point state changes only through these three observers, one per source.
     */
    init {
        locationInfo.state.addObserver(locationInfoStateObserver, eventsLoop)
        bluetooth.state.addObserver(bluetoothStateObserver, eventsLoop)
        zalsaVelAuth.userConfigState.addObserver(userConfigObserver, eventsLoop)
    }

    private fun reduce(
        current: State,
        state: LocationInfo.State
    ): State {
        return when (state) {
            is LocationInfo.State.Disabled -> {
                // Treats Disabled as permission held but location switched off, so
                // FineLocationPermission is granted and LocationEnabled is denied.
                onRequirementChanged(
                    current = current,
                    granted = listOf(Requirement.FineLocationPermission),
                    denied = listOf(Requirement.LocationEnabled)
                )
            }
            is LocationInfo.State.Denied -> {
                // Only FineLocationPermission is denied here. LocationEnabled is neither granted
                // nor denied, so it keeps its previous status.
                onRequirementChanged(
                    current = current,
                    granted = emptyList(),
                    denied = listOf(Requirement.FineLocationPermission)
                )
            }
            is LocationInfo.State.Enabled -> {
                onRequirementChanged(
                    current = current,
                    granted = listOf(Requirement.LocationEnabled, Requirement.FineLocationPermission),
                    denied = emptyList()
                )
            }
        }
    }

    private fun reduce(
        current: State,
        state: Bluetooth.State
    ): State {
        // Only Disabled denies BluetoothEnabled; every other Bluetooth state counts as enabled.
        return when (state) {
            is Bluetooth.State.Disabled -> {
                onRequirementChanged(
                    current = current,
                    granted = emptyList(),
                    denied = listOf(Requirement.BluetoothEnabled)
                )
            }
            else -> {
                onRequirementChanged(
                    current = current,
                    granted = listOf(Requirement.BluetoothEnabled),
                    denied = emptyList()
                )
            }
        }
    }

    private fun reduce(
        current: State,
        userConfig: UserConfig?
    ): State {
        // A null user config denies Authentication; any non-null config grants it.
        return if (userConfig == null)
            onRequirementChanged(current = current, granted = emptyList(), denied = listOf(Requirement.Authentication))
        else
            onRequirementChanged(current = current, granted = listOf(Requirement.Authentication), denied = emptyList())
    }

    private fun onRequirementChanged(
        current: State,
        granted: List<Requirement>,
        denied: List<Requirement>
    ): State {
        // Applies all grants first and then all denials, so a requirement in both lists ends
        // denied. Example: from Denied([LocationEnabled, BluetoothEnabled]), granting
        // [LocationEnabled, FineLocationPermission] gives Denied([BluetoothEnabled]), and an empty
        // denied list leaves that result unchanged.
        return denied.fold<Requirement, State>(
            granted.fold(current) { state, requirement ->
                onRequirementGranted(
                    current = state,
                    requirement = requirement
                )
            }
        ) { state, requirement ->
            onRequirementDenied(
                current = state,
                requirement = requirement
            )
        }
    }

    private fun onRequirementGranted(
        current: State,
        requirement: Requirement
    ): State {
        // A grant cannot add anything, so Granted stays Granted.
        return when (current) {
            is State.Granted ->
                current
            is State.Denied -> {
                // Example: Denied([Authentication]) minus Authentication is empty, so the result
                // is Granted.
                val newRequirements = (current.requirements - requirement)

                if (newRequirements.isEmpty())
                    State.Granted
                else
                    State.Denied(newRequirements.distinctAndSort())
            }
        }
    }

    private fun onRequirementDenied(
        current: State,
        requirement: Requirement
    ): State {
        // From Granted, denying one requirement yields a list holding only that requirement.
        return when (current) {
            is State.Granted ->
                State.Denied(listOf(requirement))
            is State.Denied -> {
                // An already denied requirement returns the same instance. Otherwise it is
                // appended and re-sorted, e.g. [Authentication, BluetoothEnabled] plus
                // LocationEnabled becomes [Authentication, LocationEnabled, BluetoothEnabled].
                if (!current.requirements.contains(requirement))
                    State.Denied((current.requirements + requirement).distinctAndSort())
                else
                    current
            }
        }
    }

    /**
     * Sorting by ordinal follows declaration order in Requirement, so reordering the enum changes
     * the order of every denied list.
     */
    private fun List<Requirement>.distinctAndSort() = this.distinct().sortedBy { it.ordinal }
}
