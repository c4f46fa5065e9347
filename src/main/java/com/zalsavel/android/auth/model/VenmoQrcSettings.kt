/*
 * Declares the enabled and checkout flags carried by a parcelable settings object.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable

interface VenmoQrcSettings : Parcelable {
    val isEnabled: Boolean
    val isCheckoutEnabled: Boolean
}
