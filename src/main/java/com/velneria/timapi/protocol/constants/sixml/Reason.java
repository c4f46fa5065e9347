/*
 * Converts the library's Reason constants to the text names the protocol carries and back, using
 * two maps filled in a static block when the class loads. Each of the ten constants has exactly
 * one string, and the second map holds the same ten pairs reversed, so a round trip such as
 * PIN_NOK to "PinNok" and back returns the original constant. Adding a constant needs an entry in
 * both maps, otherwise one direction returns null.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class Reason {

	private static final Map<com.velneria.timapi.constants.Reason, String> timApi2Protocol;
	/**
	 * Keys are compared with String.equals, so case matters: "pinok" finds nothing.
	 */
	private static final Map<String, com.velneria.timapi.constants.Reason> protocol2TimApi;

	static {
		timApi2Protocol = new HashMap<com.velneria.timapi.constants.Reason, String>();
		timApi2Protocol.put(com.velneria.timapi.constants.Reason.OK, "Ok");
		timApi2Protocol.put(com.velneria.timapi.constants.Reason.CORR, "Corr");
		timApi2Protocol.put(com.velneria.timapi.constants.Reason.STOP, "Stop");
		timApi2Protocol.put(com.velneria.timapi.constants.Reason.CARD_READER, "CardReader");
		timApi2Protocol.put(com.velneria.timapi.constants.Reason.AUTO_CONFIRM, "AutoConfirm");
		timApi2Protocol.put(com.velneria.timapi.constants.Reason.TIMEOUT, "Timeout");
		timApi2Protocol.put(com.velneria.timapi.constants.Reason.CODE_OK, "CodeOk");
		timApi2Protocol.put(com.velneria.timapi.constants.Reason.CODE_NOK, "CodeNok");
		timApi2Protocol.put(com.velneria.timapi.constants.Reason.PIN_OK, "PinOk");
		timApi2Protocol.put(com.velneria.timapi.constants.Reason.PIN_NOK, "PinNok");

		protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.Reason>();
		protocol2TimApi.put("Ok", com.velneria.timapi.constants.Reason.OK);
		protocol2TimApi.put("Corr", com.velneria.timapi.constants.Reason.CORR);
		protocol2TimApi.put("Stop", com.velneria.timapi.constants.Reason.STOP);
		protocol2TimApi.put("CardReader", com.velneria.timapi.constants.Reason.CARD_READER);
		protocol2TimApi.put("AutoConfirm", com.velneria.timapi.constants.Reason.AUTO_CONFIRM);
		protocol2TimApi.put("Timeout", com.velneria.timapi.constants.Reason.TIMEOUT);
		protocol2TimApi.put("CodeOk", com.velneria.timapi.constants.Reason.CODE_OK);
		protocol2TimApi.put("CodeNok", com.velneria.timapi.constants.Reason.CODE_NOK);
		protocol2TimApi.put("PinOk", com.velneria.timapi.constants.Reason.PIN_OK);
		protocol2TimApi.put("PinNok", com.velneria.timapi.constants.Reason.PIN_NOK);
	}

	private Reason() {
	}

	/**
	 * Returns null for a constant without an entry or for null, since HashMap accepts a null key
	 * but none is stored here.
	 */
	public static String convert(com.velneria.timapi.constants.Reason from) {
		return timApi2Protocol.get(from);
	}

	public static com.velneria.timapi.constants.Reason convert(String verbalReason) {
		return protocol2TimApi.get(verbalReason);
	}

	/**
	 * Gives null for unknown or null text, for example "Cancel".
	 */
	public static com.velneria.timapi.constants.Reason convertIfValid(String verbalReason) {
		if (!protocol2TimApi.containsKey(verbalReason)) {
			return null;
		}
		return protocol2TimApi.get(verbalReason);
	}
}
