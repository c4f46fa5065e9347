/*
 * Declares a lazily created logger tagged MiuraKeyInjector, reachable as an extension on Log's
 * companion.
 */
package com.zalsavel.payments.android.readers.vendors.miura.keyinject

import com.zalsavel.android.commons.util.Log

private const val MIURA_KEY_INJECT = "miura/inject"

internal val Log.Companion.miuraKeyInjector: Log by lazy { Log.get("MiuraKeyInjector") }
