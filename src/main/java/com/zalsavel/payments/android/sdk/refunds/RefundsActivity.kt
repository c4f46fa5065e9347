package com.zalsavel.payments.android.sdk.refunds

import com.zalsavel.payments.android.payment.refunds.RefundVerifyActivity
import com.zalsavel.payments.android.payment.refunds.RefundsManager
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

/**
 * Refund verification Activity backed by the SDK's refunds manager.
 */
class RefundsActivity : RefundVerifyActivity() {
  /**
   * Read from the SDK singleton on every call rather than cached in the activity.
   */
  override val refundsManager: RefundsManager
    get() = ZalsaVelSDK.Instance.refundsManager
}
