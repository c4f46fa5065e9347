/*
 * Contract for turning a received Response into a new Request.
 */
package com.zalsavel.android.net

interface Authenticator {

    fun authenticate(response: Response<*>): Request
}
