/*
 * Converts the four EcrInfoType values between the API enum and protocol strings through two
 * static maps filled with the same pairs in opposite directions. Each conversion is a single
 * lookup that yields null when no pair matches.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class EcrInfoType {

  private static final Map<com.velneria.timapi.constants.EcrInfoType, String> timApi2Protocol = new HashMap<>();
  private static final Map<String, com.velneria.timapi.constants.EcrInfoType> protocol2TimApi;

  static {
    timApi2Protocol.put(com.velneria.timapi.constants.EcrInfoType.OS, "Os");
    timApi2Protocol.put(com.velneria.timapi.constants.EcrInfoType.ECR_APPLICATION, "EcrApplication");
    // The protocol string is "EftAPI" with "API" in capitals, unlike the other entries, and the
    // reverse key below must be spelled the same.
    timApi2Protocol.put(com.velneria.timapi.constants.EcrInfoType.EFT_API, "EftAPI");
    timApi2Protocol.put(com.velneria.timapi.constants.EcrInfoType.EFT_MODULE, "EftModule");

    protocol2TimApi = new HashMap<>();

    protocol2TimApi.put("Os", com.velneria.timapi.constants.EcrInfoType.OS);
    protocol2TimApi.put("EcrApplication", com.velneria.timapi.constants.EcrInfoType.ECR_APPLICATION);
    protocol2TimApi.put("EftAPI", com.velneria.timapi.constants.EcrInfoType.EFT_API);
    protocol2TimApi.put("EftModule", com.velneria.timapi.constants.EcrInfoType.EFT_MODULE);
  }

  private EcrInfoType() {
  }

  public static String convert(final com.velneria.timapi.constants.EcrInfoType ecrInfoType) {
    // A null or unmapped constant gives null.
    return timApi2Protocol.get(ecrInfoType);
  }

  public static com.velneria.timapi.constants.EcrInfoType convert(final String sixmlValue) {
    return protocol2TimApi.get(sixmlValue);
  }

  public static com.velneria.timapi.constants.EcrInfoType convertIfValid(final String sixmlValue) {
    // Strings are matched exactly, so "EftApi" or "os" return null here, as does null.
    if (!protocol2TimApi.containsKey(sixmlValue)) {
      return null;
    }
    return protocol2TimApi.get(sixmlValue);
  }
}
