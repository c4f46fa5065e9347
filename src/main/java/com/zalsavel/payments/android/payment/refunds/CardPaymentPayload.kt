/*
 * An immutable card payment record that can cross process boundaries as a Parcelable.
 * writeToParcel and createFromParcel must keep the same field order. The currency travels as its
 * code and a missing date as -1.
 */
package com.zalsavel.payments.android.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import java.util.Currency
import java.util.Date

/**
 * A card payment as the refunds backend returns it: its id, amount and currency, when it was
 * paid and the card it was paid with, where known.
 */
class CardPaymentPayload(
    val cardPaymentUUID: String,
    val amount: Long,
    val currency: Currency,
    val date: Date?,
    val cardLastDigits: String?,
    val cardType: String?
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cardPaymentUUID)
        dest.writeLong(amount)
        dest.writeString(currency.currencyCode)
        // -1 stands for "no date", and createFromParcel maps it back to null.
        dest.writeLong(date?.time ?: -1L)
        dest.writeString(cardLastDigits)
        dest.writeString(cardType)
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    override fun describeContents(): Int = 0

    /**
     * Prints only the id, for example CardPaymentPayload[abc]. Amount and card fields do not
     * appear.
     */
    override fun toString(): String = "CardPaymentPayload[$cardPaymentUUID]"

    companion object CREATOR : Parcelable.Creator<CardPaymentPayload> {
        /**
         * Reads the fields in the exact order they were written. A null id fails at the !!
         * assertion.
         */
        override fun createFromParcel(source: Parcel) = CardPaymentPayload(
            source.readString()!!,
            source.readLong(),
            Currency.getInstance(source.readString()),
            source.readLong().takeIf { it != -1L }?.let { Date(it) },
            source.readString(),
            source.readString()
        )

        /**
         * Required by Parcelable.Creator for building typed arrays.
         */
        override fun newArray(size: Int): Array<CardPaymentPayload?> = arrayOfNulls(size)
    }
}
