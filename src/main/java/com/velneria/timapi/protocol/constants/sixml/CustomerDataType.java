/*
 * Converts customer data types between the API enum and protocol strings through two static maps
 * that hold the same three pairs, one keyed each way. Every convert call is one HashMap lookup
 * with no validation of its own.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class CustomerDataType {

  private static final Map<com.velneria.timapi.constants.CustomerDataType, String> timApi2Protocol = new HashMap<>();
  private static final Map<String, com.velneria.timapi.constants.CustomerDataType> protocol2TimApi;

  static {
    timApi2Protocol.put(com.velneria.timapi.constants.CustomerDataType.CUSTOMER_ID, "CustomerId");
    timApi2Protocol.put(com.velneria.timapi.constants.CustomerDataType.LOYALTY_BRAND_ID, "LoyaltyBrandId");
    timApi2Protocol.put(com.velneria.timapi.constants.CustomerDataType.FURTHER_INFO, "FurtherInfo");

    protocol2TimApi = new HashMap<>();

    protocol2TimApi.put("CustomerId", com.velneria.timapi.constants.CustomerDataType.CUSTOMER_ID);
    protocol2TimApi.put("LoyaltyBrandId", com.velneria.timapi.constants.CustomerDataType.LOYALTY_BRAND_ID);
    protocol2TimApi.put("FurtherInfo", com.velneria.timapi.constants.CustomerDataType.FURTHER_INFO);
  }

  private CustomerDataType() {
  }

  public static String convert(final com.velneria.timapi.constants.CustomerDataType customerDataType) {
    // Yields null when the constant is null or has no entry.
    return timApi2Protocol.get(customerDataType);
  }

  public static com.velneria.timapi.constants.CustomerDataType convert(final String sixmlValue) {
    // Unlike convertIfValid this skips the containsKey check, but both return null for an unknown
    // key because no null values are stored.
    return protocol2TimApi.get(sixmlValue);
  }

  public static com.velneria.timapi.constants.CustomerDataType convertIfValid(final String sixmlValue) {
    if (!protocol2TimApi.containsKey(sixmlValue)) {
      return null;
    }
    return protocol2TimApi.get(sixmlValue);
  }

}
