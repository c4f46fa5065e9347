package com.zalsavel.android.commons.network

/**
 * The backends the SDK talks to: card payments (planet) and the API (sun).
 */
enum class Services { CardPayment, Api }
