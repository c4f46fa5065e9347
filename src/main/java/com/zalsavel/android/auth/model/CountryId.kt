/*
 * Twenty-one constants holding no data beyond their names and order.
 */
package com.zalsavel.android.auth.model

/**
 * The account countries, by ISO 3166 code.
 */
enum class CountryId {
    SE, NO, DK, FI, DE, AT, NL, BE, FR, ES, IT, IE, GB, CH, PL, PT, BR, MX, US, AU, CA
}
