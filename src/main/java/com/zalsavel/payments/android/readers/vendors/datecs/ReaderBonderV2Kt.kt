/*
 * Creates the shared DatecsV2Bonder logger lazily, on its first access.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log

val Log.Companion.datecsV2Bonder: Log by lazy { Log.get("DatecsV2Bonder") }
