/*
 * Converts between a set of dialog functions in the API and a single protocol integer in which
 * each function owns one bit: 1, 2, 4 or 8. A set becomes an int by OR-ing its members' bits, and
 * an int becomes a set by testing each known bit.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public final class DialogFunctions {

  private static final Map<com.velneria.timapi.constants.DialogFunctions, Integer> timApi2Protocol = new HashMap<>();
  private static final Map<Integer, com.velneria.timapi.constants.DialogFunctions> protocol2TimApi;

  static {
    timApi2Protocol.put(com.velneria.timapi.constants.DialogFunctions.SHOW_SIGNATURE_CAPTURE, 1);
    timApi2Protocol.put(com.velneria.timapi.constants.DialogFunctions.SHOW_DIALOG, 2);
    timApi2Protocol.put(com.velneria.timapi.constants.DialogFunctions.SEND_CARD_COMMAND, 4);
    timApi2Protocol.put(com.velneria.timapi.constants.DialogFunctions.PRINT_ON_TERMINAL, 8);

    protocol2TimApi = new HashMap<>();

    protocol2TimApi.put(1, com.velneria.timapi.constants.DialogFunctions.SHOW_SIGNATURE_CAPTURE);
    protocol2TimApi.put(2, com.velneria.timapi.constants.DialogFunctions.SHOW_DIALOG);
    protocol2TimApi.put(4, com.velneria.timapi.constants.DialogFunctions.SEND_CARD_COMMAND);
    protocol2TimApi.put(8, com.velneria.timapi.constants.DialogFunctions.PRINT_ON_TERMINAL);
  }

  private DialogFunctions() {
  }

  public static int convert(final EnumSet<com.velneria.timapi.constants.DialogFunctions> dialogFunctions) {
    int result = 0;
    for (com.velneria.timapi.constants.DialogFunctions dialogFunction : dialogFunctions) {
      // Every constant in the set must have an entry, because a missing one makes get return null
      // and the unboxing to int throws NullPointerException.
      int dialogFunctionValue = timApi2Protocol.get(dialogFunction);
      // SHOW_DIALOG and PRINT_ON_TERMINAL give 2 | 8 = 10, and an empty set gives 0.
      result |= dialogFunctionValue;
    }

    return result;
  }

  public static EnumSet<com.velneria.timapi.constants.DialogFunctions> convert(final int sixmlValue) {
    EnumSet<com.velneria.timapi.constants.DialogFunctions> result = EnumSet.noneOf(com.velneria.timapi.constants.DialogFunctions.class);
    for (Map.Entry<Integer, com.velneria.timapi.constants.DialogFunctions> dialogFunction : protocol2TimApi.entrySet()) {
      // Decoding 10 keeps 2 and 8 and drops 1 and 4, giving SHOW_DIALOG and PRINT_ON_TERMINAL.
      // Bits without an entry are ignored, so 16 gives an empty set.
      if ((dialogFunction.getKey() & sixmlValue) != 0) {
        result.add(dialogFunction.getValue());
      }
    }


    return result;
  }

}
