/*
 * A container that can flag unsolicited data and produce a Response.
 */
package com.zalsavel.payments.android.readers.vendors.miura.command

internal interface ResponseContainer : Container {
    val isUnsolicited: Boolean
    fun toResponse(): Response
}
