/*
 * Wraps the hardware capabilities read from a response tag in an Unknown reader state. Because it
 * is an object with no fields, it can be reused for any tag.
 */
package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.payments.android.readers.TlvTag
import com.zalsavel.payments.android.readers.vendors.miura.command.toHardwareCapabilities

internal object UnknownStateMapper : (TlvTag) -> MiuraReader.State.Unknown {

    override fun invoke(tag: TlvTag): MiuraReader.State.Unknown = toUnknownState(tag)

    fun toUnknownState(tag: TlvTag): MiuraReader.State.Unknown = MiuraReader.State.Unknown(tag.toHardwareCapabilities())
}
