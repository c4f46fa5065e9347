/*
 * The three statuses, read by Gson from the exact upper-case names in SerializedName. Any other
 * text maps to none of these constants.
 */
package com.fenvevo.merchant.Models;

import com.google.gson.annotations.SerializedName;

/**
 * How a transaction stands, as the back end reports it; UNKNOWN while it hasn't said.
 */
public enum TransactionStatus {
    @SerializedName("UNKNOWN") UNKNOWN,
    @SerializedName("SUCCESSFUL") SUCCESSFUL,
    @SerializedName("FAILED") FAILED
}
