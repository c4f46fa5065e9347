/*
 * Derives large, medium and small image URLs from one template by replacing every "[size]" with l,
 * m or s; for example, "img/[size].png" gives the large URL "img/l.png".
 */
package com.zalsavel.payments.android.sdk

internal class ProfileImageUrlImpl(private val template: String) : User.ProfileImageUrl {

    override val large: String = template.replace("[size]", "l")

    override val medium: String = template.replace("[size]", "m")

    override val small: String = template.replace("[size]", "s")

    /**
     * Compares the three derived URLs, so any User.ProfileImageUrl implementation can be equal to
     * this one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is User.ProfileImageUrl) return false
        return large == other.large
                && medium == other.medium
                && small == other.small
    }

    override fun hashCode(): Int {
        return template.hashCode()
    }
}
