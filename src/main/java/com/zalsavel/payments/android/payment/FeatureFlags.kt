/*
 * Gates behaviour on named flags in a user config, checking beta features and regular features as
 * separate lists.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.auth.model.UserConfig

const val FEATURE_NCB_FOR_DEBIT_CREDIT = "Android-debit-credit"

fun UserConfig.hasBetaFeature(
    feature: String,
): Boolean {
    return userInfo.betaFeatures.contains(feature)
}

fun UserConfig.hasFeature(
    feature: String,
): Boolean {
    return userInfo.features.contains(feature)
}
