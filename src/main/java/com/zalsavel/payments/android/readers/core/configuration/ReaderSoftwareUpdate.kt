/*
 * Encodes how urgently reader software needs updating as the integer codes -1 to 2; deserialize
 * rejects any other code with AssertionError.
 */
package com.zalsavel.payments.android.readers.core.configuration

enum class ReaderSoftwareUpdate(private val value: Int) {
    Unknown(-1),
    UpToDate(0),
    Available(1),
    Necessary(2);

    fun serialize(): Int = value

    companion object {
        @JvmStatic
        fun deserialize(value: Int) = values().find { it.value == value }
            ?: throw AssertionError("Unknown ReaderSoftwareUpdate value $value")
    }
}
