/*
 * Runs one parse per call with new DeserializingCallbacks and returns what they built, typed
 * either by a TypeWrapper or by a class.
 */
package com.zalsavel.android.json

import kotlin.reflect.KClass

internal class JsonDeserializerImpl : JsonDeserializer {

    /**
     * Reused for every call on this instance; only the callbacks are new each time.
     */
    private val parser = JsonParser()

    /**
     * Generic arguments are passed so nested container element types can be built.
     */
    override fun <T> fromJson(json: String, typeWrapper: JsonDeserializer.TypeWrapper<T>): T {
        // Raw type first, then its arguments, which is the order DeserializingCallbacks expects.
        val callbacks = DeserializingCallbacks(
            typeWrapper.rawType,
            *typeWrapper.genericTypeArguments)
        parser.parse(json, callbacks)

        // The cast is unchecked because of erasure; a wrong type surfaces later, at the caller's
        // use site.
        @Suppress("UNCHECKED_CAST")
        return callbacks.deserializedObject as T
    }

    override fun <T : Any> fromJson(json: String, type: KClass<T>): T {
        val callbacks = DeserializingCallbacks(
            type.java)
        parser.parse(json, callbacks)

        // Class.cast throws ClassCastException if the parsed result is not a T.
        return type.java.cast(callbacks.deserializedObject)
    }
}
