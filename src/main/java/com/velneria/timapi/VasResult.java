/*
 * Carries a value-added-service result: a list type and a map of byte arrays keyed by info type,
 * both returned as stored.
 */
package com.velneria.timapi;

import com.velneria.timapi.constants.VasInfoListType;
import com.velneria.timapi.constants.VasInfoType;

import java.util.Collections;
import java.util.Map;

public class VasResult
{
	private final VasInfoListType vasInfoListType;
	private final Map<VasInfoType,byte[]> vasInformation;

	public VasResult(VasInfoListType vasInfoListType, Map<VasInfoType,byte[]> vasInformation)
	{
		this.vasInfoListType = vasInfoListType;
		// The map is a read-only view of the caller's map, not a copy, and null stays null.
		if (vasInformation != null)
			this.vasInformation = Collections.unmodifiableMap(vasInformation);
		else
			this.vasInformation = null;
	}

	public VasInfoListType getVasInfoListType()
	{
		return vasInfoListType;
	}

	public Map<VasInfoType,byte[]> getVasInformation()
	{
		return vasInformation;
	}
}
