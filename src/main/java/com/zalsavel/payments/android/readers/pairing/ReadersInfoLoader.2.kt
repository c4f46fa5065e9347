package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.util.Log

@Suppress("unused")
internal val Log.Companion.ReadersInfoLoader by lazy { Log["ReadersInfoLoader"] }
