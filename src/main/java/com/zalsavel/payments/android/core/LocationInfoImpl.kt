/*
 * Tracks the device location while started. start checks the permission and providers, sets the
 * state and registers a listener on the network and GPS providers. Fixes arrive on the main looper
 * and update lastKnown directly. Provider changes post a state refresh to the EventsLoop. start
 * and stop also run on that loop, guarded by the started flag, and stop only unregisters the
 * listener.
 */
package com.zalsavel.payments.android.core

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.android.commons.util.PlatformVersion

/**
 * Keeps the last location fix of the network and GPS providers while started. Without a location
 * permission the state is Denied, with no enabled provider Disabled.
 */
internal class LocationInfoImpl(
    private val context: Context,
    private val version: PlatformVersion,
    private val clock: PlatformClock,
    private val eventsLoop: EventsLoop
) : LocationInfoController {

    /**
     * Null when the service is unavailable; providers() is then empty, the state never becomes
     * Enabled, and listen() returns at once.
     */
    private val locationManager: LocationManager? =
        context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

    /**
     * Written both from main-looper callbacks and from listen() on the EventsLoop, so reads from
     * other threads see the latest fix.
     */
    @Volatile
    override var lastKnown: LocationData? = null
        private set

    /**
     * Stays Disabled until start() computes the real state.
     */
    private val _state = MutableState.create<LocationInfo.State>(LocationInfo.State.Disabled)

    override val state: com.zalsavel.android.commons.state.State<LocationInfo.State> = _state

    @Volatile
    private var started = false

    /**
     * Provider changes post refreshState to the loop rather than calling it on the main looper.
     */
    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            update(location)
        }

        override fun onProviderEnabled(provider: String) {
            eventsLoop.post { refreshState() }
        }

        override fun onProviderDisabled(provider: String) {
            eventsLoop.post { refreshState() }
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit
    }

    /**
     * A second start before stop is ignored. Listening also begins when Disabled, because listen()
     * registers with every installed provider, enabled or not, so a provider enabled later can
     * deliver fixes without another start.
     */
    override fun start() {
        eventsLoop.post {
            if (started) return@post
            started = true
            refreshState()
            if (_state.value != LocationInfo.State.Denied) listen()
        }
    }

    /**
     * Only the updates stop; the state and lastKnown keep their last values.
     */
    override fun stop() {
        eventsLoop.post {
            if (!started) return@post
            started = false
            locationManager?.removeUpdates(listener)
        }
    }

    private fun hasPermission(): Boolean {
        // Runtime permissions exist from Marshmallow on; before that the manifest grant is enough.
        if (!version.isAtLeast(AndroidVersion.Marshmallow)) return true
        // Either the fine or the coarse permission is enough.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    private fun providers(): List<String> {
        val manager = locationManager ?: return emptyList()
        // A provider counts only if it is both installed and enabled.
        return listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
            .filter { manager.allProviders.contains(it) && manager.isProviderEnabled(it) }
    }

    private fun refreshState() {
        val next = when {
            !hasPermission() -> LocationInfo.State.Denied
            // Denied wins over Disabled: without permission the providers are never checked.
            providers().isEmpty() -> LocationInfo.State.Disabled
            else -> LocationInfo.State.Enabled
        }
        _state.update { next }
    }

    /**
     * start calls this only when the state is not Denied; the lint check can't see that.
     */
    @SuppressLint("MissingPermission")
    private fun listen() {
        val manager = locationManager ?: return
        for (provider in listOf(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)
            .filter { manager.allProviders.contains(it) }) {
            // The provider's cached fix fills lastKnown at once, before the first update arrives.
            manager.getLastKnownLocation(provider)?.let { update(it) }
            // Asks for fixes at the 60-second interval with no minimum distance, delivered on the
            // main looper to the shared listener.
            manager.requestLocationUpdates(provider, LOCATION_INTERVAL_MS, 0f, listener, Looper.getMainLooper())
        }
    }

    private fun update(location: Location) {
        val current = lastKnown
        // An older fix never replaces a newer one.
        if (current != null && current.time > location.time) return
        // A fix with the same time as the current one does replace it. If the current time is
        // 5000, a new fix at 5000 or later is taken and one at 4000 is skipped.
        lastKnown = LocationData(location.latitude, location.longitude, location.accuracy, location.time)
    }

    private companion object {
        const val LOCATION_INTERVAL_MS = 60_000L
    }
}
