package com.velneria.timapi.constants;

/**
 * Indicates the type of the VasInfoList
 */
public enum VasInfoListType {
	/** Vas info list with WolMatch info */
	WOL_MATCH,
	/** Vas info list with WolProgram info */
	WOL_PROGRAM
}
