package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * Adjustment response result. 
 */
public final class AdjustmentResult {

  /**
   * Must stay the exact inverse of protocol2TimApi. A constant added to only one map converts in
   * one direction only.
   */
  private static final Map<com.velneria.timapi.constants.AdjustmentResult, Integer> timApi2Protocol = new HashMap<com.velneria.timapi.constants.AdjustmentResult, Integer>();

  static {
    timApi2Protocol.put(com.velneria.timapi.constants.AdjustmentResult.OK, Integer.valueOf(0));
    timApi2Protocol.put(com.velneria.timapi.constants.AdjustmentResult.FAIL_REQUEST_TO_LATE, Integer.valueOf(1));
    timApi2Protocol.put(com.velneria.timapi.constants.AdjustmentResult.FAIL_AMOUNT_TO_HIGH, Integer.valueOf(2));
  }
  
  private static final Map<Integer, com.velneria.timapi.constants.AdjustmentResult> protocol2TimApi = new HashMap<Integer, com.velneria.timapi.constants.AdjustmentResult>();

  static {
    protocol2TimApi.put(Integer.valueOf(0), com.velneria.timapi.constants.AdjustmentResult.OK);
    protocol2TimApi.put(Integer.valueOf(1), com.velneria.timapi.constants.AdjustmentResult.FAIL_REQUEST_TO_LATE);
    protocol2TimApi.put(Integer.valueOf(2), com.velneria.timapi.constants.AdjustmentResult.FAIL_AMOUNT_TO_HIGH);
  }

  private AdjustmentResult() {
  }

  /**
   * Converts the public representation into an protocol value.
   * 
   * @param value the public library value
   * @return the protocol integer
   */
  public static int convert(final com.velneria.timapi.constants.AdjustmentResult value) {
    // The Integer is unboxed to int, so a null or unmapped value throws NullPointerException
    // instead of returning a default.
    return timApi2Protocol.get(value);
  }

  /**
   * Converts the protocol representation into a TIM value.
   * 
   * @param value the protocol value
   * @return the TIM library value
   */
  public static com.velneria.timapi.constants.AdjustmentResult convert(final int value) {
    // Returns null for any protocol value other than 0, 1 or 2.
    return protocol2TimApi.get(Integer.valueOf(value));
  }

  /**
   * Converts the protocol representation into a TIM value and checks if the value exists.
   * 
   * @param value the protocol value
   * @return the TIM library value; is null, if the protocol value is not valid
   */
  public static com.velneria.timapi.constants.AdjustmentResult convertIfValid(final Integer value) {
    // A null value fails the lookup and yields null, not an exception.
    if(!protocol2TimApi.containsKey(value)) {
      return null;
    }
    return protocol2TimApi.get(value);
  }

}
