/*
 * Declares the permission set as strings, Parcelable for passing between components.
 */
package com.zalsavel.android.auth.model

import android.os.Parcelable

/**
 * What the user may do in the account.
 */
interface Access : Parcelable {
    val permissions: Set<String>
}
