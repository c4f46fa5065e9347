/*
 * Converts key-in settings between the transfer object and the model, keeping the three flags in
 * the same order both ways.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.KeyInSettingsDto
import com.zalsavel.android.auth.model.KeyInSettingsImpl

internal class KeyInSettingsMapper : Mapper<KeyInSettingsDto, KeyInSettingsImpl> {
    /**
     * A null isEnabled, isCheckoutEnabled or isActivated becomes false, so nulls are lost on a
     * round trip.
     */
    override fun map(from: KeyInSettingsDto): KeyInSettingsImpl =
            KeyInSettingsImpl(from.isEnabled ?: false,
                    from.isCheckoutEnabled ?: false,
                    from.isActivated ?: false)

    override fun inverseMap(from: KeyInSettingsImpl): KeyInSettingsDto =
            KeyInSettingsDto(from.isEnabled, from.isCheckoutEnabled, from.isActivated)

}
