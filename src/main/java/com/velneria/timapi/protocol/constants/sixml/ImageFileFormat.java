package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * This class converts the ImageFileFormat enumeration between the TimApi library
 * and the SIXml protocol representation.
 **/
public final class ImageFileFormat {

	// keeps track of the timApi lib enumeration and corresponding protocol String
	private static final Map<com.velneria.timapi.constants.ImageFileFormat, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.ImageFileFormat, String>();

	// keeps track of the protocol String and corresponding timApi lib enumeration
	private static final Map<String, com.velneria.timapi.constants.ImageFileFormat> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.ImageFileFormat>();

	/**
	 * static initializer adds the mappings
	 */
	static {
		// Protocol spellings use only a leading capital, for example "Jpeg" for JPEG; both
		// directions must agree on this exact spelling.
		timApi2Protocol.put(com.velneria.timapi.constants.ImageFileFormat.JPEG, "Jpeg");
		timApi2Protocol.put(com.velneria.timapi.constants.ImageFileFormat.PNG,  "Png");
		timApi2Protocol.put(com.velneria.timapi.constants.ImageFileFormat.BMP,  "Bmp");

		protocol2TimApi.put("Jpeg", com.velneria.timapi.constants.ImageFileFormat.JPEG);
		protocol2TimApi.put("Png",  com.velneria.timapi.constants.ImageFileFormat.PNG);
		protocol2TimApi.put("Bmp",  com.velneria.timapi.constants.ImageFileFormat.BMP);
	}

	/**
	 * Hidden constructor of utility class.
	 */
	private ImageFileFormat() {
	}

	/**
	 * Converts an ImageFileFormat (timApi-Lib) into a String representation used in TimApi-Protocol.
	 * 
	 * @param activity
	 *            timApi-Lib representation of enumeration value
	 * @return timApi-Protocol representation of enumeration value
	 */
	public static String convert(final com.velneria.timapi.constants.ImageFileFormat activity) {
		// Returns null for null or for a constant without a mapping.
		return timApi2Protocol.get(activity);
	}

	/**
	 * Convert an ImageFileFormat (timApi-Protocol) into an enumeration used in TimApi-Lib.
	 * 
	 * @param s
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value
	 */
	public static com.velneria.timapi.constants.ImageFileFormat convert(final String s) {
		// Lookup is case-sensitive: "JPEG" or "jpeg" returns null, only "Jpeg" maps to JPEG.
		return protocol2TimApi.get(s);
	}

	/**
	 * Convert an ImageFileFormat (timApi-Protocol) into an enumeration used in TimApi
	 * 
	 * @param s
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value or null if the value is unknown
	 */
	public static com.velneria.timapi.constants.ImageFileFormat convertIfValid(final String s) {

		// Null or unknown strings give null; the check and the get run as two map lookups on a map
		// that is only written during class initialization.
		if (!protocol2TimApi.containsKey(s)) {
			return null;
		}

		return protocol2TimApi.get(s);
	}
}
