/*
 * Wraps a discovered GATT service and builds one BleCharacteristic per characteristic from its
 * property flags, using the given factory. Incoming values, errors and write completions are
 * routed to the first characteristic with a matching UUID, and closing the service closes each of
 * them.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import com.zalsavel.payments.android.bluetooth.Characteristic
import java.util.UUID

internal class BleServiceImpl(service: BluetoothGattService,
                              private val factory: CharacteristicsFactory) : BleService {

    override val uuid = service.uuid

    private val _characteristics: List<BleCharacteristic> = service.characteristics.asSequence()
            .mapNotNull {
                // repeatLastValue is passed as the negation of this flag, so an indicating
                // characteristic never repeats its last value.
                val indicate = (it.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                // Branches are tried top to bottom, so the first matching flag combination decides
                // the type; characteristics matching none of them are left out of the list.
                return@mapNotNull when {
                    it.properties.isSet(BluetoothGattCharacteristic.PROPERTY_READ or
                            BluetoothGattCharacteristic.PROPERTY_WRITE or
                            BluetoothGattCharacteristic.PROPERTY_NOTIFY) -> factory.createStreamableWritable(it, !indicate)
                    it.properties.isSet(BluetoothGattCharacteristic.PROPERTY_READ or
                            BluetoothGattCharacteristic.PROPERTY_NOTIFY) -> factory.createStreamable(it, !indicate)
                    it.properties.isSet(
                            BluetoothGattCharacteristic.PROPERTY_READ or
                            BluetoothGattCharacteristic.PROPERTY_WRITE) -> factory.createReadableWriteable(it)
                    it.properties.isSet(BluetoothGattCharacteristic.PROPERTY_WRITE) -> factory.createWritable(it)
                    it.properties.isSet(BluetoothGattCharacteristic.PROPERTY_READ) -> factory.createReadable(it)
                    else -> null
                }
            }.toList()

    override val characteristics: List<Characteristic>
        get() = _characteristics

    /**
     * Values for a UUID with no characteristic here are dropped without error, and the same holds
     * for errors and write completions below.
     */
    override fun deliverValue(uuid: UUID, value: ByteArray) = _characteristics
            .firstOrNull { it.uuid == uuid }
            ?.deliverValue(value) ?: Unit

    override fun deliverError(uuid: UUID, error: Throwable) = _characteristics
            .firstOrNull { it.uuid == uuid }
            ?.deliverError(error) ?: Unit

    override fun deliverWriteFinished(uuid: UUID) = _characteristics
            .firstOrNull { it.uuid == uuid }
            ?.deliverWriteFinished() ?: Unit

    override fun close() = _characteristics.forEach { it.close() }

}
