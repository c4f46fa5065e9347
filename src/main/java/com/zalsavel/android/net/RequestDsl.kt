/*
 * DSL marker that stops nested builder blocks from implicitly reaching outer receivers.
 */
package com.zalsavel.android.net

@DslMarker
public annotation class RequestDsl
