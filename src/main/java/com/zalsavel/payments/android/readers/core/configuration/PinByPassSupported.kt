/*
 * Maps reader PIN-bypass support to fixed integer codes and back; deserialize throws
 * AssertionError for any code other than -1, 0 or 1.
 */
package com.zalsavel.payments.android.readers.core.configuration

enum class PinByPassSupported(private val value: Int) {
    Unknown(-1),
    Supported(0),
    NotSupported(1);

    fun serialize(): Int = value

    companion object {
        @JvmStatic
        fun deserialize(value: Int) = values().find { it.value == value }
            ?: throw AssertionError("Unknown PinByPassSupported value $value")
    }
}
