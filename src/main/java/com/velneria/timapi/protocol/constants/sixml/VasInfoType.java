/*
 * Translates VasInfoType enum constants to and from their protocol string names through two static
 * lookup tables. The static initializer fills the enum-to-string table by hand, then inverts it to
 * build the string-to-enum table, so a mapping is added in one place and both directions agree.
 * Lookups in either direction return null for anything not listed, including null input. The
 * tables are written only during class initialization and only read afterwards.
 */
package com.velneria.timapi.protocol.constants.sixml;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains maps for converting constants of the timapi and the sixml.
 * 
 */
public final class VasInfoType {

    /**
     * Private so the class is used only through its static methods.
     */
    private VasInfoType() {
        
    }
    
    private static final Map<com.velneria.timapi.constants.VasInfoType, String> timApi2Protocol = 
                                                    new HashMap<com.velneria.timapi.constants.VasInfoType, String>();

    /**
     * Filled solely by inverting timApi2Protocol, so it should not be edited directly.
     */
    private static final Map<String, com.velneria.timapi.constants.VasInfoType> protocol2TimApi = 
                                                    new HashMap<String, com.velneria.timapi.constants.VasInfoType>();
    static {
        // Each protocol string must stay unique; two constants sharing a string would leave only
        // one of them in the reverse map, chosen by HashMap iteration order.
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLALT_ID, "WOLAltID");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLTRX_MATCH, "WOLTrxMatch");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLTRX_ID, "WOLTrxId");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLTRX_IDENT_TIME, "WOLTrxIdentTime");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLUSER_ALIAS, "WOLUserAlias");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLCARD_ALIAS, "WOLCardAlias");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLAGR_DATA_TO_ECRINDICATOR, "WOLAgrDataToECRIndicator");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLAGR_REQ_ADD_VASDATA_INDICATOR, "WOLAgrReqAddVASDataIndicator");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLAGR_RES_DATA_TO_HST_INDICATOR, "WOLAgrResDataToHstIndicator");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLAMT_VASPRG, "WOLAmtVASPrg");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLVASPRG_CTNR, "WOLVASPrgCtnr");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLVASPRG_ID, "WOLVASPrgID");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLVASPRG_NAME, "WOLVASPrgName");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLVASPRG_MTCH_ID, "WOLVASPrgMtchID");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLVASSPEC_ID, "WOLVASSpecID");

        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLDATA_TO_ECRIND, "WOLDataToECRInd");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLREQ_ADD_VASDATA_IND, "WOLReqAddVASDataInd");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLADD_VASDATA_COM_MD, "WOLAddVASDataComMd");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLRES_DATA_TO_HST_IND, "WOLResDataToHstInd");
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLADD_VASDATA, "WOLAddVASData");
        
        timApi2Protocol.put(com.velneria.timapi.constants.VasInfoType.WOLSUPPORT_VER, "WOLSupportVer");

        
        // from timApi2Protocol create protocol2TIMAPI
        for (Map.Entry<com.velneria.timapi.constants.VasInfoType, String> entry :
                timApi2Protocol.entrySet()) {
            // Swaps key and value, e.g. WOLTRX_ID to "WOLTrxId" becomes "WOLTrxId" to WOLTRX_ID.
            protocol2TimApi.put(entry.getValue(), entry.getKey());
        }
    }

    public static String convert(com.velneria.timapi.constants.VasInfoType status) {
        // Yields null for null or for a constant that has no entry above.
        return timApi2Protocol.get(status);
    }

    /**
     * Checks whether the given string is a valid {@link com.velneria.timapi.constants.VasInfoType} 
     * constant and returns the correct enum value. If it contains a string that is null or an
     * unknown value, null is returned.
     * 
     * @param status the VAS infotype string
     * @return if the given argument is a valid constant, the matching enum value. Otherwise null.
     */
    public static com.velneria.timapi.constants.VasInfoType convertIfValid(String status) {
        // Matching is exact and case-sensitive, so "woltrxid" is unknown and yields null, as does
        // null.
        if (!protocol2TimApi.containsKey(status)) {
            return null;
        }
        return protocol2TimApi.get(status);
    }
    
    public static com.velneria.timapi.constants.VasInfoType convert(String status) {
        // Gives the same result as convertIfValid, because no entry maps to a null value.
        return protocol2TimApi.get(status);
    }
}
