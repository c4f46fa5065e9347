/*
 * Lists the parameters a payment request may carry, each with the key it is stored under and the
 * type its value is read as. nameMatches lets an incoming key be matched to a constant whatever
 * its case and whether it uses underscores or hyphens.
 */
package com.fenvevo.merchant.api;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * The parameters an app's payment request to the SDK carries (LoadSumUpPaymentsActivity), each
 * with its name and type; a name matches in any case, with '-' or '_'.
 */
public enum ApiParameter {
    AFFILIATE_KEY("affiliate-key", String.class),
    TOTAL("total", BigDecimal.class),
    CURRENCY("currency", String.class),
    TIP("tip", BigDecimal.class),
    TITLE("title", String.class),
    FOREIGN_TX_ID("foreign-tx-id", String.class),
    RECEIPT_EMAIL("receipt-email", String.class),
    RECEIPT_MOBILE_PHONE("receipt-mobilephone", String.class),
    /**
     * Serializable because the value is read back as a map of strings when the order is built.
     */
    ADDITIONAL_INFO("additional-info", Serializable.class),
    SKIP_SUCCESS_SCREEN("skip-screen-success", Boolean.class);

    private final String mName;
    private final Class mType;

    ApiParameter(String name, Class type) {
        mName = name;
        mType = type;
    }

    /**
     * The hyphenated key under which getIntent stores the value.
     */
    public String canonicalName() {
        return mName;
    }

    public Class getType() {
        return mType;
    }

    public boolean nameMatches(String name) {
        // Underscores in the given name become hyphens before a case-insensitive compare. Example:
        // "Foreign_Tx_Id" matches FOREIGN_TX_ID, but "receipt_mobile_phone" does not match
        // RECEIPT_MOBILE_PHONE, whose name has no hyphen between mobile and phone. Null never
        // matches.
        return name != null && mName.equalsIgnoreCase(name.replace('_', '-'));
    }
}
