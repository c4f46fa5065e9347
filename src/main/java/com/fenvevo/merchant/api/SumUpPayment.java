package com.fenvevo.merchant.api;

import androidx.annotation.NonNull;

import com.fenvevo.android.logging.Log;
import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;

public final class SumUpPayment {
    /**
     * Affiliate key of the current user.
     */
    private final String            mAffiliateKey;
    /**
     * The monetary amount to be paid. If the total does not include tip, this amount must be larger than 0. If the total includes tip the tip amount must be smaller than the total.
     */
    private final BigDecimal        mTotal;
    /**
     * Tip amount for the total.
     */
    private final BigDecimal        mTip;
    /**
     the ISO 4217 currency code, e.g. GBP, EUR.
     */
    private final Currency          mCurrency;
    /**
     * Foreign transaction id as assigned by client
     */
    private final String            mForeignTransactionId;
    /**
     * High-level description of the payment that is shown in the payment details screen on the sumup App
     */
    private final String            mTitle;
    /**
     * Optional. Phone number to which to send the SMS (international phone number format)
     */
    private final String            mReceiptPhoneNumber;
    /**
     * Optional. Email address to which to send the receipt.
     */
    private final String            mReceiptEmailAddress;
    /**
     * Optional. key-value pairs provided by the caller, associated with the payment.
     */
    private final HashMap<String, String> mAdditionalInfo;
    /**
     * Optional. flag that requests skip the success screen of the Merchant app.
     */
    private final Boolean           mIsSkipSuccess;


