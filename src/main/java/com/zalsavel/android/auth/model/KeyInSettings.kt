/*
 * Read-only key-in enabled, checkout and activation flags that can be passed through an Android
 * Parcel.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable

interface KeyInSettings : Parcelable {
    val isEnabled: Boolean
    val isCheckoutEnabled: Boolean
    val isActivated: Boolean
}
