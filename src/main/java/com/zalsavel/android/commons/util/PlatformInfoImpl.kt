/*
 * Builds device descriptions from the build values captured when it is created. Name and model
 * each join two optional parts with a space and skip null parts.
 */
package com.zalsavel.android.commons.util

internal class PlatformInfoImpl(private val product: String?,
                                         private val device: String?,
                                         private val model: String?,
                                         private val brand: String?,
                                         private val deviceManufacturer: String,
                                         private val localeProvider: () -> String) : PlatformInfo {

    /**
     * With product "a" and device null the result is "a"; "a" and "b" give "a b". When both are
     * null the list is empty and the result is null.
     */
    override fun getDeviceName(): String? {
        listOfNotNull(product,device)
                .takeIf { it.isNotEmpty() }
                ?.let { return it.joinToString(" ")}
        return null
    }

    /**
     * Model comes first and brand second, so model "X" with brand "Y" gives "X Y". If both are
     * null, the result is null.
     */
    override fun getDeviceModel(): String? {
        listOfNotNull(model, brand)
                .takeIf { it.isNotEmpty() }
                ?.let { return it.joinToString(" ") }
        return null
    }

    override fun getDeviceManufacturer(): String = deviceManufacturer

    override fun getDeviceLocale(): String = localeProvider()
}
