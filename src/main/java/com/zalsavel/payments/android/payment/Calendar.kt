/*
 * Packs a Calendar's date and its time of day into six-digit numeric sequences.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.NumericSequence
import java.util.Calendar

/**
 * Only the last two digits of the year are kept, and MONTH is zero-based, hence the +1. For
 * example, year 2024, MONTH 2 and day 7 give 24*10000 + 3*100 + 7 = 240307.
 */
internal val Calendar.YYMMDD: NumericSequence
    get() {
        return NumericSequence.of(
            get(Calendar.YEAR).rem(100) * 10000L +
                    (get(Calendar.MONTH) + 1) * 100 +
                    get(Calendar.DAY_OF_MONTH),
        )
    }

/**
 * Uses the 24-hour clock, so 21:05:30 gives 21*10000 + 5*100 + 30 = 210530.
 */
internal val Calendar.HHMMSS: NumericSequence
    get() {
        return NumericSequence.of(
            get(Calendar.HOUR_OF_DAY) * 10000L +
                    get(Calendar.MINUTE) * 100 +
                    get(Calendar.SECOND),
        )
    }
