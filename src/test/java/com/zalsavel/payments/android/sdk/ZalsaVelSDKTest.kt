package com.zalsavel.payments.android.sdk

import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.zalsavel.android.auth.ServiceLocator
import com.zalsavel.android.auth.ZalsaVelAuth
import com.zalsavel.payments.android.CardSdk
import com.zalsavel.payments.android.bluetooth.Bluetooth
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
}
