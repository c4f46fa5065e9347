@file:JvmName("PaymentFragmentKt")

package com.zalsavel.payments.android.ui.payment

/**
 * Where "Processing" background
 */
const val PREV_BACKGROUND_PROCESSING = 5

/**
 * Where "Present card" background
 */
const val PREV_BACKGROUND_PRESENT_CARD = 4

/**
 * Where "Tipping" background
 */
const val PREV_BACKGROUND_TIPPING = 3

/**
 * Where "Power on reader" background
 */
const val PREV_BACKGROUND_POWER_ON = 2

/**
 * Where "Reader connection" background
 */
const val PREV_BACKGROUND_CONNECTING = 1

/**
 * Where "empty" background
 */
const val PREV_BACKGROUND_NONE = -1

/**
 * The key is fully qualified so it cannot clash with other argument keys in the same bundle.
 * Absent keys read back as PREV_BACKGROUND_NONE.
 */
internal const val ARGUMENT_PREVIOUS_BACKGROUND = "com::zalsavel::PaymentFragment::ARGUMENT_PREVIOUS_BACKGROUND"
