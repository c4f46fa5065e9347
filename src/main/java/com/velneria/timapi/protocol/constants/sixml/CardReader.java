package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * Card reader
 */
public final class CardReader {

  /**
   * Protocol strings are case sensitive and must match the keys of protocol2TimApi exactly.
   */
  private static final Map<com.velneria.timapi.constants.CardReader, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.CardReader, String>();

  static {
    timApi2Protocol.put(com.velneria.timapi.constants.CardReader.ICC, "ICC");
    timApi2Protocol.put(com.velneria.timapi.constants.CardReader.CL, "CL");
    timApi2Protocol.put(com.velneria.timapi.constants.CardReader.MS, "MS");
  }

  private static final Map<String, com.velneria.timapi.constants.CardReader> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.CardReader>();

  static {
    protocol2TimApi.put("ICC", com.velneria.timapi.constants.CardReader.ICC);
    protocol2TimApi.put("CL", com.velneria.timapi.constants.CardReader.CL);
    protocol2TimApi.put("MS", com.velneria.timapi.constants.CardReader.MS);
  }
  
  private CardReader() {
  }
  
  /**
   * Converts the public representation into an protocol value.
   * 
   * @param value the public library value
   * @return the protocol value
   */
  public static String convert(final com.velneria.timapi.constants.CardReader value) {
    // Returns null for a null reader or a reader with no entry.
    return timApi2Protocol.get(value);
  }

  /**
   * Converts the protocol representation into a TIM value.
   * 
   * @param value the protocol value
   * @return the TIM library value
   */
  public static com.velneria.timapi.constants.CardReader convert(final String value) {
    // Exact, case sensitive match only. "icc" or "Ms" return null.
    return protocol2TimApi.get(value);
  }

  /**
   * Converts the protocol representation into a TIM value and checks if the value exists.
   * 
   * @param value the protocol value
   * @return the TIM library value; is null, if the protocol value is not valid
   */
  public static com.velneria.timapi.constants.CardReader convertIfValid(final String value) {
    // Null input returns null rather than throwing.
    if(!protocol2TimApi.containsKey(value)) {
      return null;
    }
    return protocol2TimApi.get(value);
  }
  
}
