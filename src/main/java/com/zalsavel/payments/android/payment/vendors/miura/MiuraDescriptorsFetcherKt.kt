/*
 * Task-tag prefix and delay in minutes for the descriptors fetcher's card-presence timeout.
 */
package com.zalsavel.payments.android.payment.vendors.miura

internal const val TIMEOUT_TASK_TAG = "MIURA_DESCRIPTORS_TIMEOUT_"

internal const val CARD_PRESENCE_TIMEOUT_MIN = 2L
