/*
 * Holds an optional tracking id and string metadata for a transaction, with value equality, JSON
 * packing and Parcelable support. prepareMagnesClientId returns a new reference with one more
 * metadata key and leaves this one unchanged.
 */
package com.zalsavel.payments.android.payment

import android.os.Parcel
import android.os.Parcelable
import org.json.JSONObject

internal class TransactionReferenceImpl(
    private val trackingId: String?,
    private val metadata: Map<String, String>
) : TransactionReference() {
    override val id get() = trackingId

    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + metadata.hashCode()
        return result
    }

    /**
     * References are equal when their ids match, their maps have the same size and every key maps
     * to the same value. For example, id null with {a=1} equals id null with {a=1}, but not id
     * null with {a=2}.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other is TransactionReferenceImpl
            && metadata.size == other.metadata.size
            && id == other.id -> metadata.all {
            other.metadata.containsKey(it.key) && it.value == other.metadata[it.key]
        }
        else -> false
    }

    /**
     * The id goes in as apiReference beside each metadata entry; putOpt skips null values, so a
     * null id writes no apiReference key.
     */
    override fun packToObject(obj: JSONObject) {
        obj.putOpt("apiReference", id)
        metadata.forEach { (key, value) ->
            obj.putOpt(key, value)
        }
    }

    override operator fun get(key: String): String? = metadata[key]

    override fun prepareInternal(payload: TransactionApprovedPayload): TransactionReference {
        return this
    }

    override fun prepareMagnesClientId(magnesClientId: String): TransactionReference {
        val mutated = metadata.toMutableMap()
        mutated["magnesPaypalClientMetaDataId"] = magnesClientId
        return TransactionReferenceImpl(
            id,
            metadata = mutated
        )
    }

    /**
     * Reads the fields in the order writeToParcel writes them: first the id string, then the map.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readHashMap(ClassLoader.getSystemClassLoader()) as Map<String, String>
    )

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id)
        dest?.writeMap(metadata)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TransactionReferenceImpl> {
        override fun createFromParcel(source: Parcel?): TransactionReferenceImpl? = source?.let {
            TransactionReferenceImpl(it)
        }

        override fun newArray(size: Int): Array<out TransactionReferenceImpl?> = arrayOfNulls(size)
    }
}
