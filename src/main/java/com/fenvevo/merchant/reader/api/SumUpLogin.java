/*
 * Immutable holder of the affiliate key, built through a builder whose only input is the key given
 * to builder().
 */
package com.fenvevo.merchant.reader.api;

/**
 * What the host app hands to SumUpAPI.openLoginActivity: the affiliate key of the integrating app.
 */
public final class SumUpLogin {

    private final String mAffiliateKey;

    private SumUpLogin(Builder builder) {
        mAffiliateKey = builder.mAffiliateKey;
    }

    public static Builder builder(String affiliateKey) {
        return new Builder(affiliateKey);
    }

    public String getAffiliateKey() {
        return mAffiliateKey;
    }

    public static class Builder {

        private final String mAffiliateKey;

        /**
         * The key is stored as given; no check is made, so a null key passes through to the login
         * intent.
         */
        private Builder(String affiliateKey) {
            mAffiliateKey = affiliateKey;
        }

        public SumUpLogin build() {
            return new SumUpLogin(this);
        }
    }
}
