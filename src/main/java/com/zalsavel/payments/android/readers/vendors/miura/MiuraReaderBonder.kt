package com.zalsavel.payments.android.readers.vendors.miura

import com.zalsavel.android.commons.util.Log

private const val MAX_ATTEMPTS = 25

val Log.Companion.MiuraBonder: Log by lazy {
    // Created once on first use, then shared by every caller.
    Log["MiuraBonder"]
}
