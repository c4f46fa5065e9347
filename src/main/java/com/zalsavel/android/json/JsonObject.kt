/*
 * Keyed JSON object node that prints its entries as a compact JSON object, in the order they were
 * first inserted.
 */
package com.zalsavel.android.json

class JsonObject : JsonElement() {

    private val entries = mutableMapOf<String, JsonElement>()

    val keys: Set<String> = entries.keys
    val values: Collection<JsonElement> = entries.values
    val entrySet: Set<Map.Entry<String, JsonElement>> = entries.entries

    /**
     * Replacing an existing key keeps its original position; returns this for chaining.
     */
    fun put(key: String, value: JsonElement): JsonObject {
        entries[key] = value

        return this
    }

    /**
     * For example, {"a":1,"b":[]}.
     */
    override fun toString(): String {
        return entries.entries.joinToString(
            prefix = "{",
            postfix = "}",
            separator = ",",
            transform = { (key, value) -> "\"$key\":$value" })
    }
}
