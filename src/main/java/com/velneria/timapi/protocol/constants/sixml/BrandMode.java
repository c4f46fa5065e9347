package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * Brand mode
 */
public final class BrandMode {

  /**
   * Protocol strings are case sensitive and must match the keys of protocol2TimApi exactly.
   */
  private static final Map<com.velneria.timapi.constants.BrandMode, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.BrandMode, String>();

  static {
    timApi2Protocol.put(com.velneria.timapi.constants.BrandMode.ALL, "All");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandMode.SELECTED, "Selected");
    timApi2Protocol.put(com.velneria.timapi.constants.BrandMode.OFF, "Off");
  }

  private static final Map<String, com.velneria.timapi.constants.BrandMode> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.BrandMode>();

  static {
    protocol2TimApi.put("All", com.velneria.timapi.constants.BrandMode.ALL);
    protocol2TimApi.put("Selected", com.velneria.timapi.constants.BrandMode.SELECTED);
    protocol2TimApi.put("Off", com.velneria.timapi.constants.BrandMode.OFF);
  }
  
  private BrandMode() {
  }
  
  /**
   * Converts the public representation into an protocol value.
   * 
   * @param value the public library value
   * @return the protocol value
   */
  public static String convert(final com.velneria.timapi.constants.BrandMode value) {
    // Returns null for a null mode or a mode with no entry.
    return timApi2Protocol.get(value);
  }

  /**
   * Converts the protocol representation into a TIM value.
   * 
   * @param value the protocol value
   * @return the TIM library value
   */
  public static com.velneria.timapi.constants.BrandMode convert(final String value) {
    // Exact, case sensitive match only. "all" or "OFF" return null.
    return protocol2TimApi.get(value);
  }

  /**
   * Converts the protocol representation into a TIM value and checks if the value exists.
   * 
   * @param value the protocol value
   * @return the TIM library value; is null, if the protocol value is not valid
   */
  public static com.velneria.timapi.constants.BrandMode convertIfValid(final String value) {
    // Null input returns null rather than throwing.
    if(!protocol2TimApi.containsKey(value)) {
      return null;
    }
    return protocol2TimApi.get(value);
  }
  
}
