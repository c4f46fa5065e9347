/*
 * Five reasons a coupon can be rejected, with OTHER as the catch-all.
 */
package com.velneria.timapi.constants;

public enum CouponRejectionReason {
    ALREADY_REDEEMED,
    ARTICLE_DELISTED,
    CAMPAIGN_EXPIRED,
    CAMPAIGN_CANCELLED,
    OTHER
}
