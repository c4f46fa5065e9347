/*
 * Carries an approved payment's result across process boundaries as a Parcelable. writeToParcel
 * writes the fields, and the private parcel constructor reads them back in the same order. CREATOR
 * rebuilds instances through that constructor. Adding, removing or reordering a field means
 * changing both lists the same way, or every later read shifts.
 */
package com.zalsavel.payments.android.payment

import android.os.Parcel
import android.os.Parcelable

/**
 * The result of an approved payment as the app receives it. Fields are parceled in constructor
 * order; a missing gratuity is written as a 0/1 flag before its value.
 */
internal class ResultPayloadImpl(
    override val amount: Long,
    override val reference: TransactionReference,
    override val cardPaymentEntryMode: String,
    override val maskedPan: String,
    override val panHash: String,
    override val cardType: String,
    override val applicationName: String,
    override val applicationIdentifier: String,
    override val tvr: String,
    override val tsi: String,
    override val cardIssuingBank: String,
    override val installmentAmount: Long,
    override val nrOfInstallments: Int,
    override val gratuityAmount: Long?,
    override val authorizationCode: String,
    override val mxFiid: String,
    override val mxCardType: String,
    override val cardholderVerificationMethod: String
) : Transaction.ResultPayload {

    /**
     * The !! reads throw if a string or the reference comes back null, so every such field must be
     * written non-null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readParcelable<TransactionReference>(TransactionReference::class.java.classLoader)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt(),
        if (parcel.readInt() == 1) parcel.readLong() else null,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(amount)
        // The reference is written as a nested Parcelable and read back with its own class's
        // loader.
        dest.writeParcelable(reference, flags)
        dest.writeString(cardPaymentEntryMode)
        dest.writeString(maskedPan)
        dest.writeString(panHash)
        dest.writeString(cardType)
        dest.writeString(applicationName)
        dest.writeString(applicationIdentifier)
        dest.writeString(tvr)
        dest.writeString(tsi)
        dest.writeString(cardIssuingBank)
        dest.writeLong(installmentAmount)
        dest.writeInt(nrOfInstallments)
        // A gratuity of 250 is written as 1 then 250. A null gratuity writes only 0, which the
        // reading constructor turns back into null without reading a long.
        if (gratuityAmount == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(gratuityAmount)
        }
        dest.writeString(authorizationCode)
        dest.writeString(mxFiid)
        dest.writeString(mxCardType)
        dest.writeString(cardholderVerificationMethod)
    }

    /**
     * 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int = 0

    /**
     * Only the amount, card type and masked PAN are printed; the other card data is left out.
     */
    override fun toString(): String = "ResultPayload[$amount, $cardType $maskedPan]"

    /**
     * Named CREATOR so the companion is exposed as the static CREATOR field that Android looks up
     * when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<ResultPayloadImpl> {
        override fun createFromParcel(parcel: Parcel) = ResultPayloadImpl(parcel)
        override fun newArray(size: Int): Array<ResultPayloadImpl?> = arrayOfNulls(size)
    }
}
