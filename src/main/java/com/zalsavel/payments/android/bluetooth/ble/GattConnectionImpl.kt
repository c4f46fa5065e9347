/*
 * Wraps one Android BluetoothGatt link. The stack's callbacks drive connection and service
 * discovery. Read, write and notification requests from services are queued on the executor, which
 * in GattExecutorImpl runs one task at a time. Each queued task returns true when no callback will
 * follow and the queue should move on, or false when it must wait for the matching callback to
 * call tryRunNext. Results go to the BleService whose UUID matches the callback's service. A
 * ReentrantLock and its condition guard the services list and the validity flag, and a usage
 * counter shuts the link down when it drops to zero.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.BuffersFactoryImpl
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import com.zalsavel.payments.android.bluetooth.Service
import com.zalsavel.payments.android.core.toHexString
import java.io.IOException
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * connectionLock is unlocked on the first connected or disconnected state change, and also in
 * disable.
 */
internal class GattConnectionImpl(
    tag: String,
    private val executor: GattTasksExecutor,
    private val connectionLock: ConnectionLock,
    private val factory: ServicesFactory
) : GattConnection, GattConnectionCallbacks {

    /**
     * Set only after a successful connect, and cleared on close, failed discovery, failed
     * descriptor write, shutdown or disable; queued tasks that find it null return true so the
     * queue drains.
     */
    private var _gatt: BluetoothGatt? = null
    /**
     * Null means discovery hasn't finished or the link has closed; the services getter waits on
     * isReady while it is null.
     */
    private var _services: List<BleService>? = null

    private val logger = Log.bluetoothGatt.get(tag)

    private val lock = ReentrantLock()
    private val isReady = lock.newCondition()
    /**
     * Turns false on failed discovery, close, shutdown or disable, and nothing sets it back to
     * true.
     */
    private var _isValid = true
    /**
     * Count of active users; when releaseUsage brings it to zero, shutdown follows.
     */
    private val users = AtomicInteger(0)

    private val buffersFactory = BuffersFactoryImpl()
    private val characteristicsFactory = CharacteristicsFactoryImpl(this, buffersFactory)

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        logger.d("Connection state changed: ${newState.toConnectionStatus()}. Status: $status")
        // Other states, such as connecting, are only logged.
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                // A CONNECTED state with a non-success status is handled like a disconnect.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    doConnect(gatt)
                } else {
                    doClose(gatt)
                }
            }
            BluetoothProfile.STATE_DISCONNECTED -> doClose(gatt)
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        logger.d("Services discovery finished. Status: $status")

        // Services are built only if discovery succeeded and returned at least one service;
        // otherwise the link is dropped and servicesList is null.
        val servicesList: List<BleService>? =
            if (status == BluetoothGatt.GATT_SUCCESS && gatt != null && !gatt.services.isNullOrEmpty()) {
                gatt.services?.asSequence()?.map { factory.create(it, characteristicsFactory) }?.toList()
            } else {
                gatt?.disconnect()
                _gatt = null
                null
            }

        lock.withLock {
            // Only the first result takes the usage or marks the link invalid; a later result just
            // replaces the list. If nobody else adds a usage, the count goes from 1 to 0 after
            // 5000 ms and shutdown runs.
            if (_services == null) {
                if (servicesList != null) {
                    // Hold a usage for 5 seconds so the connection isn't shut down right after discovery
                    addUsage()
                    executor.executeDelayed(5000) { releaseUsage() }
                } else {
                    _isValid = false
                }
            }
            _services = servicesList
            // Wakes every thread blocked in services, whether the list is now set or still null.
            isReady.signalAll()
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        logger.d("onDescriptorWrite() characteristic: ${descriptor?.characteristic?.uuid}. Status: $status")
        // A failed descriptor write drops the link instead of advancing the queue.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            logger.d("onDescriptorWrite()  descriptor: ${descriptor?.characteristic?.uuid} status: $status")
            gatt?.disconnect()
            _gatt = null
        } else {
            executor.tryRunNext()
        }
    }

    override fun onCharacteristicRead(status: Int, service: BluetoothGattService?, uuid: UUID?, value: ByteArray?) {
        logger.d("onCharacteristicRead() $uuid called")

        // Only callbacks carrying service, uuid and value are delivered, but the queue advances in
        // every case.
        if (service != null && uuid != null && value != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logger.d("Device <- Peripheral 0x${value.toHexString()} [$uuid]")
            } else {
                logger.d("Characteristic read failed 0x${status.toString(16)} [$uuid]")
            }

            // Routed to the first BleService with a matching UUID; callbacks for unknown services
            // are dropped.
            _services?.firstOrNull { it.uuid == service.uuid }?.let {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    it.deliverValue(uuid, value)
                } else {
                    it.deliverError(uuid, GattException(status, "Can't read the characteristic value. Error code: $status"))
                }
            }
        }

        executor.tryRunNext()
    }

    /**
     * Notifications are not queued operations, so tryRunNext is not called here.
     */
    override fun onCharacteristicChanged(service: BluetoothGattService?, uuid: UUID?, value: ByteArray?) {
        if (service != null && uuid != null && value != null) {
            logger.d("Device <- Peripheral 0x${value.toHexString()} [$uuid]")
            _services?.firstOrNull { it.uuid == service.uuid }?.let {
                it.deliverValue(uuid, value)
            }
        }
    }

    override fun onCharacteristicWrite(status: Int, service: BluetoothGattService?, uuid: UUID?, value: ByteArray?) {
        logger.d("onCharacteristicWrite() called $uuid")

        if (service != null && uuid != null && value != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logger.d("Device -> Peripheral 0x${value.toHexString()} [$uuid]")
            }

            _services?.firstOrNull { it.uuid == service.uuid }?.let {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    it.deliverWriteFinished(uuid)
                } else {
                    it.deliverError(uuid, GattException(status, "Can't write the characteristic value. Error code: $status"))
                }
            }
        }

        executor.tryRunNext()
    }

    /**
     * Discovery is started before _gatt is stored; onServicesDiscovered then fills _services.
     */
    private fun doConnect(gatt: BluetoothGatt?) {
        gatt?.discoverServices()
        _gatt = gatt
        connectionLock.unlock()
    }

    /**
     * The services are taken under the lock but closed outside it, and the executor is stopped
     * last.
     */
    private fun doClose(gatt: BluetoothGatt?) {
        _gatt = null
        connectionLock.unlock()
        gatt?.close()
        val services: List<BleService>?
        lock.withLock {
            services = _services
            _services = null
            isReady.signalAll()
            _isValid = false
        }
        services?.forEach {
            it.close()
        }
        executor.shutdown()
    }

    override val isValid: Boolean
        get() = lock.withLock {
            _isValid
        }

    /**
     * Blocks until discovery finishes or the link closes, and throws IOException if the list is
     * still null after waking, as after a failed discovery. await can throw InterruptedException.
     */
    override val services: List<Service>
        @Throws(InterruptedException::class)
        get() = lock.withLock {
            _services ?: run {
                isReady.await()
                _services
            } ?: throw IOException("Connection closed")
        }

    override fun addUsage() {
        users.incrementAndGet()
    }

    /**
     * With two addUsage calls, the first release leaves 1 and the second leaves 0 and triggers
     * shutdown. Going below zero throws AssertionError.
     */
    override fun releaseUsage() {
        val usagesCount = users.decrementAndGet()
        when {
            usagesCount < 0 -> throw AssertionError("Users count is less then 0. It is definitely a bug")
            usagesCount == 0 -> shutdown()
            else -> Unit
        }
    }

    override fun requestData(characteristic: BluetoothGattCharacteristic) {
        // Returns false to wait for onCharacteristicRead; if the read can't start, the link is
        // disconnected and the task still returns false.
        executor.schedule {
            val gatt = _gatt
            if (gatt == null) {
                true
            } else {
                if (!gatt.readCharacteristic(characteristic)) {
                    logger.e("Data request for ${characteristic.uuid} unexpectedly failed")
                    gatt.disconnect()
                }
                false
            }
        }
    }

    override fun writeData(characteristic: BluetoothGattCharacteristic, value: ByteArray, writeType: Int) {
        executor.schedule {
            val gatt = _gatt
            if (gatt == null) {
                true
            } else {
                // The value and write type are set on the characteristic just before
                // writeCharacteristic sends them.
                characteristic.value = value
                characteristic.writeType = writeType
                if (!gatt.writeCharacteristic(characteristic)) {
                    logger.e("Write data unexpectedly failed for ${characteristic.uuid}")
                    gatt.disconnect()
                }
                false
            }
        }
    }

    override fun setNotificationsEnabled(characteristic: BluetoothGattCharacteristic, enabled: Boolean) {
        executor.schedule {
            val gatt = _gatt
            if (gatt == null) {
                true
            } else {
                // setCharacteristicNotification enables local delivery; the peripheral is told by
                // writing the descriptor whose UUID is NOTIFICATIONS_UUID.
                if (gatt.setCharacteristicNotification(characteristic, enabled)) {
                    val descriptorValue = if (enabled) {
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    } else {
                        BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                    }

                    // Waits for onDescriptorWrite; if the descriptor is missing no callback will
                    // follow, so the queue moves on at once.
                    characteristic.descriptors
                            .firstOrNull { NOTIFICATIONS_UUID == it.uuid }?.let {
                                it.value = descriptorValue
                                if (!gatt.writeDescriptor(it)) {
                                    logger.e("Updating notification descriptor for ${characteristic.uuid} failed")
                                    gatt.disconnect()
                                }
                                false
                            } ?: true
                } else {
                    logger.e("Can't ${if (enabled) "enable" else "disable"} notifications for ${characteristic.uuid}")
                    gatt.disconnect()
                    false
                }
            }
        }
    }

    /**
     * The disconnect is queued behind pending operations, while isValid turns false at once.
     */
    override fun shutdown() {
        executor.schedule {
            _gatt?.disconnect()
            _gatt = null
            true
        }

        lock.withLock {
            _isValid = false
        }
    }

    /**
     * Unlike doClose, this does not call close on the BluetoothGatt; it drops the reference,
     * closes the services, stops the executor and unlocks connectionLock.
     */
    override fun disable() {
        val services: List<BleService>?
        lock.withLock {
            _gatt = null
            services = _services
            _services = null
            isReady.signalAll()
            _isValid = false
        }
        services?.forEach { it.close() }
        executor.shutdown()
        connectionLock.unlock()
    }
}
