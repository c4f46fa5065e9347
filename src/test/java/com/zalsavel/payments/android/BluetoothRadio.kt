/*
 * Simulates Bluetooth LE between the phone and CardReader objects for Robolectric. Readers are
 * registered by address, and every active scan gets a scan result per reader every 100 ms on one
 * daemon thread. connectGatt links a reader to a ReaderGatt shadow: the app's reads and writes go
 * to the reader, and the reader's notifications reach the app's callback. Connection-state changes
 * are posted to the same thread through later, so the app sees them after connectGatt or
 * disconnect returns. The object's maps are process-wide, so clear() must run between tests.
 */
package com.zalsavel.payments.android

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import com.zalsavel.payments.standin.CardReader
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner
import org.robolectric.util.ReflectionHelpers
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The air between the phone and the card readers in range, for Robolectric's Bluetooth host: the
 * readers advertise to the LE scans that run, and a GATT connection to one carries its
 * characteristics' reads, writes and notifications. Tests register these shadows with
 * `@Config(shadows = [...])`.
 */
object BluetoothRadio {

    /**
     * Keyed by reader.address, the same string ReaderDevice reads from the real device, so a
     * second bringInRange with that address replaces the first reader.
     */
    private val readers = ConcurrentHashMap<String, CardReader>()
    private val scans = ConcurrentHashMap.newKeySet<ScanCallback>()
    /**
     * One thread runs both the advertising rounds and every later block, one at a time in
     * submission order; as a daemon thread it does not keep the JVM alive.
     */
    private val air = Executors.newSingleThreadScheduledExecutor { Thread(it, "bluetooth-air").apply { isDaemon = true } }
    private val NOTIFICATIONS = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

    init {
        // The first round runs 100 ms after the object initialises, then each one 100 ms after the
        // last ends; a round sends every active scan one result per reader.
        air.scheduleWithFixedDelay({ scans.forEach { advertise(it) } }, 100, 100, TimeUnit.MILLISECONDS)
    }

    fun bringInRange(reader: CardReader) = run { readers[reader.address] = reader }

    /**
     * The advertising task keeps running; with both sets empty its rounds do nothing.
     */
    fun clear() {
        readers.clear()
        scans.clear()
    }

    internal fun reader(address: String?): CardReader? = address?.let { readers[it] }

