package com.zalsavel.payments.android.bluetooth.classic

import java.util.UUID

internal interface CharacteristicsFactory {

    /**
     * CharacteristicsFactoryImpl always returns a new instance.
     */
    fun create(uuid: UUID): ClassicCharacteristic
}
