/*
 * Converts the three currency kinds between the API enum and protocol strings with two static
 * maps, one per direction, built once at class initialization and only read afterwards.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class CurrencyType {

  private static final Map<com.velneria.timapi.constants.CurrencyType, String> timApi2Protocol = new HashMap<>();
  private static final Map<String, com.velneria.timapi.constants.CurrencyType> protocol2TimApi;

  static {
    timApi2Protocol.put(com.velneria.timapi.constants.CurrencyType.LOCAL, "Local");
    timApi2Protocol.put(com.velneria.timapi.constants.CurrencyType.FOREIGN, "Foreign");
    // The protocol spelling is "Dcc" with only the first letter capitalised, and the reverse map
    // below must use the same spelling for lookups to succeed.
    timApi2Protocol.put(com.velneria.timapi.constants.CurrencyType.DCC, "Dcc");

    protocol2TimApi = new HashMap<>();

    protocol2TimApi.put("Local", com.velneria.timapi.constants.CurrencyType.LOCAL);
    protocol2TimApi.put("Foreign", com.velneria.timapi.constants.CurrencyType.FOREIGN);
    protocol2TimApi.put("Dcc", com.velneria.timapi.constants.CurrencyType.DCC);
  }

  private CurrencyType() {
  }

  public static String convert(final com.velneria.timapi.constants.CurrencyType currencyType) {
    return timApi2Protocol.get(currencyType);
  }

  public static com.velneria.timapi.constants.CurrencyType convert(final String sixmlValue) {
    return protocol2TimApi.get(sixmlValue);
  }

  public static com.velneria.timapi.constants.CurrencyType convertIfValid(final String sixmlValue) {
    // A null or unlisted string returns null, so a caller tests the result instead of catching an
    // exception.
    if (!protocol2TimApi.containsKey(sixmlValue)) {
      return null;
    }
    return protocol2TimApi.get(sixmlValue);
  }
}
