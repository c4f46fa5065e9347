/*
 * Converts the two counter types between the API enum and the protocol strings "Shift" and
 * "Balance" through a pair of static maps, one per direction, built once at class initialization.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class CounterType {

  private static final Map<com.velneria.timapi.constants.CounterType, String> timApi2Protocol = new HashMap<>();
  private static final Map<String, com.velneria.timapi.constants.CounterType> protocol2TimApi;

  static {
    timApi2Protocol.put(com.velneria.timapi.constants.CounterType.SHIFT, "Shift");
    timApi2Protocol.put(com.velneria.timapi.constants.CounterType.BALANCE, "Balance");

    protocol2TimApi = new HashMap<>();

    protocol2TimApi.put("Shift", com.velneria.timapi.constants.CounterType.SHIFT);
    protocol2TimApi.put("Balance", com.velneria.timapi.constants.CounterType.BALANCE);
  }

  private CounterType() {
  }

  public static String convert(final com.velneria.timapi.constants.CounterType counterType) {
    // A null argument or a constant with no entry gives null rather than a string.
    return timApi2Protocol.get(counterType);
  }

  public static com.velneria.timapi.constants.CounterType convert(final String sixmlValue) {
    return protocol2TimApi.get(sixmlValue);
  }

  public static com.velneria.timapi.constants.CounterType convertIfValid(final String sixmlValue) {
    // Any string other than the two exact, case-sensitive keys, null included, returns null here.
    if (!protocol2TimApi.containsKey(sixmlValue)) {
      return null;
    }
    return protocol2TimApi.get(sixmlValue);
  }
}
