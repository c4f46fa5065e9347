/*
 * Describes one refund request, built through Builder, which starts from a card payment, defaults
 * the amount to that payment's amount and checks the reference and amount. Every build call draws
 * a new random UUID, so each built object is a separate refund. The object is carried across
 * process boundaries as a Parcelable; writeToParcel and CREATOR must handle the fields in the same
 * order.
 */
package com.zalsavel.payments.android.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.payments.android.payment.TransactionReference
import java.util.UUID

/**
 * What to refund: [amount] of the card payment [cardPayment], under the app's [reference]. Each
 * refund gets its own [id].
 */
class RefundInfo private constructor(
    val id: UUID,
    val cardPayment: CardPaymentPayload,
    val reference: TransactionReference,
    val amount: Long
) : Parcelable {

    class Builder(private val cardPayment: CardPaymentPayload) {
        private var reference: TransactionReference? = null
        /**
         * With no call to amount(), the refund covers the card payment's full amount.
         */
        private var amount: Long = cardPayment.amount

        fun reference(value: TransactionReference) = apply { reference = value }

        fun amount(value: Long) = apply { amount = value }

        /** Throws IllegalArgumentException without a reference or for an amount that is not positive. */
        fun build(): RefundInfo {
            val reference = reference ?: throw IllegalArgumentException("Reference must be specified")
            require(amount > 0) { "Refund amount must be positive" }
            // Calling build twice on one builder gives two refunds with different ids.
            return RefundInfo(UUID.randomUUID(), cardPayment, reference, amount)
        }
    }

    /**
     * Write order (id, cardPayment, reference, amount) must match the read order in
     * createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeSerializable(id)
        dest.writeParcelable(cardPayment, flags)
        dest.writeParcelable(reference, flags)
        dest.writeLong(amount)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "RefundInfo[$id]"

    companion object CREATOR : Parcelable.Creator<RefundInfo> {
        /**
         * The !! calls throw if a parcelable field reads back as null.
         */
        override fun createFromParcel(source: Parcel): RefundInfo = RefundInfo(
            source.readSerializable() as UUID,
            source.readParcelable<CardPaymentPayload>(CardPaymentPayload::class.java.classLoader)!!,
            source.readParcelable<TransactionReference>(TransactionReference::class.java.classLoader)!!,
            source.readLong()
        )

        override fun newArray(size: Int): Array<RefundInfo?> = arrayOfNulls(size)
    }
}
