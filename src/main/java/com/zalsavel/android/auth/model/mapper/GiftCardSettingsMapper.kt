/*
 * Converts gift card settings between the transfer object and the model.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.GiftCardSettingsDto
import com.zalsavel.android.auth.model.GiftCardSettingsImpl

internal class GiftCardSettingsMapper : Mapper<GiftCardSettingsDto, GiftCardSettingsImpl> {
    /**
     * Each missing flag becomes false, so inverseMap afterwards sends false where the transfer
     * object had null.
     */
    override fun map(from: GiftCardSettingsDto) =
            GiftCardSettingsImpl(from.isEnabled ?: false,
                    from.isCheckoutEnabled ?: false)

    override fun inverseMap(from: GiftCardSettingsImpl) =
            GiftCardSettingsDto(from.isEnabled, from.isCheckoutEnabled)
}