    /**
     * Builds one scan record per reader that ScanRecord.parseFromBytes reads. It holds the service
     * UUID, the reader's advertisement bytes under CardReader.MANUFACTURER_ID, and its name, and
     * goes to the callback with the reader's device.
     */
    private fun advertise(callback: ScanCallback) = readers.values.forEach { reader ->
        val data = reader.advertisement()
        // The least significant half goes in first and both halves are little-endian, which
        // reverses the UUID's 16 bytes.
        val uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            .putLong(CardReader.SERVICE.leastSignificantBits).putLong(CardReader.SERVICE.mostSignificantBits).array()
        val name = reader.name.toByteArray()
        // Each field's first byte counts the bytes after it: 17 covers one type byte and 16 UUID
        // bytes, 3 + data.size the three bytes before data plus data, and 1 + name.size the type
        // byte plus the name.
        val record = byteArrayOf(2, 0x01, 0x06) +
            byteArrayOf(17, 0x07) + uuid +
            byteArrayOf((3 + data.size).toByte(), 0xFF.toByte(), CardReader.MANUFACTURER_ID.toByte(), 0) + data +
            byteArrayOf((1 + name.size).toByte(), 0x09) + name
        // The device's name and type come from the ReaderDevice shadow when a test registers it.
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(reader.address)
        callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, ScanRecord.parseFromBytes(record), -50, System.nanoTime()))
    }

    /**
     * A new scan gets one round right away on the air thread instead of waiting for the next tick.
     * Removing it does not stop a round already iterating, which may still call it once.
     */
    internal fun scanning(callback: ScanCallback, on: Boolean) {
        if (on) {
            scans += callback
            air.execute { advertise(callback) }
        } else {
            scans -= callback
        }
    }

    /** The reader's GATT service as the phone discovers it. */
    internal fun service(): BluetoothGattService = BluetoothGattService(CardReader.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        // Every characteristic gets read and write permissions and a NOTIFICATIONS descriptor,
        // whatever its properties. PROPERTY_NOTIFY set here decides which ones connectGatt lets
        // notify.
        fun characteristic(uuid: UUID, properties: Int) = BluetoothGattCharacteristic(uuid, properties,
            BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE).also {
            it.addDescriptor(BluetoothGattDescriptor(NOTIFICATIONS, BluetoothGattDescriptor.PERMISSION_WRITE))
            addCharacteristic(it)
        }
        // POWER, CHALLENGE and RX carry PROPERTY_NOTIFY; TX does not, so connectGatt never allows
        // notifications for it.
        val notify = BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY
        characteristic(CardReader.POWER, notify)
        characteristic(CardReader.CHALLENGE, notify or BluetoothGattCharacteristic.PROPERTY_WRITE)
        characteristic(CardReader.RX, notify or BluetoothGattCharacteristic.PROPERTY_INDICATE)
        characteristic(CardReader.TX, BluetoothGattCharacteristic.PROPERTY_WRITE)
    }

    /**
     * The block runs on the air thread after anything already queued there, including an
     * advertising round.
     */
    internal fun later(block: () -> Unit) = air.execute(block)

    /** A reader's devices are LE devices under its name. */
    @Implements(BluetoothDevice::class)
    class ReaderDevice : ShadowBluetoothDevice() {

        // Reads the address of the real BluetoothDevice behind this shadow through Robolectric's
        // field.
        private val address: String get() = ReflectionHelpers.getField<BluetoothDevice>(this, "realBluetoothDevice").address

        @Implementation
        override fun getType(): Int = if (reader(address) != null) BluetoothDevice.DEVICE_TYPE_LE else super.getType()

        @Implementation
        override fun getName(): String? = reader(address)?.name ?: super.getName()

        @Implementation
        override fun connectGatt(context: Context, autoConnect: Boolean, callback: BluetoothGattCallback): BluetoothGatt {
            // super creates the BluetoothGatt; Shadow.extract below works only when ReaderGatt is
            // registered as its shadow.
            val gatt = super.connectGatt(context, autoConnect, callback)
            val reader = reader(address)
            if (reader == null) {
                // An unknown address still gets a gatt back, then a posted disconnected callback
                // with status 133.
                later { callback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED) }
                return gatt
            }
            val shadow = Shadow.extract<ReaderGatt>(gatt)
            val service = service()
            shadow.addDiscoverableService(service)
            // Only characteristics with PROPERTY_NOTIFY are allowed here; the app still enables
            // each one, which ReaderGatt tracks in enabled.
            service.characteristics.filter { it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 }
                .forEach(shadow::allowCharacteristicNotification)
            // Set before the reader learns of the link, so reads and writes arriving from then on
            // find it.
            shadow.reader = reader
            // The link resolves a UUID in this connection's own service instance, the one added as
            // discoverable, so notifications carry that characteristic object.
            reader.connected(object : CardReader.Link {
                override fun notify(characteristic: UUID, value: ByteArray) = shadow.notify(service.getCharacteristic(characteristic), value)
                override fun drop() = shadow.dropped()
            })
            // Posted to the air thread, so it runs after any work already queued there.
            later { callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED) }
            return gatt
        }
    }

    /** A GATT connection whose reads and writes reach the reader, and its notifications the phone. */
    @Implements(BluetoothGatt::class)
    class ReaderGatt : ShadowBluetoothGatt() {

        @Volatile
        internal var reader: CardReader? = null
        /**
         * UUIDs the app turned on through setCharacteristicNotification; notify drops values for
         * any other characteristic.
         */
        private val enabled = ConcurrentHashMap.newKeySet<UUID>()

        internal fun notify(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            if (characteristic.uuid !in enabled) return
            val callback = gattCallback ?: return
            // Setting the value and delivering it under the characteristic's lock keeps a
            // concurrent read or notify from replacing the value before the callback reads it.
            synchronized(characteristic) {
                characteristic.value = value
                callback.onCharacteristicChanged(gatt(), characteristic)
            }
        }

        private fun gatt(): BluetoothGatt = ReflectionHelpers.getField(this, "realBluetoothGatt")

        @Implementation
        override fun setCharacteristicNotification(characteristic: BluetoothGattCharacteristic, enable: Boolean): Boolean {
            if (enable) enabled += characteristic.uuid else enabled -= characteristic.uuid
            return super.setCharacteristicNotification(characteristic, enable)
        }

        @Implementation
        override fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
            val reader = reader ?: return false
            synchronized(characteristic) {
                // The reader supplies the value; super then handles the read with that value in
                // place, under the same lock notify uses.
                characteristic.value = reader.read(characteristic.uuid)
                return super.readCharacteristic(characteristic)
            }
        }

        @Implementation
        override fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): Boolean {
            val reader = reader ?: return false
            // Copied before super runs, so the reader gets the bytes as they were written.
            val value = characteristic.value.copyOf()
            val written = super.writeCharacteristic(characteristic)
            // The reader gets the write after super has handled it; super's answer is what the
            // call returns.
            reader.write(characteristic.uuid, value)
            return written
        }

        /** The reader ended the connection. */
        internal fun dropped() {
            // Cleared first so that later reads and writes return false; the app still gets a
            // disconnected callback, but the reader is not told, since it ended the link.
            reader = null
            val callback = gattCallback ?: return
            val gatt = gatt()
            later { callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED) }
        }

        @Implementation
        override fun disconnect() {
            // With no reader this returns at once, so a second disconnect, or one after the reader
            // dropped, sends no callback.
            val reader = reader ?: return
            this.reader = null
            reader.disconnected()
            val callback = gattCallback ?: return
            val gatt = gatt()
            later { callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED) }
        }
    }

    /** LE scans hear the readers in range advertise. */
    @Implements(BluetoothLeScanner::class)
    class ReaderScanner : ShadowBluetoothLeScanner() {

        @Implementation
        override fun startScan(filters: List<ScanFilter>?, settings: ScanSettings?, callback: ScanCallback) {
            // super does its own bookkeeping; then the callback joins the periodic rounds and gets
            // an immediate one.
            super.startScan(filters, settings, callback)
            scanning(callback, true)
        }

        @Implementation
        override fun stopScan(callback: ScanCallback) {
            super.stopScan(callback)
            scanning(callback, false)
        }
    }
}
