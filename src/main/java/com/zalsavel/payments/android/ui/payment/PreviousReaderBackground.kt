package com.zalsavel.payments.android.ui.payment

/**
 * Marks fragments that keep the reader background of the previous fragment.
 */
internal annotation class PreviousReaderBackground
