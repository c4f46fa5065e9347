/*
 * Builds a hard-coded table from service key to ServiceUrls, picking a test-domain or a
 * production-domain table by a debug flag. createUrlFallback is the entry point and hands off to
 * one of two private builders. Each builder returns a fresh map with the same 33 string keys and
 * one parsed URL per key. Nothing is cached or shared between calls: every call parses each
 * literal again through HttpUrl.parse and wraps it in a one-element list passed to
 * ServiceUrls.create.
 */
package com.zalsavel.android.auth.model

import com.zalsavel.android.net.HttpUrl

/**
 * Returns the whole table for one environment, and callers look a service up by its string key. A
 * key found in neither table yields null from a plain map get rather than an error. Example:
 * createUrlFallback(true)["CARD_REFUND"] holds the card-refund test host, while
 * createUrlFallback(false)["CARD_REFUND"] holds the card-refund production host. Because the keys
 * are plain strings, a key misspelled here or by a caller still compiles and simply finds nothing.
 */
internal fun createUrlFallback(isDebug: Boolean): Map<String, ServiceUrls> =
    if (isDebug) {
        // When isDebug is true the table points at posvendor-test.example hosts. Keep its key set
        // in step with prodFallbackUrls so that a lookup that works in one environment also works
        // in the other.
        testFallbackUrls()
    } else {
        // When isDebug is false the production table is used. Only these two tables exist, so a
        // new environment would need its own builder and a branch here.
        prodFallbackUrls()
    }

/**
 * Suppresses the static-analysis long-method rule, which the single 33-entry mapOf call would
 * otherwise trip. The function has no logic beyond that literal.
 */
@Suppress("LongMethod")
private fun testFallbackUrls(): Map<String, ServiceUrls> {
    // mapOf keeps insertion order, and on a duplicate key it keeps the last pair. Adding an entry
    // under an existing key therefore silently replaces the earlier one rather than failing. Each
    // value is a one-element list, although ServiceUrls.create takes a list, and OAUTH2_SERVICE
    // and AUTHORIZATION_SERVICE share one oauth host. The literals differ in trailing slash and
    // path suffix, for example /mobile for CARD_PAYMENT and /kyc-gap-service for KYC_GAP_SERVICE,
    // so copy each form as written when editing.
    return mapOf(
        "KLARNA_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://klarna.posvendor-test.example"))
        ),
        "CARD_REFUND" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://card-refund.posvendor-test.example"))
        ),
        "INVENTORY_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://inventory.posvendor-test.example"))
        ),
        "CARD_PAYMENT" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://payment-a.posvendor-test.example/mobile"))
        ),
        "KYC_GAP_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://risk.posvendor-test.example/kyc-gap-service")),
        ),
        "PAYBYLINK_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://paybylink.posvendor-test.example/"))
        ),
        "LOGIN_WEB" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://login.posvendor-test.example"))
        ),
        "REGISTRATION_WEB_V2" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://business-details.posvendor-test.example/"))
        ),
        "OAUTH2_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://oauth.posvendor-test.example"))
        ),
        "DOCUMENT_UPLOAD_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://document-upload.posvendor-test.example/"))
        ),
        "CHECKOUT_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://checkout.posvendor-test.example/"))
        ),
        "TRACKING" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://tracking.posvendor-test.example"))
        ),
        "INVOICE_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://invoice.posvendor-test.example/"))
        ),
        "IMAGE_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://image.posvendor-test.example"))
        ),
        "GIFTCARD_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://giftcard.posvendor-test.example/"))
        ),
        "CASH_REGISTER_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://cash-register.posvendor-test.example"))
        ),
        "MERCHANT_REPORTS" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://reports.posvendor-test.example/"))
        ),
        "LAYOUT_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://layouts.posvendor-test.example"))
        ),
        "SAMSUNG_ATTESTATION" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://attestation.posvendor-test.example/"))
        ),
        "REGISTRATION_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://registration.posvendor-test.example/"))
        ),
        "PORTAL" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://my.posvendor-test.example"))
        ),
        "SUBSCRIPTION_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://subscription.posvendor-test.example/"))
        ),
        "TRANSLATIONS" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://secure.posvendor.example/api"))
        ),
        "LOCATION_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://location.posvendor-test.example"))
        ),
        "LOGGING_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://mobile.posvendor-test.example/mobile/resources"))
        ),
        "AUTHORIZATION_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://oauth.posvendor-test.example"))
        ),
        "PRODUCT_LIBRARY_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://products.posvendor-test.example"))
        ),
        "WEBSHOP_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://shop.posvendor-test.example/"))
        ),
        "PRODUCT_SEARCH_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://product-search.posvendor-test.example"))
        ),
        "REGISTRATION_WEB" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://register.posvendor-test.example/"))
        ),
        "API" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://secure.posvendor-test.example/api"))
        ),
        "PURCHASE_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://purchase.posvendor-test.example/"))
        ),
        "QRC_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://qrc.posvendor-test.example"))
        ),
    )
}

