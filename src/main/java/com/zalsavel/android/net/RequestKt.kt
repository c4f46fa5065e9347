/*
 * Runs the block on a new Request builder and returns the built request.
 */
@file:JvmName("RequestKt")

package com.zalsavel.android.net

public inline fun request(block: Request.Builder.() -> Unit): Request = Request.Builder().apply(block).build()
