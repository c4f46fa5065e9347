/*
 * Read-only invoice enabled and checkout flags that can be passed through an Android Parcel.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable

interface InvoiceSettings : Parcelable {
    val isEnabled: Boolean
    val isCheckoutEnabled: Boolean
}
