/*
 * Provides a lazily created logger tagged for the Miura transaction initializer.
 */
@file:JvmName("MiuraTransactionInitializerKt")

package com.zalsavel.payments.android.payment.vendors.miura

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.miuraTransactionInitializer by lazy { Log["MiuraTransactionInitializer"] }
