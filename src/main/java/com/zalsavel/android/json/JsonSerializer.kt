/*
 * Turns any value into a tree of JsonElement nodes and prints it. Scalars, enums, classes and
 * containers are handled directly. Anything else is written as an object whose members come either
 * from its @ParameterName constructor or from its fields, and each member value goes back through
 * the same dispatch.
 */
package com.zalsavel.android.json

import com.zalsavel.android.annotations.FieldName
import java.lang.reflect.Modifier
import java.math.BigDecimal
import kotlin.reflect.KClass

/**
 * Writes objects as JSON text, in the form [JsonDeserializer] reads back: a class with a
 * @ParameterName constructor is written as those names with the values of the fields its
 * parameters set; any other class as its fields (named by @FieldName where given).
 */
interface JsonSerializer {

    fun toJson(value: Any): String

    fun serialize(value: Any): String = toJson(value)

    fun interface Factory {
        fun create(): JsonSerializer
    }

    /**
     * The companion serializes through one shared ReflectionJsonSerializer; default() makes a new
     * one on each call.
     */
    companion object Default : JsonSerializer by ReflectionJsonSerializer() {

        val defaultInstance = Factory { ReflectionJsonSerializer() }

        fun default(): JsonSerializer = defaultInstance.create()
    }
}

/** A string, number or boolean already in its JSON form. */
internal class JsonPrimitive(private val text: String) : JsonElement() {
    /**
     * Printed exactly as given, so callers must pass text that is already valid JSON.
     */
    override fun toString() = text
}

internal class ReflectionJsonSerializer : JsonSerializer {

    override fun toJson(value: Any): String = element(value).toString()

    /**
     * Order matters: BigDecimal is caught before Number so it prints without an exponent, e.g.
     * 1E+3 as 1000. Char, enums and classes become quoted strings, and map keys go through
     * toString before escaping.
     */
    private fun element(value: Any?): JsonElement = when (value) {
        null -> JsonNull()
        is String -> string(value)
        is Char -> string(value.toString())
        is BigDecimal -> JsonPrimitive(value.toPlainString())
        is Number, is Boolean -> JsonPrimitive(value.toString())
        is Enum<*> -> string(value.name)
        is KClass<*> -> string(value.java.name)
        is Class<*> -> string(value.name)
        is Map<*, *> -> JsonObject().apply { value.forEach { (k, v) -> put(escape(k.toString()), element(v)) } }
        is Iterable<*> -> JsonArray().apply { value.forEach { add(element(it)) } }
        is Array<*> -> JsonArray().apply { value.forEach { add(element(it)) } }
        is IntArray -> JsonArray().apply { value.forEach { add(element(it)) } }
        is LongArray -> JsonArray().apply { value.forEach { add(element(it)) } }
        is DoubleArray -> JsonArray().apply { value.forEach { add(element(it)) } }
        is BooleanArray -> JsonArray().apply { value.forEach { add(element(it)) } }
        is ShortArray -> JsonArray().apply { value.forEach { add(element(it)) } }
        else -> objectElement(value)
    }

    private fun objectElement(value: Any): JsonElement {
        val type = value.javaClass
        val json = JsonObject()
        val constructor = type.parameterNameConstructor()
        if (constructor != null) {
            constructor.parameters.zip(constructor.parameterNames()).forEach { (parameter, name) ->
                val field = type.findField(parameter.name) ?: return@forEach
                field.isAccessible = true
                json.put(escape(name), element(field.get(value)))
            }
        } else {
            // distinctBy keeps the first field of each name in allFields' order, so a second field
            // with the same name is left out.
            type.allFields
                .filterNot { Modifier.isStatic(it.modifiers) || Modifier.isTransient(it.modifiers) || it.isSynthetic }
                .distinctBy { it.name }
                .forEach { field ->
                    field.isAccessible = true
                    // @FieldName renames the member; fields without it use their own name.
                    val name = field.getAnnotation(FieldName::class.java)?.name ?: field.name
                    json.put(escape(name), element(field.get(value)))
                }
        }
        return json
    }

    /**
     * Wraps the escaped text in double quotes.
     */
    private fun string(value: String) = JsonPrimitive("\"${escape(value)}\"")

    private fun escape(value: String): String = buildString {
        value.forEach { c ->
            when {
                c == '"' -> append("\\\"")
                c == '\\' -> append("\\\\")
                c == '\n' -> append("\\n")
                c == '\r' -> append("\\r")
                c == '\t' -> append("\\t")
                c < ' ' -> append("\\u%04x".format(c.code))
                else -> append(c)
            }
        }
    }
}
