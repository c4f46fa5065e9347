/*
 * Holds one form field; its builder URL-encodes both name and value.
 */
package com.zalsavel.android.net

class Field(val name: String, val value: Any) {

    @RequestDsl
    class Builder {

        var name = ""
        var value: Any = ""

        fun build() = Field(name.urlEncode(), value.toString().urlEncode())
    }
}
