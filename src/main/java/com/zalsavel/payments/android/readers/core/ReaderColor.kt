/*
 * Reader colour carried as a fixed integer code through a Parcel or a plain int, with deserialize
 * mapping the code back to a constant.
 */
package com.zalsavel.payments.android.readers.core

import android.os.Parcel
import android.os.Parcelable

enum class ReaderColor(private val color: Int) : Parcelable {
    Unknown(0),
    White(1),
    Black(2),
    Ocean(3);

    companion object CREATOR : Parcelable.Creator<ReaderColor> {
        override fun createFromParcel(parcel: Parcel): ReaderColor {
            return deserialize(parcel.readInt())
        }

        override fun newArray(size: Int): Array<ReaderColor?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun deserialize(color: Int) : ReaderColor {
            // Matches on the explicit code, not the ordinal; a code with no constant, such as 4,
            // throws RuntimeException.
            ReaderColor.values().forEach {
                if (it.color == color) {
                    return it
                }
            }

            throw RuntimeException("Unknown ordinal $color")
        }
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeInt(color)
    }

    fun serialize() = color

    override fun describeContents(): Int {
        return 0
    }
}
