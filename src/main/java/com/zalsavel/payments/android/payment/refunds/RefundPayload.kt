/*
 * Holds a refund the backend has completed, made by RefundPayloadParser from its answer, and
 * travels as a Parcelable. writeToParcel and CREATOR handle the fields in the same order.
 */
package com.zalsavel.payments.android.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.payments.android.payment.TransactionReference

/**
 * A completed refund: the backend's id of the refund, the card payment it refunds, the amount and
 * the app's reference.
 */
class RefundPayload(
    val refundUUID: String,
    val cardPaymentUUID: String,
    val amount: Long,
    val reference: TransactionReference
) : Parcelable {

    /**
     * Both strings are non-null properties, so the !! reads in createFromParcel get back strings.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(refundUUID)
        dest.writeString(cardPaymentUUID)
        dest.writeLong(amount)
        dest.writeParcelable(reference, flags)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "RefundPayload[$refundUUID]"

    companion object CREATOR : Parcelable.Creator<RefundPayload> {
        /**
         * Reads in the same order as writeToParcel: the two ids, then the amount, then the
         * reference.
         */
        override fun createFromParcel(source: Parcel) = RefundPayload(
            source.readString()!!,
            source.readString()!!,
            source.readLong(),
            source.readParcelable<TransactionReference>(TransactionReference::class.java.classLoader)!!
        )

        override fun newArray(size: Int): Array<RefundPayload?> = arrayOfNulls(size)
    }
}
