/*
 * Maps the three connection states between the API enum and their protocol strings, with a lookup
 * table for each direction built in the static block. Both tables must list the same pairs for
 * conversions to round-trip.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class ConnectionStatus {

  private static final Map<com.velneria.timapi.constants.ConnectionStatus, String> timApi2Protocol = new HashMap<>();
  private static final Map<String, com.velneria.timapi.constants.ConnectionStatus> protocol2TimApi;

  static {
    timApi2Protocol.put(com.velneria.timapi.constants.ConnectionStatus.DISCONNECTED, "Disconnected");
    timApi2Protocol.put(com.velneria.timapi.constants.ConnectionStatus.LOGGED_OUT, "LoggedOut");
    timApi2Protocol.put(com.velneria.timapi.constants.ConnectionStatus.LOGGED_IN, "LoggedIn");

    protocol2TimApi = new HashMap<>();

    protocol2TimApi.put("Disconnected", com.velneria.timapi.constants.ConnectionStatus.DISCONNECTED);
    protocol2TimApi.put("LoggedOut", com.velneria.timapi.constants.ConnectionStatus.LOGGED_OUT);
    protocol2TimApi.put("LoggedIn", com.velneria.timapi.constants.ConnectionStatus.LOGGED_IN);
  }

  private ConnectionStatus() {
  }

  public static String convert(final com.velneria.timapi.constants.ConnectionStatus connectionStatus) {
    return timApi2Protocol.get(connectionStatus);
  }

  public static com.velneria.timapi.constants.ConnectionStatus convert(final String sixmlValue) {
    // Lookup is case-sensitive, so "loggedin" is not found and gives null, as does null input.
    return protocol2TimApi.get(sixmlValue);
  }

  public static com.velneria.timapi.constants.ConnectionStatus convertIfValid(final String sixmlValue) {
    // containsKey rejects absent strings before get, so any string outside the three listed
    // returns null, not an exception.
    if (!protocol2TimApi.containsKey(sixmlValue)) {
      return null;
    }
    return protocol2TimApi.get(sixmlValue);
  }
}
