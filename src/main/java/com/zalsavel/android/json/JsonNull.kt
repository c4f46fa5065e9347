/*
 * JSON null value; each instance prints the literal null.
 */
package com.zalsavel.android.json

class JsonNull : JsonElement() {

    override fun toString() = "null"
}
