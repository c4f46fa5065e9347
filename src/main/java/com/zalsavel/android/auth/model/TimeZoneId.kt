/*
 * Lists the fixed time zones an account may hold. Each constant's name is its tz name upper-cased,
 * with the slash turned into an underscore, and stringId carries the exact tz name.
 */
package com.zalsavel.android.auth.model

/**
 * The account time zones; [stringId] is the tz database name.
 */
enum class TimeZoneId(val stringId: String) {
    EUROPE_STOCKHOLM("Europe/Stockholm"),
    EUROPE_OSLO("Europe/Oslo"),
    EUROPE_COPENHAGEN("Europe/Copenhagen"),
    EUROPE_HELSINKI("Europe/Helsinki"),
    EUROPE_BERLIN("Europe/Berlin"),
    EUROPE_VIENNA("Europe/Vienna"),
    EUROPE_AMSTERDAM("Europe/Amsterdam"),
    EUROPE_BRUSSELS("Europe/Brussels"),
    EUROPE_PARIS("Europe/Paris"),
    EUROPE_MADRID("Europe/Madrid"),
    EUROPE_ROME("Europe/Rome"),
    EUROPE_DUBLIN("Europe/Dublin"),
    EUROPE_LONDON("Europe/London"),
    EUROPE_ZURICH("Europe/Zurich"),
    EUROPE_WARSAW("Europe/Warsaw"),
    EUROPE_LISBON("Europe/Lisbon"),
    AMERICA_SAO_PAULO("America/Sao_Paulo"),
    AMERICA_MEXICO_CITY("America/Mexico_City"),
    AMERICA_NEW_YORK("America/New_York"),
    AMERICA_CHICAGO("America/Chicago"),
    AMERICA_DENVER("America/Denver"),
    AMERICA_LOS_ANGELES("America/Los_Angeles"),
    AUSTRALIA_SYDNEY("Australia/Sydney"),
    /**
     * Constants are not grouped strictly by region (AMERICA_TORONTO follows AUSTRALIA_SYDNEY), so
     * ordinal order cannot be read as a regional grouping.
     */
    AMERICA_TORONTO("America/Toronto"),
    UTC("UTC")
}
