/*
 * Read-only Klarna in-store enabled, checkout and activation flags that can be passed through an
 * Android Parcel.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable

interface KlarnaInStoreSettings : Parcelable {
    val isEnabled: Boolean
    val isCheckoutEnabled: Boolean
    val isActivated: Boolean
}
