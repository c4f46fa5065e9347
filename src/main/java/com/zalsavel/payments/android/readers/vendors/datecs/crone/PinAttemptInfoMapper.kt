/*
 * Maps a tag's first value byte to a PIN attempt stage: 0, 1 and 2 give FirstAttempt, Retry and
 * LastAttempt, and any other value gives None.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.readers.TlvTag

internal object PinAttemptInfoMapper : (TlvTag) -> PinAttemptInfo {

    fun toPinAttemptInfo(tag: TlvTag): PinAttemptInfo = when (tag[0].toInt()) {
        0 -> PinAttemptInfo.FirstAttempt
        1 -> PinAttemptInfo.Retry
        2 -> PinAttemptInfo.LastAttempt
        else -> PinAttemptInfo.None
    }


    override fun invoke(p1: TlvTag): PinAttemptInfo = toPinAttemptInfo(p1)
}
