/*
 * Converts invoice settings between the transfer object and the model.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.InvoiceSettingsDto
import com.zalsavel.android.auth.model.InvoiceSettingsImpl

internal class InvoiceSettingsMapper : Mapper<InvoiceSettingsDto, InvoiceSettingsImpl> {
    /**
     * Each missing flag becomes false, so inverseMap afterwards returns false where the transfer
     * object had null.
     */
    override fun map(from: InvoiceSettingsDto) =
            InvoiceSettingsImpl(from.isEnabled ?: false,
                    from.isCheckoutEnabled ?: false)

    override fun inverseMap(from: InvoiceSettingsImpl) =
            InvoiceSettingsDto(from.isEnabled, from.isCheckoutEnabled)
}
