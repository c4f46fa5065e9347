/*
 * Named Miura reader status codes; the chip initializer compares a failed state's status with
 * MIURA_ERROR_CODE_CANCELED_BY_USER and treats every other status as a generic initialization
 * failure.
 */
package com.zalsavel.payments.android.payment.vendors.miura

const val MIURA_ERROR_CODE_INVALID_CARD_NO_FALLBACK = 0x25
const val MIURA_ERROR_CODE_NOT_ALLOWED = 0x26
const val MIURA_ERROR_CODE_CANCELED_BY_USER = 0x41
const val MIURA_ERROR_CODE_TIMEOUT = 0x42
const val MIURA_ERROR_CODE_ABORTED_BY_INSERTED_CARD = 0x43
const val MIURA_ERROR_CODE_ABORTED_BY_SWIPED_CARD = 0x44
const val MIURA_ERROR_CODE_HARDWARE_ERROR = 0xCF
const val MIURA_ERROR_CODE_NO_APPLICATION = 0xC1
const val MIURA_ERROR_CODE_NOT_POSSIBLE = 0xC2
const val MIURA_ERROR_CODE_MUST_BE_PERFORMED_BY_CHIP = 0xC3
