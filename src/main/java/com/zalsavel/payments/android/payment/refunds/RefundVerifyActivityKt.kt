/*
 * Intent extra keys that RefundVerifyActivity reads for the refund id and the toolbar color.
 */
@file:JvmName("RefundVerifyActivityKt")

package com.zalsavel.payments.android.payment.refunds

const val KEY_REFUND_ID = "RefundVerifyActivity.REFUND_ID"

const val KEY_TOOLBAR_COLOR = "RefundVerifyActivity.KEY_TOOL_BAR_COLOR"
