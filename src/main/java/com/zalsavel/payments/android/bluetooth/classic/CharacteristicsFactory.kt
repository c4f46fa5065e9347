package com.zalsavel.payments.android.bluetooth.classic

import java.util.UUID

internal interface CharacteristicsFactory {

    /**
     * The return type is nullable, but CharacteristicsFactoryImpl always returns a new instance.
     */
    fun create(uuid: UUID): ClassicCharacteristic?
}
