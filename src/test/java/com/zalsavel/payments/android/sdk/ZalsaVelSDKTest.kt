package com.zalsavel.payments.android.sdk

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.LocationManager
import com.zalsavel.android.auth.ServiceLocator
import com.zalsavel.android.auth.ZalsaVelAuth
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.CardSdk
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.core.LocationInfoImpl
import java.util.concurrent.CountDownLatch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZalsaVelSDKTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestAndroidKeyStore.install()
    }

    @After
    fun tearDown() {
        if (delegate != null) ZalsaVelSDK.stop()
        delegate = null
        ServiceLocator.services.clear()
        TestAndroidKeyStore.uninstall()
    }

    /**
     * init builds the SDK's whole graph from the auth it is given; start() then brings Bluetooth,
     * the readers and location up on the SDK's loop, and stop() takes them down again.
     */
    @Test
    fun initBuildsTheGraphAndStartRunsIt() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val auth = ZalsaVelAuth.builder()
            .setContext(context)
            .setClientId("altavo-test-client")
            .setRedirectUrl("altavo://zalsavel-oauth")
            .build()

        ZalsaVelSDK.init(context, auth, false)
        assertEquals(Bluetooth.State.Stopped, ZalsaVelSDK.bluetooth.state.value)

        ZalsaVelSDK.start()
        CardSdk.await("Bluetooth working", 10) { ZalsaVelSDK.bluetooth.state.value == Bluetooth.State.Working }

        ZalsaVelSDK.stop()
        CardSdk.await("Bluetooth stopped", 10) { ZalsaVelSDK.bluetooth.state.value == Bluetooth.State.Stopped }
    }

    /** Location off when the SDK starts: switched on later, it is seen, so a reader may connect. */
    @Test
    fun locationSwitchedOnAfterTheStartIsSeen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        val location = LocationInfoImpl(context, Platform.version, Platform.clock, EventsLoop.background)
        location.start()
        val started = CountDownLatch(1)
        EventsLoop.background.post { started.countDown() }
        CardSdk.await("the start", 10) { started.count == 0L }
        assertEquals(LocationInfo.State.Disabled, location.state.value)

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        CardSdk.await("location on", 10) { location.state.value == LocationInfo.State.Enabled }
        location.stop()
    }
}
