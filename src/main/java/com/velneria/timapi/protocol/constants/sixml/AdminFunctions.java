/*
 * Translates between the library's set of admin functions and the protocol's integer bit mask,
 * with one bit per function. Two static maps, filled once at class load, hold the same 23 pairs in
 * opposite directions. convert(EnumSet) ORs together the bit of each member, and convert(int)
 * tests every known bit and collects the matching constants. Because each bit is a distinct power
 * of two, a set turns into a mask and back into the same set.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Admin functions.
 */
public final class AdminFunctions {
  
  /**
   * Each function maps to its own power of two, from 1 (bit 0) up to 4194304 (bit 22). OR-ing
   * therefore never merges two functions, and the largest possible sum, 8388607, still fits in a
   * positive int. A new function needs an unused power of two here and the same pair in
   * protocol2TimApi.
   */
  private static final Map<com.velneria.timapi.constants.AdminFunctions, Integer> timApi2Protocol = new HashMap<com.velneria.timapi.constants.AdminFunctions, Integer>();

  static {
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.LOGIN, Integer.valueOf(1));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.LOGOUT, Integer.valueOf(2));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.RECONFIG, Integer.valueOf(4));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.REBOOT, Integer.valueOf(8));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.SOFTWARE_UPDATE, Integer.valueOf(16));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.ACTIVATE, Integer.valueOf(32));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.DEACTIVATE, Integer.valueOf(64));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.COUNTER_REQUEST, Integer.valueOf(128));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.RECONCILIATION, Integer.valueOf(256));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.BALANCE, Integer.valueOf(512));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.OPEN_DIALOG_MODE, Integer.valueOf(1024));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.CLOSE_DIALOG_MODE, Integer.valueOf(2048));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.TRANSMIT_LOG, Integer.valueOf(4096));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.START_READER_CLEANING, Integer.valueOf(8192));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.DCC_RATES, Integer.valueOf(16384));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.CHANGE_SETTINGS, Integer.valueOf(32768));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.RECEIPT_REQUEST, Integer.valueOf(65536));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.CLOSE_READER, Integer.valueOf(131072));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.OPEN_READER, Integer.valueOf(262144));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.EJECT_CARD, Integer.valueOf(524288));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.OPEN_MAINTENANCE_WINDOW, Integer.valueOf(1048576));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.CLOSE_MAINTENANCE_WINDOW, Integer.valueOf(2097152));
    timApi2Protocol.put(com.velneria.timapi.constants.AdminFunctions.ACTIVATE_SERVICE_MENU, Integer.valueOf(4194304));
  }
  
  /**
   * Mirror of timApi2Protocol. convert(int) walks only these keys, so when a mask is read, a bit
   * with no entry here is dropped without notice even if the other map knows it.
   */
  private static final Map<Integer, com.velneria.timapi.constants.AdminFunctions> protocol2TimApi = new HashMap<Integer, com.velneria.timapi.constants.AdminFunctions>();

  static {
    protocol2TimApi.put(Integer.valueOf(1), com.velneria.timapi.constants.AdminFunctions.LOGIN);
    protocol2TimApi.put(Integer.valueOf(2), com.velneria.timapi.constants.AdminFunctions.LOGOUT);
    protocol2TimApi.put(Integer.valueOf(4), com.velneria.timapi.constants.AdminFunctions.RECONFIG);
    protocol2TimApi.put(Integer.valueOf(8), com.velneria.timapi.constants.AdminFunctions.REBOOT);
    protocol2TimApi.put(Integer.valueOf(16), com.velneria.timapi.constants.AdminFunctions.SOFTWARE_UPDATE);
    protocol2TimApi.put(Integer.valueOf(32), com.velneria.timapi.constants.AdminFunctions.ACTIVATE);
    protocol2TimApi.put(Integer.valueOf(64), com.velneria.timapi.constants.AdminFunctions.DEACTIVATE);
    protocol2TimApi.put(Integer.valueOf(128), com.velneria.timapi.constants.AdminFunctions.COUNTER_REQUEST);
    protocol2TimApi.put(Integer.valueOf(256), com.velneria.timapi.constants.AdminFunctions.RECONCILIATION);
    protocol2TimApi.put(Integer.valueOf(512), com.velneria.timapi.constants.AdminFunctions.BALANCE);
    protocol2TimApi.put(Integer.valueOf(1024), com.velneria.timapi.constants.AdminFunctions.OPEN_DIALOG_MODE);
    protocol2TimApi.put(Integer.valueOf(2048), com.velneria.timapi.constants.AdminFunctions.CLOSE_DIALOG_MODE);
    protocol2TimApi.put(Integer.valueOf(4096), com.velneria.timapi.constants.AdminFunctions.TRANSMIT_LOG);
    protocol2TimApi.put(Integer.valueOf(8192), com.velneria.timapi.constants.AdminFunctions.START_READER_CLEANING);
    protocol2TimApi.put(Integer.valueOf(16384), com.velneria.timapi.constants.AdminFunctions.DCC_RATES);
    protocol2TimApi.put(Integer.valueOf(32768), com.velneria.timapi.constants.AdminFunctions.CHANGE_SETTINGS);
    protocol2TimApi.put(Integer.valueOf(65536), com.velneria.timapi.constants.AdminFunctions.RECEIPT_REQUEST);
    protocol2TimApi.put(Integer.valueOf(131072), com.velneria.timapi.constants.AdminFunctions.CLOSE_READER);
    protocol2TimApi.put(Integer.valueOf(262144), com.velneria.timapi.constants.AdminFunctions.OPEN_READER);
    protocol2TimApi.put(Integer.valueOf(524288), com.velneria.timapi.constants.AdminFunctions.EJECT_CARD);
    protocol2TimApi.put(Integer.valueOf(1048576), com.velneria.timapi.constants.AdminFunctions.OPEN_MAINTENANCE_WINDOW);
    protocol2TimApi.put(Integer.valueOf(2097152), com.velneria.timapi.constants.AdminFunctions.CLOSE_MAINTENANCE_WINDOW);
    protocol2TimApi.put(Integer.valueOf(4194304), com.velneria.timapi.constants.AdminFunctions.ACTIVATE_SERVICE_MENU);
  }

  /**
   * Private constructor, so the class serves only its static conversion methods.
   */
  private AdminFunctions() {
  }

  /**
   * Converts the public representation into a protocol integer. The integer is used as bit set.
   * 
   * @param value an TIM library value
   * @return the protocol integer
   */
  public static int convert(final EnumSet<com.velneria.timapi.constants.AdminFunctions> value) {

    // Starts at zero, so an empty set yields mask 0.
    int result = 0;
    for(final com.velneria.timapi.constants.AdminFunctions mode : value) {
      // Example: {LOGIN, REBOOT, BALANCE} gives 1 | 8 | 512 = 521. A constant with no entry makes
      // get return null and intValue throw NullPointerException, and a null set throws the same
      // exception at the loop header.
      result |= timApi2Protocol.get(mode).intValue();
    }

    return result;
  }

  /**
   * Converts the protocol representation into an TIM library representation. Each bit set in the protocol value creates a
   * equivalent value in the result set.
   * 
   * @param value the protocol bit set
   * @return the TIM library value
   */
  public static EnumSet<com.velneria.timapi.constants.AdminFunctions> convert(final int value) {
    // noneOf gives an empty set, so a mask of 0, or one whose bits match no entry, returns an
    // empty set rather than null.
    final EnumSet<com.velneria.timapi.constants.AdminFunctions> result = EnumSet.noneOf(com.velneria.timapi.constants.AdminFunctions.class);

    // HashMap iteration order is unspecified, but the EnumSet keeps its members in declaration
    // order, so the result does not depend on it.
    for(final Map.Entry<Integer, com.velneria.timapi.constants.AdminFunctions> entry : protocol2TimApi.entrySet()) {
      // Tests one bit at a time, and bits with no entry, including the sign bit of a negative int,
      // are ignored. Example: 521 has bits 1, 8 and 512 set, giving LOGIN, REBOOT and BALANCE.
      if((value & entry.getKey().intValue()) != 0) {
        result.add(entry.getValue());
      }
    }

    return result;
  }

}
