/*
 * Adds a lazily created Log tagged InfoFragment to Log's companion.
 */
package com.zalsavel.payments.android.ui.readers

import com.zalsavel.android.commons.util.Log

internal val Log.Companion.infoFragment: Log by lazy { Log.get("InfoFragment") }
