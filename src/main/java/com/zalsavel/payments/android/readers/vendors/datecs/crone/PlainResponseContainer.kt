/*
 * A response that can be unwrapped directly into its inner command.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

internal interface PlainResponseContainer : ResponseContainer {

    fun toCommand(): CroneCommand

}
