/*
 * Declares the entry points for turning JSON text into objects. The companion is itself a
 * deserializer, delegating to one JsonDeserializerImpl, while default() builds a new one from
 * defaultInstance on each call.
 */
package com.zalsavel.android.json

import java.lang.reflect.Type
import kotlin.reflect.KClass

/**
 * Builds objects from JSON text. Classes are built through their constructor whose parameters
 * carry @ParameterName, the JSON keys; lists, sets, arrays, maps, enums (by name), numbers,
 * booleans, strings and KClass (by class name) are built from their JSON form.
 */
interface JsonDeserializer {

    fun <T> fromJson(json: String, typeWrapper: TypeWrapper<T>): T

    fun <T : Any> fromJson(json: String, type: KClass<T>): T

    /**
     * Same as fromJson with a class.
     */
    fun <T : Any> deserialize(json: String, type: KClass<T>): T = fromJson(json, type)

    /**
     * A generic type, such as Map<String, List<Long>>: the raw class and its type arguments.
     */
    class TypeWrapper<T>(val rawType: Class<*>, val genericTypeArguments: Array<Type>)

    fun interface Factory {
        fun create(): JsonDeserializer
    }

    /**
     * Every call on the companion goes to the single JsonDeserializerImpl created here.
     */
    companion object Default : JsonDeserializer by JsonDeserializerImpl() {

        val defaultInstance = Factory { JsonDeserializerImpl() }

        fun default(): JsonDeserializer = defaultInstance.create()
    }
}
