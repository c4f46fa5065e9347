/*
 * Read-only gift card enabled and checkout flags that can be passed through an Android Parcel.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable

interface GiftCardSettings : Parcelable {
    val isEnabled: Boolean
    val isCheckoutEnabled: Boolean
}
