/*
 * Twelve constants holding no data beyond their names and order.
 */
package com.zalsavel.android.auth.model

/**
 * The account currencies, by ISO 4217 code.
 */
enum class CurrencyId {
    SEK, NOK, DKK, EUR, GBP, USD, CHF, PLN, BRL, MXN, AUD, CAD
}
