/*
 * Builds a ClassicServiceImpl for each UUID and passes the same characteristics factory to every
 * service it creates.
 */
package com.zalsavel.payments.android.bluetooth.classic

import java.util.UUID

internal class ServiceFactoryImpl(private val characteristic: CharacteristicsFactory) : ServiceFactory {

    override fun create(uuid: UUID): ClassicService {
        return ClassicServiceImpl(uuid, characteristic)
    }
}
