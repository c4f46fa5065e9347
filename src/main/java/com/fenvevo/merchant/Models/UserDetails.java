/*
 * Holds the account profile returned for a merchant: business and country data, user credentials
 * and flags, feature settings, VAT rates, signup and support details. Most list and setting
 * getters never return null: they replace a missing value with a default and store it in the
 * field, so later calls get the same object. The stored empty lists come from
 * Collections.emptyList and cannot be added to, while the VAT rate list is a real ArrayList that
 * callers can change. Boolean flags left unset default to false.
 */
package com.fenvevo.merchant.Models;

import com.google.gson.annotations.SerializedName;
import com.fenvevo.adyen.AdyenCredentials;
import com.fenvevo.merchant.serverdriven.model.Field;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserDetails {

    Business mBusiness;
    User mUser;
    Settings mSettings;
    Data mData;
    List<Field> mDescription;
    List<CheckoutPreference> mCheckoutPreferences;

    /**
     * The first call with no preferences stores an immutable empty list, so a caller that tries to
     * add to the result gets UnsupportedOperationException.
     */
    public List<CheckoutPreference> getCheckoutPreferences() {
        if (mCheckoutPreferences == null) {
            mCheckoutPreferences = Collections.emptyList();
        }
        return mCheckoutPreferences;
    }

    public Business getBusiness() {
        return mBusiness;
    }

    public Settings getSettings() {
        return mSettings;
    }

    public User getUser() {
        return mUser;
    }

    public Data getData() {
        return mData;
    }

    public List<Field> getDescription() {
        // Unlike the other getters, this one does not store the empty list, so mDescription stays
        // null.
        return mDescription == null ? Collections.<Field>emptyList() : mDescription;
    }

    public static class Business {

        String mMerchantCode;
        String mBusinessName;
        Country mCountry;
        @SerializedName("address_line_1")
        String mAddressLine1;
        @SerializedName("address_line_2")
        String mAddressLine2;
        String mCity;
        String mPostCode;

        public String getMerchantCode() {
            return mMerchantCode;
        }

        public String getBusinessName() {
            return mBusinessName;
        }

        public Country getCountry() {
            return mCountry;
        }

        public String getAddressLine1() {
            return mAddressLine1;
        }

        public String getAddressLine2() {
            return mAddressLine2;
        }

        public String getCity() {
            return mCity;
        }

        public String getPostCode() {
            return mPostCode;
        }
    }

    public static class Country {
        /**
         * The value to compare against getIsoCode() when the business country is Brazil.
         */
        public static final String ISOCODE_BRAZIL = "BR";

        Currency mCurrency;
        String mIsoCode;
        String mEnName;

        public String getIsoCode() {
            return mIsoCode;
        }

        public String getEnName() {
            return mEnName;
        }

        public Currency getCurrency() {
            return mCurrency;
        }
    }

    public static class Currency {

        String mCode;
        String mDescription;

        public String getCode() {
            return mCode;
        }

        public String getDescription() {
            return mDescription;
        }
    }

    public static class User {

        String mCredentialsStone;
        boolean mIsMigratedPaylevenBr;
        boolean mSubAccount;
        AdyenCredentials mCredentialsAdyen;

        public AdyenCredentials getAdyenCredentials() {
            return mCredentialsAdyen;
        }

        public String getStoneCredentials() {
            return mCredentialsStone;
        }

        public boolean isMigratedPaylevenBr() {
            return mIsMigratedPaylevenBr;
        }

        public boolean isSubAccount() {
            return mSubAccount;
        }
    }

    /**
     * Every FeatureSetting getter below falls back to FeatureSetting.UNAVAILABLE when the value is
     * missing and stores it, so callers never need to check for null. The plain boolean fields are
     * false unless set.
     */
    public static class Settings {

        FeatureSetting mMobilePayment;
        FeatureSetting mReaderPayment;
        FeatureSetting mCashPayment;
        FeatureSetting mVirtualTerminalPayment;
        FeatureSetting mAdvancedMode;
        FeatureSetting mManualEntry;
        FeatureSetting mBarcodeScanner;
        FeatureSetting mReferral;
        FeatureSetting mTipping;
        boolean mEmployeesEnabled;
        List<BigDecimal> mTipRates;
        /**
         * Boxed and without a fallback, so this stays null when no preference id is present.
         */
        Integer mCheckoutPreferenceId;
        boolean mPrintersUnavailable;
        boolean mIncludeVat;

        public boolean isIncludeVat() {
            return mIncludeVat;
        }

        public FeatureSetting getMobilePayment() {
            if (mMobilePayment == null) {
                mMobilePayment = FeatureSetting.UNAVAILABLE;
            }
            return mMobilePayment;
        }

        public FeatureSetting getReaderPayment() {
            if (mReaderPayment == null) {
                mReaderPayment = FeatureSetting.UNAVAILABLE;
            }
            return mReaderPayment;
        }

        public FeatureSetting getCashPayment() {
            if (mCashPayment == null) {
                mCashPayment = FeatureSetting.UNAVAILABLE;
            }
            return mCashPayment;
        }

        public FeatureSetting getVirtualTerminalPayment() {
            if (mVirtualTerminalPayment == null) {
                mVirtualTerminalPayment = FeatureSetting.UNAVAILABLE;
            }
            return mVirtualTerminalPayment;
        }

        public FeatureSetting getAdvancedMode() {
            if (mAdvancedMode == null) {
                mAdvancedMode = FeatureSetting.UNAVAILABLE;
            }
            return mAdvancedMode;
        }

        public FeatureSetting getManualEntry() {
            if (mManualEntry == null) {
                mManualEntry = FeatureSetting.UNAVAILABLE;
            }
            return mManualEntry;
        }

        public FeatureSetting getBarcodeScanner() {
            if (mBarcodeScanner == null) {
                mBarcodeScanner = FeatureSetting.UNAVAILABLE;
            }
            return mBarcodeScanner;
        }

        public FeatureSetting getReferral() {
            if (mReferral == null) {
                mReferral = FeatureSetting.UNAVAILABLE;
            }
            return mReferral;
        }

        public FeatureSetting getTipping() {
            if (mTipping == null) {
                mTipping = FeatureSetting.UNAVAILABLE;
            }
            return mTipping;
        }

        public List<BigDecimal> getTipRates() {
            // Missing rates become an immutable empty list, which means the list can be read but
            // not extended.
            if (mTipRates == null) {
                mTipRates = Collections.emptyList();
            }
            return mTipRates;
        }

        public Integer getCheckoutPreferenceId() {
            return mCheckoutPreferenceId;
        }

        public boolean isPrintersUnavailable() {
            return mPrintersUnavailable;
        }

        public boolean isEmployeesEnabled() {
            return mEmployeesEnabled;
        }
    }

    public static class Data {
        @SerializedName("merchant_vat_rates")
        ArrayList<VatRate> mVatRates;
        @SerializedName("referral")
        Campaign mCampaign;
        Signup mSignup;
        List<BrandingLogo> mBrandingLogos;
        SupportPhone mSupportPhone;

        public SupportPhone getSupportPhone() {
            return mSupportPhone;
        }

        public Signup getSignup() {
            return mSignup;
        }

        public List<BrandingLogo> getBrandingLogos() {
            if (mBrandingLogos == null) {
                mBrandingLogos = Collections.emptyList();
            }
            return mBrandingLogos;
        }

        /**
         * The caller's list is sorted in place and then kept as the field, so later changes to
         * that list show up here. Sorting uses VatRate's natural ordering, and a null argument
         * makes Collections.sort throw a NullPointerException.
         */
        public void setVatRates(ArrayList<VatRate> vatRates) {
            new StringBuilder("setVatRates() called with: vatRates = [").append(vatRates).append("]");
            Collections.sort(vatRates);
            mVatRates = vatRates;
        }

        public ArrayList<VatRate> getVatRates() {
            // A missing list is replaced by a new mutable ArrayList that is stored, so rates a
            // caller adds to it persist. This list is not sorted the way setVatRates sorts.
            if (mVatRates == null) {
                mVatRates = new ArrayList<VatRate>();
            }
            new StringBuilder("getVatRates() returned: ").append(mVatRates);
            return mVatRates;
        }

        public Campaign getCampaign() {
            return mCampaign;
        }
    }

    public static class SupportPhone {

        String mFormatted;
        String mUnformatted;

        public String getFormatted() {
            return mFormatted;
        }

        public String getUnformatted() {
            return mUnformatted;
        }
    }

    public static class Signup {

        String mUrl;
        String mLabel;
        /**
         * When enforced is missing it defaults to false.
         */
        boolean mEnforced;

        public boolean isEnforced() {
            return mEnforced;
        }

        public String getUrl() {
            return mUrl;
        }

        public String getLabel() {
            return mLabel;
        }
    }
}
