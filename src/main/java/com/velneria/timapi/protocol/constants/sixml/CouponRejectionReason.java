/*
 * Converts coupon rejection reasons between the API enum and protocol strings. The static block
 * enters the five pairs twice, once per direction, and every conversion is a single map lookup.
 * "Other" is an ordinary entry like the rest, so a string that matches none of the five yields
 * null instead of falling back to OTHER.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class CouponRejectionReason {

  private static final Map<com.velneria.timapi.constants.CouponRejectionReason, String> timApi2Protocol = new HashMap<>();
  private static final Map<String, com.velneria.timapi.constants.CouponRejectionReason> protocol2TimApi;

  static {
    timApi2Protocol.put(com.velneria.timapi.constants.CouponRejectionReason.ALREADY_REDEEMED, "AlreadyRedeemed");
    timApi2Protocol.put(com.velneria.timapi.constants.CouponRejectionReason.ARTICLE_DELISTED, "ArticleDelisted");
    timApi2Protocol.put(com.velneria.timapi.constants.CouponRejectionReason.CAMPAIGN_EXPIRED, "CampaignExpired");
    timApi2Protocol.put(com.velneria.timapi.constants.CouponRejectionReason.CAMPAIGN_CANCELLED, "CampaignCancelled");
    timApi2Protocol.put(com.velneria.timapi.constants.CouponRejectionReason.OTHER, "Other");

    // Assigned here rather than at its declaration because the field is final and has no
    // initializer, so this assignment has to come before its puts.
    protocol2TimApi = new HashMap<>();

    protocol2TimApi.put("AlreadyRedeemed", com.velneria.timapi.constants.CouponRejectionReason.ALREADY_REDEEMED);
    protocol2TimApi.put("ArticleDelisted", com.velneria.timapi.constants.CouponRejectionReason.ARTICLE_DELISTED);
    protocol2TimApi.put("CampaignExpired", com.velneria.timapi.constants.CouponRejectionReason.CAMPAIGN_EXPIRED);
    protocol2TimApi.put("CampaignCancelled", com.velneria.timapi.constants.CouponRejectionReason.CAMPAIGN_CANCELLED);
    protocol2TimApi.put("Other", com.velneria.timapi.constants.CouponRejectionReason.OTHER);
  }

  private CouponRejectionReason() {
  }

  public static String convert(final com.velneria.timapi.constants.CouponRejectionReason couponRejectionReason) {
    return timApi2Protocol.get(couponRejectionReason);
  }

  public static com.velneria.timapi.constants.CouponRejectionReason convert(final String sixmlValue) {
    // For example "CampaignExpired" gives CAMPAIGN_EXPIRED, while "campaignExpired" gives null
    // because keys compare with String.equals.
    return protocol2TimApi.get(sixmlValue);
  }

  public static com.velneria.timapi.constants.CouponRejectionReason convertIfValid(final String sixmlValue) {
    if (!protocol2TimApi.containsKey(sixmlValue)) {
      return null;
    }
    return protocol2TimApi.get(sixmlValue);
  }
}