    private SumUpPayment(Builder builder) {
        // The affiliate key is read from the current user state when build() runs. No builder sets
        // it, so that state must be ready before any payment is built.
        mAffiliateKey = CoreState.Instance().get(UserModel.class).getAffiliateKey();

        mCurrency = builder.mCurrency;
        mTotal = builder.mTotal;
        mTip = builder.mTip;
        mForeignTransactionId = builder.mForeignTransactionId;
        mTitle = builder.mTitle;

        mReceiptPhoneNumber = builder.mReceiptPhoneNumber;
        mReceiptEmailAddress = builder.mReceiptEmailAddress;
        // The built payment holds the builder's map itself. Pairs added to the same builder after
        // build() also show up in this payment.
        mAdditionalInfo = builder.mAdditionalInfo;
        mIsSkipSuccess = builder.mSkipSuccessScreen;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(BigDecimal total, Currency currency) {
        return new Builder(total, currency);
    }

    public final String getAffiliateKey() {
        return mAffiliateKey;
    }

    public final String getForeignTransactionId() {
        return mForeignTransactionId;
    }

    public final Currency getCurrency() {
        return mCurrency;
    }

    public final BigDecimal getTotal() {
        return mTotal;
    }

    public final BigDecimal getTip() {
        return mTip;
    }


    public final String getTitle() {
        return mTitle;
    }

    public final String getReceiptPhoneNumber() {
        return mReceiptPhoneNumber;
    }

    public final String getReceiptEmailAddress() {
        return mReceiptEmailAddress;
    }

    public final HashMap<String, String> getAdditionalInfo() {
        return mAdditionalInfo;
    }

    public final Boolean isSkipSuccess() {
        return mIsSkipSuccess;
    }


    /**
     * Each ISO code is the same as the constant's name.
     */
    public enum Currency {
        BGN("BGN"),
        BRL("BRL"),
        CHF("CHF"),
        CLP("CLP"),
        CZK("CZK"),
        DKK("DKK"),
        EUR("EUR"),
        GBP("GBP"),
        HUF("HUF"),
        NOK("NOK"),
        PLN("PLN"),
        RON("RON"),
        SEK("SEK"),
        USD("USD");

        final private String mIsoCode;

        Currency(String isoCode) {
            mIsoCode = isoCode;
        }

        public final String getIsoCode() {
            return mIsoCode;
        }
    }

    /**
     * Invalid arguments are logged and ignored rather than thrown, so the earlier value stays.
     * build() checks nothing, and any field never set stays null.
     */
    public static final class Builder {
        private BigDecimal        mTotal;
        private BigDecimal        mTip;
        private Currency          mCurrency;
        private String            mForeignTransactionId;
        private String            mTitle;
        private String            mReceiptPhoneNumber;
        private String            mReceiptEmailAddress;
        private HashMap<String, String> mAdditionalInfo;
        private Boolean           mSkipSuccessScreen;

        private Builder() {
        }

        /**
         * The total goes through total() so it is rounded and null-checked like any other total.
         * The currency is assigned directly, so a null currency is kept here, which currency()
         * would reject.
         */
        private Builder(BigDecimal total, Currency currency) {
            total(total);
            mCurrency = currency;
        }

        public final SumUpPayment build() {
            return new SumUpPayment(this);
        }

        /**
         * Max 128 chars, e.g. abc12345
         *
         * @param foreignTransactionID Foreign transaction id as assigned by client
         * @return Builder
         */
        public final Builder foreignTransactionId(String foreignTransactionID) {
            // Up to 128 characters are accepted. A longer id is logged and dropped, and any
            // earlier id stays.
            if (foreignTransactionID.length() > 128) {
                Log.e("Foreign transaction id can not exceed 128 chars");
                return this;
            }

            mForeignTransactionId = foreignTransactionID;
            return this;
        }

        /**
         * Optional parameter.
         *
         * @param title high-level description of the payment that is shown in the payment details screen on the sumup Merchant app
         * @return Builder
         */
        public final Builder title(String title) {
            mTitle = title;
            return this;
        }

        /**
         * The monetary amount to be paid. If the total does not include tip, this amount must be larger than 0. If the total includes tip the tip amount must be smaller than the total. Rounds to 2 decimal places.
         *
         * @param total The monetary amount to be paid.
         * @return Builder
         */
        public final Builder total(@NonNull BigDecimal total) {
            // A null total is logged and ignored, leaving any earlier total in place. Nothing here
            // enforces the positive-amount or tip rules from the doc comment.
            if (total == null) {
                Log.e("total cannot be null");
                return this;
            }

            // The total is rounded half up to 2 places, e.g. 10.005 becomes 10.01 and 10.004
            // becomes 10.00. A whole number such as 10 becomes 10.00.
            mTotal = total.setScale(2, RoundingMode.HALF_UP);
            return this;
        }

        /**
         * The currency of the payment.
         *
         * @param currency the ISO 4217 currency code to be used.
         * @return Builder
         */
        public final Builder currency(@NonNull Currency currency) {
            if (currency == null) {
                Log.e("currency cannot be null");
                return this;
            }

            mCurrency = currency;
            return this;
        }

        /**
         * Optional. Tip amount for the total. Rounds to 2 decimal places.
         *
         * @param tip Tip amount for the total.
         * @return Builder
         */
        public final Builder tip(@NonNull BigDecimal tip) {
            if (tip == null) {
                Log.e("tip cannot be null. Skipping");
                return this;
            }

            // The tip is rounded like the total, e.g. 1.255 becomes 1.26. Nothing compares it with
            // the total here.
            mTip = tip.setScale(2, RoundingMode.HALF_UP);
            return this;
        }

        /**
         * Optional. Email address to which to send the receipt.
         *
         * @param receiptEmail email address
         * @return Builder
         */
        public final Builder receiptEmail(String receiptEmail) {
            mReceiptEmailAddress = receiptEmail;
            return this;
        }

        /**
         * Optional. Phone number to which to send the SMS (international phone number format)
         *
         * @param receiptSMS phone number
         * @return Builder
         */
        public final Builder receiptSMS(String receiptSMS) {
            mReceiptPhoneNumber = receiptSMS;
            return this;
        }


        /**
         * Optional. key-value pairs provided by the caller, associated with the payment.
         *
         * @param key   String
         * @param value String
         * @return Builder
         */
        public final Builder addAdditionalInfo(String key, String value) {
            // The map is created on the first pair only, so getAdditionalInfo() returns null if no
            // pair was ever added.
            if (mAdditionalInfo == null) {
                mAdditionalInfo = new HashMap<>();
            }

            // A repeated key replaces the earlier value for that key.
            mAdditionalInfo.put(key, value);
            return this;
        }

        /**
         * Optional. flag that requests skipping the success screen of the Merchant app.
         *
         * @return Builder
         */
        public final Builder skipSuccessScreen() {
            // This flag can only be set to true. If this method is never called, isSkipSuccess()
            // returns null, not false.
            mSkipSuccessScreen = true;
            return this;
        }
    }
}
