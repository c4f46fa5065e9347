/*
 * Converts Klarna in-store settings between the transfer object and the model, keeping the three
 * flags in the same order both ways.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.KlarnaInStoreSettingsDto
import com.zalsavel.android.auth.model.KlarnaInStoreSettingsImpl

class KlarnaInStoreSettingsMapper : Mapper<KlarnaInStoreSettingsDto, KlarnaInStoreSettingsImpl> {
    /**
     * A null isEnabled, isCheckoutEnabled or isActivated becomes false, so nulls are lost on a
     * round trip.
     */
    override fun map(from: KlarnaInStoreSettingsDto) =
            KlarnaInStoreSettingsImpl(from.isEnabled ?: false,
                    from.isCheckoutEnabled ?: false,
                    from.isActivated ?: false)

    override fun inverseMap(from: KlarnaInStoreSettingsImpl) =
            KlarnaInStoreSettingsDto(from.isEnabled, from.isCheckoutEnabled, from.isActivated)
}
