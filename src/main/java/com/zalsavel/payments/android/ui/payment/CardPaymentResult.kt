/*
 * Models how a card payment ended as three parcelable variants that can be passed between Android
 * components. Canceled holds no data and writes nothing. Completed and Failed each write one
 * nested Parcelable and rebuild themselves by reading it back with a class loader.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.payments.android.payment.Transaction

/**
 * The result of the card payment.
 */
sealed class CardPaymentResult : Parcelable {
  /**
   * Cancelled payment
   */
  class Canceled : CardPaymentResult(), Parcelable {
    /**
     * Any parcel, even null, yields a new Canceled, since there is no state to restore.
     */
    companion object CREATOR : Parcelable.Creator<Canceled> {
      override fun createFromParcel(parcel: Parcel?): CardPaymentResult.Canceled {
        return CardPaymentResult.Canceled()
      }

      override fun newArray(size: Int): kotlin.Array<CardPaymentResult.Canceled?> {
        return kotlin.arrayOfNulls(size)
      }
    }

    override fun describeContents(): Int {
      return 0
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
    }
  }

  /**
   * Completed payment with [com.zalsavel.payments.android.payment.Transaction.ResultPayload]
   */
  class Completed(val payload: Transaction.ResultPayload) : CardPaymentResult(), Parcelable {
    companion object CREATOR : Parcelable.Creator<Completed> {
      /**
       * Returns null, not a Completed, when the parcel is null or the payload read back is null.
       */
      override fun createFromParcel(parcel: Parcel?): Completed?
          = parcel?.readParcelable<Transaction.ResultPayload>(Transaction::class.java.classLoader)?.let { Completed(it) }

      override fun newArray(size: Int): kotlin.Array<Completed?> {
        return kotlin.arrayOfNulls(size)
      }
    }
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
      parcel?.writeParcelable(payload, flags)
    }

    override fun describeContents(): Int {
      return 0
    }
  }

  /**
   * Failed payment, carrying the FailureReason that explains it.
   */
  class Failed(val reason: FailureReason) : CardPaymentResult(), Parcelable {

    companion object CREATOR : Parcelable.Creator<Failed> {
      /**
       * Reads with FailureReason's class loader and returns null when the parcel is null or holds
       * no reason.
       */
      override fun createFromParcel(parcel: Parcel?): Failed?
          = parcel?.readParcelable<FailureReason>(FailureReason::class.java.classLoader)?.let {
        Failed(
            it)
      }

      override fun newArray(size: Int): kotlin.Array<Failed?> {
        return kotlin.arrayOfNulls(size)
      }
    }

    override fun writeToParcel(parcel: Parcel?, flags: Int) {
      parcel?.writeParcelable(reason, flags)
    }

    override fun describeContents(): Int {
      return 0
    }
  }
}
