/*
 * Converts cash register settings between the transfer object and the model, filling in a default
 * when the transfer object has no tss decision.
 */
package com.zalsavel.android.auth.model.mapper

import com.zalsavel.android.auth.dto.CashRegisterSettingsDto
import com.zalsavel.android.auth.model.CashRegisterSettingsImpl
import com.zalsavel.android.auth.model.TssOptInOut

class CashRegisterSettingsMapper : Mapper<CashRegisterSettingsDto, CashRegisterSettingsImpl> {
    override fun map(from: CashRegisterSettingsDto) =
            CashRegisterSettingsImpl(
                    from.tss ?: TssOptInOut.NO_TSS_OPT_IN_OUT_DECISION
            )

    /**
     * A tss that map defaulted is sent back as NO_TSS_OPT_IN_OUT_DECISION, not as null.
     */
    override fun inverseMap(from: CashRegisterSettingsImpl) =
            CashRegisterSettingsDto(from.tss)
}
