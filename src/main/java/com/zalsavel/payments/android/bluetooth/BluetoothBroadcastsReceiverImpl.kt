/*
 * Turns Android Bluetooth system broadcasts into calls on a BluetoothBroadcastsCallbacks. register
 * stores the callbacks and subscribes this receiver to eight adapter and device actions. onReceive
 * then dispatches each action to a private handler, which reads the device and extras from the
 * intent and forwards them. unregister detaches the receiver and clears the callbacks. The
 * callbacks field doubles as the registered flag, so register and unregister are expected to
 * alternate.
 */
package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

internal class BluetoothBroadcastsReceiverImpl: BroadcastReceiver(), BluetoothBroadcastsReceiver {

    override fun register(context: Context, callbacks: BluetoothBroadcastsCallbacks) {
        // A second register while already registered is ignored: the first callbacks stay and the
        // receiver is not registered twice.
        if (this.callbacks != null) return

        this.callbacks = callbacks

        val intentFilter = IntentFilter()
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        intentFilter.addAction(BluetoothDevice.ACTION_UUID)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND)
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)

        context.registerReceiver(this, intentFilter)
    }

    override fun unregister(context: Context) {
        // Without this guard, unregisterReceiver on a receiver that is not registered throws
        // IllegalArgumentException.
        if (callbacks == null) return

        context.unregisterReceiver(this)
        callbacks = null
    }

    override fun onReceive(context: Context, intent: Intent?) {
        when (intent?.action) {
            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> onBondStatusChanged(intent)
            BluetoothDevice.ACTION_FOUND -> onDeviceFound(intent)
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> onScanStateChanged(isScanning = false)
            // DISCOVERY_STARTED reaches onScanStateChanged but produces no callback; only the
            // finished event is forwarded.
            BluetoothAdapter.ACTION_DISCOVERY_STARTED -> onScanStateChanged(isScanning = true)
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> onDeviceDisconnected(intent)
            BluetoothDevice.ACTION_ACL_CONNECTED -> onDeviceConnected(intent)
            BluetoothDevice.ACTION_UUID -> onUUIDs(intent)
            BluetoothAdapter.ACTION_STATE_CHANGED -> onAdapterStateChanged(intent)
        }
    }

    private var callbacks: BluetoothBroadcastsCallbacks? = null

    private fun onUUIDs(intent: Intent) {
        // An intent without a device extra is dropped here, as in the other device handlers.
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
        callbacks?.onServicesDiscovered(device.address)
    }

    private fun onDeviceConnected(intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
        // Connected is reported as link state 1, and disconnected, below, as 2.
        callbacks?.onLinkStateChanged(device.address, 1)
    }

    private fun onDeviceDisconnected(intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
        callbacks?.onLinkStateChanged(device.address, 2)
    }

    private fun onDeviceFound(intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
        val name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME)
        // rssi stays null when the extra is absent, so the default 0 is never passed on as a real
        // reading.
        val rssi = if (intent.hasExtra(BluetoothDevice.EXTRA_RSSI))
            intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, 0)
        else
            null

        // Only classic and dual-mode devices are reported; low-energy-only and unknown types are
        // dropped.
        if (device.type == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.type == BluetoothDevice.DEVICE_TYPE_DUAL)
            callbacks?.onDeviceFound(device, name, rssi)
    }

    private fun onScanStateChanged(isScanning: Boolean) {
        if (!isScanning)
            callbacks?.onScanFinished()
    }

    private fun onBondStatusChanged(intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
        // A missing bond state arrives as BluetoothDevice.ERROR.
        val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
        callbacks?.onBondStateChanged(device.address, state)
    }

    private fun onAdapterStateChanged(intent: Intent) {
        // A missing state defaults to STATE_ON, which matches no case below, so no callback fires.
        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)

        // 14 and 16 are the adapter's BLE turning on / turning off states
        when (state) {
            BluetoothAdapter.STATE_TURNING_ON -> callbacks?.onBluetoothTurningOn()
            16 -> callbacks?.onBluetoothTurningOff()
            BluetoothAdapter.STATE_TURNING_OFF -> callbacks?.onBluetoothTurningOff()
            14 -> callbacks?.onBluetoothTurningOn()
        }
    }
}
