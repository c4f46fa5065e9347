/*
 * Models the ways a payment can fail as a closed set of cases that can be passed through an
 * Android Parcel. Five cases hold no data: they write nothing, and their creators build a new
 * instance without reading anything. Only TechnicalError holds state, a description string that it
 * writes out and reads back.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Parcel
import android.os.Parcelable

/**
 * Sealed, so a `when` over these cases can be exhaustive. The subclasses are plain classes without
 * equals, so two instances compare by reference, not by type.
 */
sealed class FailureReason : Parcelable {
    class NotAuthorized : FailureReason() {
        /**
         * The companion is named CREATOR so that Android's unparcelling finds the required static
         * CREATOR field.
         */
        companion object CREATOR : Parcelable.Creator<NotAuthorized> {
            /**
             * There is nothing to read because writeToParcel writes nothing, so each call returns
             * a fresh instance.
             */
            override fun createFromParcel(parcel: Parcel): NotAuthorized = NotAuthorized()
            override fun newArray(size: Int): Array<NotAuthorized?> = arrayOfNulls(size)
        }
        override fun describeContents(): Int = 0
        /**
         * This is left empty on purpose because the case has no fields, which matches the creator
         * reading nothing.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
        }
    }
    class IllegalArguments: FailureReason() {
        companion object CREATOR : Parcelable.Creator<IllegalArguments> {
            override fun createFromParcel(parcel: Parcel): IllegalArguments = IllegalArguments()
            override fun newArray(size: Int): Array<IllegalArguments?> = arrayOfNulls(size)
        }
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel?, flags: Int) {
        }
    }
    class AboveMaximum: FailureReason() {
        companion object CREATOR : Parcelable.Creator<AboveMaximum> {
            override fun createFromParcel(parcel: Parcel): AboveMaximum = AboveMaximum()
            override fun newArray(size: Int): Array<AboveMaximum?> = arrayOfNulls(size)
        }
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel?, flags: Int) {
        }
    }
    class BellowMinimum: FailureReason() {
        companion object CREATOR : Parcelable.Creator<BellowMinimum> {
            override fun createFromParcel(parcel: Parcel): BellowMinimum = BellowMinimum()
            override fun newArray(size: Int): Array<BellowMinimum?> = arrayOfNulls(size)
        }
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel?, flags: Int) {
        }
    }
    class NetworkError: FailureReason() {
        companion object CREATOR : Parcelable.Creator<NetworkError> {
            override fun createFromParcel(parcel: Parcel): NetworkError = NetworkError()
            override fun newArray(size: Int): Array<NetworkError?> = arrayOfNulls(size)
        }
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel?, flags: Int) {
        }
    }
    /**
     * The description is private, so toString is the only place it can be seen.
     */
    class TechnicalError(private val description: String) : FailureReason() {
        companion object CREATOR : Parcelable.Creator<TechnicalError> {
            // Yields null when there is no parcel or no stored description
            override fun createFromParcel(parcel: Parcel?): TechnicalError? = parcel?.readString()?.let(::TechnicalError)
            override fun newArray(size: Int): Array<TechnicalError?> = arrayOfNulls(size)
        }
        override fun toString(): String = "TechnicalError[$description]"
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            // The creator reads this single string back with readString, so any field added later
            // must be written and read in the same order.
            dest?.writeString(description)
        }
    }
}
