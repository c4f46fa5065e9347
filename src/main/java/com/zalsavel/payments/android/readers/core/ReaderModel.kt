/*
 * Reader models with integer codes for Parcel and plain int transport, plus string identifiers
 * derived from the model and its capabilities. identifier and hasIdentifier are inverse checks,
 * with hasIdentifier accepting both strings identifier can return for DatecsV1.
 */
package com.zalsavel.payments.android.readers.core

import android.os.Parcel
import android.os.Parcelable

enum class ReaderModel(private val model: Int) : Parcelable {
    DatecsV1(1),
    DatecsV2(2),
    Miura(3),
    MiuraContactless(4),
    DatecsTouchV1(5);

    companion object CREATOR : Parcelable.Creator<ReaderModel> {
        override fun createFromParcel(parcel: Parcel): ReaderModel {
            return deserialize(parcel.readInt())
        }

        override fun newArray(size: Int): Array<ReaderModel?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun deserialize(model: Int) : ReaderModel {
            values().forEach {
                if (it.model == model) {
                    return it
                }
            }

            throw RuntimeException("Unknown ordinal $model")
        }
    }

    fun identifier(capabilities: ReaderCapabilities) : String {
        return when (this) {
            DatecsV2 -> "com.zalsavel.reader.datecs.2"
            // Only DatecsV1 depends on capabilities: without contactless it gets the no_ctls
            // identifier.
            DatecsV1 ->
                if (capabilities.hasContactless)
                    "com.zalsavel.reader.datecs.1"
                else
                    "com.zalsavel.reader.datecs.1.no_ctls"
            Miura -> "com.zalsavel.reader.miura.a.a"
            MiuraContactless -> "com.zalsavel.reader.miura.a.b"
            DatecsTouchV1 -> "com.zalsavel.reader.datecs.touch.1"
        }
    }

    /**
     * Compares against the same fixed strings identifier returns, so the identifier of a model
     * checked against that model yields true.
     */
    infix fun hasIdentifier(identifier: String) : Boolean {
        return when (this) {
            DatecsV2 -> identifier == "com.zalsavel.reader.datecs.2"
            DatecsV1 -> identifier == "com.zalsavel.reader.datecs.1"
                    || identifier == "com.zalsavel.reader.datecs.1.no_ctls"
            Miura -> identifier == "com.zalsavel.reader.miura.a.a"
            MiuraContactless -> identifier == "com.zalsavel.reader.miura.a.b"
            DatecsTouchV1 -> identifier == "com.zalsavel.reader.datecs.touch.1"
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    fun serialize() = model

    /**
     * A null destination writes nothing.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeInt(model)
    }

    /**
     * Returns the same text as the constant name for every model.
     */
    override fun toString() : String {
        return when (this) {
            DatecsV1 -> "DatecsV1"
            DatecsV2 -> "DatecsV2"
            Miura -> "Miura"
            MiuraContactless -> "MiuraContactless"
            DatecsTouchV1 -> "DatecsTouchV1"
        }
    }
}
