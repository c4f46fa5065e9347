/*
 * Looks up the ServiceUrl for a Services key; NetworkImplV21 calls it once for each client it
 * creates.
 */
package com.zalsavel.android.commons.network

interface ServiceUrlsManager {
    fun getUrl(service: Services): ServiceUrl
}
