/*
 * Parcelable data class holding the permissions, with value-based equality.
 */
package com.zalsavel.android.auth.model

import kotlinx.android.parcel.Parcelize

@Parcelize
data class AccessImpl(override val permissions: Set<String>) : Access
