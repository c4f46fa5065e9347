package com.zalsavel.payments.android.payment.vendors.datecs

private const val TRANSACTION_SHORTEN_TIMEOUT_SEC = 30
/**
 * The init command receives 60 seconds directly as a literal, not through this constant.
 */
private const val TRANSACTION_TIMEOUT_SEC = 60
// Values of the TYPE parameter of the init transaction command
private const val TRANSACTION_TYPE_NO_SCA_CHALLENGE = 0x00
private const val TRANSACTION_TYPE_SCA_CHALLENGE = 0x01
