package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * This class converts the KernelType enumeration between the TimApi library
 * and the SIXml protocol representation.
 **/
public final class KernelType {

	// keeps track of the timApi lib enumeration and corresponding protocol Integer
	private static final Map<com.velneria.timapi.constants.KernelType, Integer> timApi2Protocol = new HashMap<com.velneria.timapi.constants.KernelType, Integer>();

	// keeps track of the protocol Integer and corresponding timApi lib enumeration
	private static final Map<Integer, com.velneria.timapi.constants.KernelType> protocol2TimApi = new HashMap<Integer, com.velneria.timapi.constants.KernelType>();

	/**
	 * static initializer adds the mappings
	 */
	static {
		// The protocol side is numeric; EMV_CONTACT uses -1 so that 0 through 7 line up with
		// ENTRY_POINT and KERNEL1 to KERNEL7, for example KERNEL3 maps to 3.
		timApi2Protocol.put(com.velneria.timapi.constants.KernelType.EMV_CONTACT,	-1);
		timApi2Protocol.put(com.velneria.timapi.constants.KernelType.ENTRY_POINT,	 0);
		timApi2Protocol.put(com.velneria.timapi.constants.KernelType.KERNEL1,		 1);
		timApi2Protocol.put(com.velneria.timapi.constants.KernelType.KERNEL2,		 2);
		timApi2Protocol.put(com.velneria.timapi.constants.KernelType.KERNEL3,		 3);
		timApi2Protocol.put(com.velneria.timapi.constants.KernelType.KERNEL4,		 4);
		timApi2Protocol.put(com.velneria.timapi.constants.KernelType.KERNEL5,		 5);
		timApi2Protocol.put(com.velneria.timapi.constants.KernelType.KERNEL6,		 6);
		timApi2Protocol.put(com.velneria.timapi.constants.KernelType.KERNEL7,		 7);

		// Must stay the exact inverse of timApi2Protocol; a value present in only one map converts
		// one way but not back.
		protocol2TimApi.put(-1, com.velneria.timapi.constants.KernelType.EMV_CONTACT);
		protocol2TimApi.put( 0, com.velneria.timapi.constants.KernelType.ENTRY_POINT);
		protocol2TimApi.put( 1, com.velneria.timapi.constants.KernelType.KERNEL1);
		protocol2TimApi.put( 2, com.velneria.timapi.constants.KernelType.KERNEL2);
		protocol2TimApi.put( 3, com.velneria.timapi.constants.KernelType.KERNEL3);
		protocol2TimApi.put( 4, com.velneria.timapi.constants.KernelType.KERNEL4);
		protocol2TimApi.put( 5, com.velneria.timapi.constants.KernelType.KERNEL5);
		protocol2TimApi.put( 6, com.velneria.timapi.constants.KernelType.KERNEL6);
		protocol2TimApi.put( 7, com.velneria.timapi.constants.KernelType.KERNEL7);
	}

	/**
	 * Hidden constructor of utility class.
	 */
	private KernelType() {
	}

	/**
	 * Converts a KernelType (timApi-Lib) into an integer representation used in TimApi-Protocol.
	 * 
	 * @param activity
	 *            timApi-Lib representation of enumeration value
	 * @return timApi-Protocol representation of enumeration value
	 */
	public static int convert(final com.velneria.timapi.constants.KernelType activity) {
		// The Integer from the map is auto-unboxed to int, so a null argument or an unmapped
		// constant throws NullPointerException instead of returning a value.
		return timApi2Protocol.get(activity);
	}

	/**
	 * Convert a KernelType (timApi-Protocol) into an enumeration used in TimApi-Lib.
	 * 
	 * @param i
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value
	 */
	public static com.velneria.timapi.constants.KernelType convert(final int i) {
		// The int is boxed to Integer for the lookup; any value outside -1 to 7 returns null.
		return protocol2TimApi.get(i);
	}

	/**
	 * Convert a KernelType (timApi-Protocol) into an enumeration used in TimApi
	 * 
	 * @param i
	 *            timApi-Protocol representation of enumeration value
	 * @return timApi-Lib representation of enumeration value or null if the value is unknown
	 */
	public static com.velneria.timapi.constants.KernelType convertIfValid(final Integer i) {

		// Accepts a boxed Integer, so a null input is allowed and returns null, as do values
		// outside -1 to 7.
		if (!protocol2TimApi.containsKey(i)) {
			return null;
		}

		return protocol2TimApi.get(i);
	}
}
