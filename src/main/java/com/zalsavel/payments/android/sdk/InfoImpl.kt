/*
 * Holds an immutable snapshot of a user's profile and organization data as a User.Info, with value
 * equality across implementations of that interface.
 */
package com.zalsavel.payments.android.sdk

import com.zalsavel.android.auth.model.CountryId
import com.zalsavel.android.auth.model.CurrencyId
import com.zalsavel.android.auth.model.TimeZoneId
import java.util.Objects

internal class InfoImpl(
    override val userId: String,
    override val publicName: String?,
    override val imageUrl: User.ProfileImageUrl?,
    override val organizationId: String,
    override val timeZone: TimeZoneId,
    override val country: CountryId?,
    override val currency: CurrencyId
) : User.Info {

    /**
     * Any User.Info with matching fields is equal, not just an InfoImpl. imageUrl is left out of
     * both equals and hashCode, so two infos that differ only in image URL compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is User.Info) return false
        return userId == other.userId
                && publicName == other.publicName
                && organizationId == other.organizationId
                && timeZone == other.timeZone
                && country == other.country
                && currency == other.currency
    }

    override fun hashCode(): Int {
        return Objects.hash(userId, publicName, organizationId, timeZone, country, currency)
    }
}
