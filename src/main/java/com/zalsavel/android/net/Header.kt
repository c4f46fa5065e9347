/*
 * Holds an HTTP header name and value, with constants for the Accept and Content-Type names.
 */
package com.zalsavel.android.net

class Header(val name: String, val value: String) {

    @RequestDsl
    class Builder {

        var name = ""
        var value = ""

        fun build() = Header(name = name, value = value)
    }

    companion object {

        const val NAME_ACCEPT = "Accept"
        const val NAME_CONTENT_TYPE = "Content-Type"
    }
}
