package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log

/**
 * Created once, on first access, with the "DatecsReaderV1" tag.
 */
val Log.Companion.DatecsReaderV1 by lazy { Log.get("DatecsReaderV1") }
