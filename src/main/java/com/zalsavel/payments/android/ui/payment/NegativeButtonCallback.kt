/*
 * Wraps a CardPaymentActivity as a zero-argument function that calls its onNegativeButton. The
 * name, owner and signature describe that method for reflection.
 */
package com.zalsavel.payments.android.ui.payment

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

private class NegativeButtonCallback(activity: CardPaymentActivity) :
    FunctionReference(0, activity),
    Function0<Unit> {
  override val name: String = "onNegativeButton"

  override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(CardPaymentActivity::class.java)

  override fun getSignature(): String = "onNegativeButton()V"

  /**
   * The cast holds because the receiver is the activity passed to the constructor.
   */
  override fun invoke(): Unit =
      (receiver as CardPaymentActivity).onNegativeButton()
}
