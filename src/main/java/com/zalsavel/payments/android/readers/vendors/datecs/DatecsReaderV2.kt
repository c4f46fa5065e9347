package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log

/**
 * Created once, on first access, with the "DatecsReaderV2" tag.
 */
val Log.Companion.DatecsReaderV2 by lazy { Log.get("DatecsReaderV2") }
