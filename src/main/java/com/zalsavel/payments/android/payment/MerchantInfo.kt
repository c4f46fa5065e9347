/*
 * Holds the merchant's public name as a single read-only value.
 */
package com.zalsavel.payments.android.payment

class MerchantInfo(val publicName: String) {

}
