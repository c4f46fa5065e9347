/*
 * Supplies a lazily created Log tagged for reader settings, enabled on creation.
 */
package com.zalsavel.payments.android.models.readers

import com.zalsavel.android.commons.util.Log

val Log.Companion.readersSettingsViewModel: Log by lazy {
    Log.get("ReadersSettingsViewModel").apply {
        enabled = true
    }
}
