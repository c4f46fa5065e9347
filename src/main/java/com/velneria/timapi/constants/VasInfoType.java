package com.velneria.timapi.constants;

/**
 * Type of vas info
 */
public enum VasInfoType {
	/** Wol alternative ID. */
	WOLALT_ID,
	/** Wol transaction Match. */
	WOLTRX_MATCH,
	/** Wol transaction ID. */
	WOLTRX_ID,
	/** Identification time. */
	WOLTRX_IDENT_TIME,
	/** User alias. */
	WOLUSER_ALIAS,
	/** Card data alias (used especially for FID cards). */
	WOLCARD_ALIAS,
	/** Data to ECR indicator. */
	WOLAGR_DATA_TO_ECRINDICATOR,
	/** Additional VAS data request indicator. */
	WOLAGR_REQ_ADD_VASDATA_INDICATOR,
	/** Send VAS data to host indicator. */
	WOLAGR_RES_DATA_TO_HST_INDICATOR,
	/** Amount specific VAS Program Id number. */
	WOLAMT_VASPRG,
	/** Custom tag for VAS program. */
	WOLVASPRG_CTNR,
	/** VAS program ID. */
	WOLVASPRG_ID,
	/** VAS program name. */
	WOLVASPRG_NAME,
	/** Match ID for this VAS program. */
	WOLVASPRG_MTCH_ID,
	/** VAS special identification. */
	WOLVASSPEC_ID,
	/** Data to ECR indicator. */
	WOLDATA_TO_ECRIND,
	/** Request additional VAS data indicator. */
	WOLREQ_ADD_VASDATA_IND,
	/** Additional VAS data transfer communication mode. */
	WOLADD_VASDATA_COM_MD,
	/** Send VAS data to host indicator. */
	WOLRES_DATA_TO_HST_IND,
	/** Additional VAS data. */
	WOLADD_VASDATA,
	/** VAS support version. */
	WOLSUPPORT_VER
}
