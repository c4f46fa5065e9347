/*
 * Converts resource parameter types between the library enum and their wire names through a
 * forward and a reverse table that the static block fills with the same ten pairs. Each wire name
 * is the enum name in camel case, e.g. PETROL_CARD_DATA2 becomes "PetrolCardData2". Lookups never
 * throw: an unknown constant or name, and null, all come back as null, so callers must check the
 * result before using it.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

public final class ResourceParameterType {
	/**
	 * Forward table used when encoding; every key put below has exactly one name.
	 */
	private static final Map<com.velneria.timapi.constants.ResourceParameterType, String> timApi2Protocol = new HashMap<com.velneria.timapi.constants.ResourceParameterType, String>();
	/**
	 * Reverse table used when decoding; it must list exactly the forward pairs swapped so that a
	 * value survives a round trip.
	 */
	private static final Map<String, com.velneria.timapi.constants.ResourceParameterType> protocol2TimApi = new HashMap<String, com.velneria.timapi.constants.ResourceParameterType>();
	static {
		timApi2Protocol.put(com.velneria.timapi.constants.ResourceParameterType.CODE_CHECK_TYPE, "CodeCheckType");
		timApi2Protocol.put(com.velneria.timapi.constants.ResourceParameterType.CODE_CHECK_KEY_ID, "CodeCheckKeyId");
		timApi2Protocol.put(com.velneria.timapi.constants.ResourceParameterType.CODE_CHECK_DATA, "CodeCheckData");
		timApi2Protocol.put(com.velneria.timapi.constants.ResourceParameterType.REGULAR_DATA_QUERY_TYPE, "RegularDataQueryType");
		timApi2Protocol.put(com.velneria.timapi.constants.ResourceParameterType.REGULAR_DATA, "RegularData");
		timApi2Protocol.put(com.velneria.timapi.constants.ResourceParameterType.PETROL_CARD_DATA1, "PetrolCardData1");
		timApi2Protocol.put(com.velneria.timapi.constants.ResourceParameterType.PETROL_CARD_DATA2, "PetrolCardData2");
		timApi2Protocol.put(com.velneria.timapi.constants.ResourceParameterType.PETROL_CARD_DATA3, "PetrolCardData3");
		timApi2Protocol.put(com.velneria.timapi.constants.ResourceParameterType.ACTIVE_READERS, "ActiveReaders");
		timApi2Protocol.put(com.velneria.timapi.constants.ResourceParameterType.EXPONENT, "Exponent");
		protocol2TimApi.put("CodeCheckType", com.velneria.timapi.constants.ResourceParameterType.CODE_CHECK_TYPE);
		protocol2TimApi.put("CodeCheckKeyId", com.velneria.timapi.constants.ResourceParameterType.CODE_CHECK_KEY_ID);
		protocol2TimApi.put("CodeCheckData", com.velneria.timapi.constants.ResourceParameterType.CODE_CHECK_DATA);
		protocol2TimApi.put("RegularDataQueryType", com.velneria.timapi.constants.ResourceParameterType.REGULAR_DATA_QUERY_TYPE);
		protocol2TimApi.put("RegularData", com.velneria.timapi.constants.ResourceParameterType.REGULAR_DATA);
		// The three numbered entries are separate constants with separate names; "PetrolCardData4"
		// or "PetrolCardData" has no entry and decodes to null.
		protocol2TimApi.put("PetrolCardData1", com.velneria.timapi.constants.ResourceParameterType.PETROL_CARD_DATA1);
		protocol2TimApi.put("PetrolCardData2", com.velneria.timapi.constants.ResourceParameterType.PETROL_CARD_DATA2);
		protocol2TimApi.put("PetrolCardData3", com.velneria.timapi.constants.ResourceParameterType.PETROL_CARD_DATA3);
		protocol2TimApi.put("ActiveReaders", com.velneria.timapi.constants.ResourceParameterType.ACTIVE_READERS);
		protocol2TimApi.put("Exponent", com.velneria.timapi.constants.ResourceParameterType.EXPONENT);
	}
	
	private ResourceParameterType() {
	}
	
	public static String convert(com.velneria.timapi.constants.ResourceParameterType value) {
		return timApi2Protocol.get(value);
	}
	
	/**
	 * Exact, case-sensitive lookup: "Exponent" gives EXPONENT, "exponent" gives null.
	 */
	public static com.velneria.timapi.constants.ResourceParameterType convert(String value) {
		return protocol2TimApi.get(value);
	}
	
	/**
	 * Same result as convert(String), since no stored value is null and a missing key yields null
	 * either way.
	 */
	public static com.velneria.timapi.constants.ResourceParameterType convertIfValid(String value) {
		if (protocol2TimApi.containsKey(value)) {
			return protocol2TimApi.get(value);
		}
		
		return null;
	}
}
