/*
 * Contract for a service that turns a path into a full URL and can be invalidated.
 */
package com.zalsavel.android.commons.network

interface ServiceUrl {
    fun url(path: String): String
    fun invalidate()
}
