/*
 * Translates card reader states between the API's enum and the protocol's string names in both
 * directions. Two private maps hold the same eight pairs, one keyed by enum constant and one by
 * string. They are filled once during class initialization and only read afterwards. The convert
 * overloads pick a direction by argument type, and convertIfValid is the string-to-enum lookup
 * guarded by a containsKey check.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class CardReaderStatus {

  private static final Map<com.velneria.timapi.constants.CardReaderStatus, String> timApi2Protocol = new HashMap<>();
  /**
   * Declared final without an initializer, so the static block below must assign it exactly once
   * before any put.
   */
  private static final Map<String, com.velneria.timapi.constants.CardReaderStatus> protocol2TimApi;

  static {
    timApi2Protocol.put(com.velneria.timapi.constants.CardReaderStatus.CARD_READER_CLOSED, "CardReaderClosed");
    timApi2Protocol.put(com.velneria.timapi.constants.CardReaderStatus.CARD_MANUALLY_ENTERED, "CardManuallyEntered");
    timApi2Protocol.put(com.velneria.timapi.constants.CardReaderStatus.CARD_SWIPED, "CardSwiped");
    timApi2Protocol.put(com.velneria.timapi.constants.CardReaderStatus.CARD_NOT_REMOVED, "CardNotRemoved");
    timApi2Protocol.put(com.velneria.timapi.constants.CardReaderStatus.CARD_PRESENTED, "CardPresented");
    timApi2Protocol.put(com.velneria.timapi.constants.CardReaderStatus.CARD_READER_EMPTY, "CardReaderEmpty");
    timApi2Protocol.put(com.velneria.timapi.constants.CardReaderStatus.CARD_INSERTED, "CardInserted");
    timApi2Protocol.put(com.velneria.timapi.constants.CardReaderStatus.CARD_EJECTED, "CardEjected");

    protocol2TimApi = new HashMap<>();

    // Each string key must match the string paired with the same constant above, character for
    // character and case included, or a round trip through both convert methods would not return
    // the original value.
    protocol2TimApi.put("CardReaderClosed", com.velneria.timapi.constants.CardReaderStatus.CARD_READER_CLOSED);
    protocol2TimApi.put("CardManuallyEntered", com.velneria.timapi.constants.CardReaderStatus.CARD_MANUALLY_ENTERED);
    protocol2TimApi.put("CardSwiped", com.velneria.timapi.constants.CardReaderStatus.CARD_SWIPED);
    protocol2TimApi.put("CardNotRemoved", com.velneria.timapi.constants.CardReaderStatus.CARD_NOT_REMOVED);
    protocol2TimApi.put("CardPresented", com.velneria.timapi.constants.CardReaderStatus.CARD_PRESENTED);
    protocol2TimApi.put("CardReaderEmpty", com.velneria.timapi.constants.CardReaderStatus.CARD_READER_EMPTY);
    protocol2TimApi.put("CardInserted", com.velneria.timapi.constants.CardReaderStatus.CARD_INSERTED);
    protocol2TimApi.put("CardEjected", com.velneria.timapi.constants.CardReaderStatus.CARD_EJECTED);
  }

  private CardReaderStatus() {
  }

  public static String convert(final com.velneria.timapi.constants.CardReaderStatus cardReaderStatus) {
    // Returns null for a null constant or one with no entry, since HashMap.get finds no mapping
    // for it.
    return timApi2Protocol.get(cardReaderStatus);
  }

  public static com.velneria.timapi.constants.CardReaderStatus convert(final String sixmlValue) {
    return protocol2TimApi.get(sixmlValue);
  }

  public static com.velneria.timapi.constants.CardReaderStatus convertIfValid(final String sixmlValue) {
    // An unknown, misspelled or null string yields null here, and no exception is thrown.
    if (!protocol2TimApi.containsKey(sixmlValue)) {
      return null;
    }
    return protocol2TimApi.get(sixmlValue);
  }
}