/**
 * Suppresses the same long-method rule as the test builder. Its entries mirror the test list key
 * for key and in the same order.
 */
@Suppress("LongMethod")
private fun prodFallbackUrls(): Map<String, ServiceUrls> {
    // Production hosts sit under posvendor.example, except CARD_PAYMENT, which uses a different
    // host name under posvendor-pay.example. A blanket domain swap of the test table would
    // therefore not reproduce this one. API and TRANSLATIONS share the address
    // secure.posvendor.example/api, and OAUTH2_SERVICE and AUTHORIZATION_SERVICE share one oauth
    // host. Editing one entry of a pair leaves its partner unchanged.
    return mapOf(
        "KLARNA_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://klarna.posvendor.example"))
        ),
        "CARD_REFUND" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://card-refund.posvendor.example"))
        ),
        "INVENTORY_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://inventory.posvendor.example"))
        ),
        "CARD_PAYMENT" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://mars.posvendor-pay.example/mobile"))
        ),
        "KYC_GAP_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://risk.posvendor.example/kyc-gap-service")),
        ),
        "PAYBYLINK_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://paybylink.posvendor.example/"))
        ),
        "LOGIN_WEB" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://login.posvendor.example"))
        ),
        "REGISTRATION_WEB_V2" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://business-details.posvendor.example/"))
        ),
        "OAUTH2_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://oauth.posvendor.example"))
        ),
        "DOCUMENT_UPLOAD_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://document-upload.posvendor.example/"))
        ),
        "CHECKOUT_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://checkout.posvendor.example/"))
        ),
        "TRACKING" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://tracking.posvendor.example"))
        ),
        "INVOICE_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://invoice.posvendor.example/"))
        ),
        "IMAGE_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://image.posvendor.example"))
        ),
        "GIFTCARD_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://giftcard.posvendor.example/"))
        ),
        "CASH_REGISTER_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://cash-register.posvendor.example"))
        ),
        "MERCHANT_REPORTS" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://reports.posvendor.example/"))
        ),
        "LAYOUT_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://layouts.posvendor.example"))
        ),
        "SAMSUNG_ATTESTATION" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://attestation.posvendor.example/"))
        ),
        "REGISTRATION_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://registration.posvendor.example/"))
        ),
        "PORTAL" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://my.posvendor.example"))
        ),
        "SUBSCRIPTION_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://subscription.posvendor.example/"))
        ),
        "TRANSLATIONS" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://secure.posvendor.example/api"))
        ),
        "LOCATION_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://location.posvendor.example"))
        ),
        "LOGGING_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://mobile.posvendor.example/mobile/resources"))
        ),
        "AUTHORIZATION_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://oauth.posvendor.example"))
        ),
        "PRODUCT_LIBRARY_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://products.posvendor.example"))
        ),
        "WEBSHOP_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://shop.posvendor.example/"))
        ),
        "PRODUCT_SEARCH_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://product-search.posvendor.example"))
        ),
        "REGISTRATION_WEB" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://register.posvendor.example/"))
        ),
        "API" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://secure.posvendor.example/api"))
        ),
        "PURCHASE_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://purchase.posvendor.example/"))
        ),
        "QRC_SERVICE" to ServiceUrls.create(
            listOf(HttpUrl.parse("https://qrc.posvendor.example"))
        ),
    )
}
