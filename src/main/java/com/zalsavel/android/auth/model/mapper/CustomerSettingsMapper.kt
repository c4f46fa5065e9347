/*
 * Converts customer settings between the transfer object and the model.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.CustomersSettingsDto
import com.zalsavel.android.auth.model.CustomersSettingsImpl

class CustomerSettingsMapper : Mapper<CustomersSettingsDto, CustomersSettingsImpl> {
    /**
     * A missing isEnabled becomes false, so a null does not survive a round trip through map and
     * inverseMap.
     */
    override fun map(from: CustomersSettingsDto) =
            CustomersSettingsImpl(from.isEnabled ?: false)

    override fun inverseMap(from: CustomersSettingsImpl) =
            CustomersSettingsDto(from.isEnabled)
}
