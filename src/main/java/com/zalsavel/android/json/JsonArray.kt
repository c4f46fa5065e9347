/*
 * Ordered container of JSON elements that prints itself as a compact JSON array.
 */
package com.zalsavel.android.json

class JsonArray : JsonElement() {

    private val items = mutableListOf<JsonElement>()
    val itemList: List<JsonElement> = items

    /**
     * Returns the same array so calls can be chained.
     */
    fun add(value: JsonElement): JsonArray {
        items.add(value)

        return this
    }

    override fun toString(): String {
        return items.joinToString(prefix = "[", postfix = "]", separator = ",")
    }
}
