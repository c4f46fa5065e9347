/*
 * Converts Cvm values between the API enum and protocol strings. The five pairs are stored in two
 * static maps, one per direction, and each conversion is one lookup.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class Cvm {

  private static final Map<com.velneria.timapi.constants.Cvm, String> timApi2Protocol = new HashMap<>();
  private static final Map<String, com.velneria.timapi.constants.Cvm> protocol2TimApi;

  static {
    timApi2Protocol.put(com.velneria.timapi.constants.Cvm.PIN, "Pin");
    // PIN_SIGNATURE maps to the single string "PinSignature", a value of its own rather than a
    // combination of the "Pin" and "Signature" entries.
    timApi2Protocol.put(com.velneria.timapi.constants.Cvm.PIN_SIGNATURE, "PinSignature");
    timApi2Protocol.put(com.velneria.timapi.constants.Cvm.SIGNATURE, "Signature");
    timApi2Protocol.put(com.velneria.timapi.constants.Cvm.ON_DEVICE, "OnDevice");
    timApi2Protocol.put(com.velneria.timapi.constants.Cvm.NO_CVM, "NoCvm");

    protocol2TimApi = new HashMap<>();

    protocol2TimApi.put("Pin", com.velneria.timapi.constants.Cvm.PIN);
    protocol2TimApi.put("PinSignature", com.velneria.timapi.constants.Cvm.PIN_SIGNATURE);
    protocol2TimApi.put("Signature", com.velneria.timapi.constants.Cvm.SIGNATURE);
    protocol2TimApi.put("OnDevice", com.velneria.timapi.constants.Cvm.ON_DEVICE);
    protocol2TimApi.put("NoCvm", com.velneria.timapi.constants.Cvm.NO_CVM);
  }

  private Cvm() {
  }

  public static String convert(final com.velneria.timapi.constants.Cvm cvm) {
    // A null argument or a constant without an entry gives null.
    return timApi2Protocol.get(cvm);
  }

  public static com.velneria.timapi.constants.Cvm convert(final String sixmlValue) {
    return protocol2TimApi.get(sixmlValue);
  }

  public static com.velneria.timapi.constants.Cvm convertIfValid(final String sixmlValue) {
    // For "NoCvm" this returns NO_CVM, while "No Cvm" or null returns null.
    if (!protocol2TimApi.containsKey(sixmlValue)) {
      return null;
    }
    return protocol2TimApi.get(sixmlValue);
  }
}
