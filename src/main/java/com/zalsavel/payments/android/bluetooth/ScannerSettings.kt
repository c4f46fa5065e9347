package com.zalsavel.payments.android.bluetooth

import java.util.UUID

/**
 * Bluetooth scanner settings.
 * Allows to select a specific device or peripheral to search.
 *
 * ```
 * // Scan for Bluetooth Low Energy devices with UUID "55e405d2-af9f-438d-8bbb-28f7f3945100".
 * // Use Builder to create an instance of ScannerSettings class.
 * ScannerSettings.Builder(ScannerType.LowEnergy)
 * .service(UUID.fromString("55e405d2-af9f-438d-8bbb-28f7f3945100"))
 * .build()
 * ```
 */
public class ScannerSettings private constructor(
    val type: ScannerType,
    val service: UUID?,
    val address: String?
) {

    /**
     * Builder for scanner settings.
     */
    public class Builder(private val type: ScannerType) {

        private var service: UUID? = null

        private var address: String? = null

        /**
         * Provide service UUID to scan for.
         *
         * @param uuid UUID of service.
         */
        public fun service(uuid: UUID): Builder = apply {
            this.service = uuid
        }

        /**
         * Provide address to scan for.
         *
         * @param address Address of the device to scan for.
         */
        public fun address(address: String): Builder = apply {
            this.address = address
        }

        /**
         * Create new instance of the settings.
         */
        public fun build(): ScannerSettings {
            return ScannerSettings(type, service, address)
        }

    }

    /**
     * Match scan result against the settings.
     *
     * @param result result to check.
     * @return `true` if result matches the settings, `false` otherwise.
     */
    public fun match(result: ScanResult): Boolean {
        // A null service or address means that criterion is not checked. A settings object with
        // neither set matches every result.
        if (service != null && !result.services.contains(service)) {
            return false
        }

        // The address is compared exactly, so a different letter case counts as a different
        // device.
        if (address != null && address != result.address) {
            return false
        }

        return true
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is ScannerSettings) {
            return false
        }

        // The scanner type is part of equality but is not checked by match, so settings that
        // differ only in type match the same results.
        return type == other.type
            && service == other.service
            && address == other.address
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        // Null fields hash as 0, in line with the null-safe equality check in equals.
        result = 31 * result + (service?.hashCode() ?: 0)
        result = 31 * result + (address?.hashCode() ?: 0)
        return result
    }

}
