/*
 * Declares fetching a string-keyed map of ServiceUrls wrapped in Result and invalidating a single
 * HttpUrl, and a create factory that wires ServiceUriRepositoryImpl to a MobileService and an
 * access-token resolver function.
 */
package com.zalsavel.android.auth.repository

import com.zalsavel.android.auth.Result
import com.zalsavel.android.auth.model.ServiceUrls
import com.zalsavel.android.auth.services.MobileService
import com.zalsavel.android.net.HttpUrl

interface ServiceUriRepository {

    companion object {
        fun create(
            mobileService: MobileService,
            accessTokenResolver: () -> String
        ) = ServiceUriRepositoryImpl(mobileService, accessTokenResolver)
    }

    fun getServiceUrls(): Result<Map<String, ServiceUrls>>

    fun invalidateUrl(url: HttpUrl)

}
