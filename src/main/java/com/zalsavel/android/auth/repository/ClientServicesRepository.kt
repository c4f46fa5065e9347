/*
 * Declares lookup of the ServiceUrls for one named service, wrapped in Result, and a create
 * factory that builds ClientServicesRepositoryImpl from base and service URI repositories and a
 * debug flag.
 */
package com.zalsavel.android.auth.repository

import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.model.ServiceUrls

interface ClientServicesRepository {

    companion object {
        fun create(
            baseUriRepository: BaseUriRepository,
            serviceUriRepository: ServiceUriRepository,
            isDebug: Boolean
        ) = ClientServicesRepositoryImpl(baseUriRepository, serviceUriRepository, isDebug)
    }

    fun getServiceUrl(service: String): Result<ServiceUrls>

}
