package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.TlvTag
import com.zalsavel.payments.android.readers.core.CardPresenceState

private const val ABORT_TRANSACTION_TIMEOUT_SEC = 2L
private const val TAG_CARD_STATUS = 0x08L
private const val TAG_DEVICE_STATUS = 0x06L
private const val TAG_RESPONSE = 0x01L

internal val Log.Companion.MiuraReader: Log by lazy { Log.get("MiuraReader") }

private fun TlvTag.toCardPresenceState(): CardPresenceState = when (tag) {
    // The inserted bit is checked before the swiped bit, so a tag with both set reports
    // CardInserted. Any tag other than card status throws.
    TAG_CARD_STATUS -> when {
        get(0).toInt() and 1 != 0 -> CardPresenceState.CardInserted
        get(1).toInt() and 0b100 != 0 -> CardPresenceState.CardSwiped
        else -> CardPresenceState.NotPresented
    }
    else -> throw UnsupportedOperationException()
}

// Walks the nested tags; a PIN event exists only when the status tag reports 0x02
private fun TlvTag.toPinEvent(): PinEvent? {
    var status = false
    var digits = 0
    // The sequence stops at the first null from next(), so an empty tag yields no event.
    for (tag in generateSequence(read()::next)) {
        when (tag.tag) {
            0x03L -> status = tag.get(0) == 0x02.toByte()
            // Masking with 255 reads the byte as unsigned, so 0xFF gives 255 rather than -1. A
            // later tag overwrites an earlier value.
            0x1081L -> digits = tag.get(0).toInt() and 255
        }
    }
    return when {
        status -> PinEvent(digits)
        else -> null
    }
}
