/*
 * Percent-encodes the string for form data using UTF-8.
 */
package com.zalsavel.android.net

import java.net.URLEncoder
import kotlin.text.Charsets

fun String.urlEncode(): String = URLEncoder.encode(this, Charsets.UTF_8.name())
