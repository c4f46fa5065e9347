/*
 * Models the three outcomes of a refund (canceled, failed with a reason, completed with a payload)
 * as a sealed hierarchy that can be passed through Android Parcels. Each subclass writes its one
 * field, if any, as a nested Parcelable, and its CREATOR reads that field back in the same order.
 */
package com.zalsavel.payments.android.ui.refunds

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.payments.android.payment.refunds.RefundFailureReason
import com.zalsavel.payments.android.payment.refunds.RefundPayload

sealed class RefundResult : Parcelable {
    class Canceled() : RefundResult() {
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Canceled carries no fields, so nothing is written and its CREATOR builds a new instance
         * without reading.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
        }

        companion object CREATOR : Parcelable.Creator<Canceled> {
            override fun createFromParcel(source: Parcel?): Canceled {
                return Canceled()
            }

            override fun newArray(size: Int): Array<Canceled?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Failed(
        val reason: RefundFailureReason,
    ): RefundResult() {
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            // The reason is written as a nested Parcelable, so the readParcelable in CREATOR must
            // stay paired with this write.
            dest?.writeParcelable(reason, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Failed> {
            override fun createFromParcel(source: Parcel?): Failed? {
                // Uses RefundFailureReason's class loader; a null source or null read gives null
                // instead of a Failed.
                return source?.readParcelable<RefundFailureReason>(RefundFailureReason::class.java.classLoader)?.let { reason ->
                    return Failed(reason)
                }
            }

            override fun newArray(size: Int): Array<Failed?> {
                return arrayOfNulls(size)
            }
        }
    }

    class Completed(
        val payload: RefundPayload
    ) : RefundResult() {
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeParcelable(payload, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Completed> {
            override fun createFromParcel(source: Parcel?): Completed? {
                // A null source or null payload read gives null instead of a Completed.
                return source?.readParcelable<RefundPayload>(RefundPayload::class.java.classLoader)?.let { payload ->
                    return Completed(payload)
                }
            }

            override fun newArray(size: Int): Array<Completed?> {
                return arrayOfNulls(size)
            }
        }
    }
}
