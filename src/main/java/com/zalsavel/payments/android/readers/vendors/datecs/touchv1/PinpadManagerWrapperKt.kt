package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

/**
 * Upper bound on the sleep between pinpad readiness polls.
 */
internal const val PINPAD_INTERVAL_MS: Long = 500

// UI lock option passed to the pinpad manager
internal const val UI_LOCK_OPTION: Int = 7
