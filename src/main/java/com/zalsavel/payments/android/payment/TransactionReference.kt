/*
 * Holds the app's own reference for a payment and converts it to and from JSON. Apps build one
 * through Builder, which checks the id and metadata and then hands an immutable copy to
 * TransactionReferenceImpl. A reference coming back from the backend is read by unpackFromObject.
 * It takes apiReference as the id and keeps every other non-null key as a metadata string.
 */
package com.zalsavel.payments.android.payment

import android.os.Parcelable
import org.json.JSONObject

/**
 * The app's own reference of a payment: an optional id (the api reference) and string values
 * under keys of the app's choosing. Both travel with every request of the payment and come back in
 * its result. Build one with [Builder].
 */
abstract class TransactionReference : Parcelable {

    abstract val id: String?

    abstract operator fun get(key: String): String?

    internal abstract fun packToObject(obj: JSONObject)

    internal abstract fun prepareInternal(payload: TransactionApprovedPayload): TransactionReference

    internal abstract fun prepareMagnesClientId(magnesClientId: String): TransactionReference

    class Builder(private val id: String?) {

        private val metadata = mutableMapOf<String, String>()

        /**
         * A second put with the same key overwrites the first value.
         */
        fun put(key: String, value: String): Builder = apply { metadata[key] = value }

        /** Throws IllegalArgumentException for a reserved key or a reference that is too long. */
        fun build(): TransactionReference {
            checkReference(id, metadata)
            // toMap() makes a new map, so put() calls made after build() do not change a reference
            // that was already built.
            return TransactionReferenceImpl(id, metadata.toMap())
        }
    }

    internal companion object {
        /** The reference as a backend returns it under REFERENCES. */
        fun unpackFromObject(obj: JSONObject): TransactionReference {
            val metadata = mutableMapOf<String, String>()
            // apiReference becomes the id, never metadata, and JSON-null values are dropped. A
            // non-string value is stored as its toString() text: a number 42 becomes "42".
            obj.keys().forEach { key ->
                if (key != "apiReference" && !obj.isNull(key)) metadata[key] = obj.get(key).toString()
            }
            // A missing or JSON-null apiReference gives a null id.
            return TransactionReferenceImpl(if (obj.isNull("apiReference")) null else obj.getString("apiReference"), metadata)
        }
    }
}
