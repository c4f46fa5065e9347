/*
 * Declares lazily created extension properties that give one shared analytics logger and one
 * shared analytics events loop.
 */
@file:JvmName("AnalyticsKt")

package com.zalsavel.payments.android.analytics

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log

val Log.Companion.analytics: Log by lazy { Log.get("Analytics") }

val EventsLoop.Companion.analyticsLoop: EventsLoop by lazy { EventsLoop.create("analytics") }
