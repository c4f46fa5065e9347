/*
 * Lists the option names exchanged with the protocol, each constant carrying its exact wire
 * string. An incoming string is resolved back to a constant by a linear scan over values(), either
 * strictly by throwing or leniently by returning null.
 */
package com.velneria.timapi.protocol.constants.sixml;

public enum OptionType {
    SIXML_AUTO_COMMIT("sixml:AutoCommit"),
    SIXML_PROTOCOL_LEVEL("sixml:ProtocolLevel"),
    SIXML_COMMIT_TIMEOUT("sixml:CommitTimeout"),
    SIXML_PROCEED_TIMEOUT("sixml:ProceedTimeout"),
    SIXML_GUIDES("sixml:Guides"),
    SIXML_CARD_INSERTION_TIMEOUT("sixml:CardInsertionTimeout"),
    SIXML_CARD_REMOVAL_TIMEOUT("sixml:CardRemovalTimeout"),
    SIXML_AUTO_SHIFT_MANAGEMENT("sixml:AutoShiftManagement"),
    SIXML_AUTO_SHUTTER_MANAGEMENT("sixml:AutoShutterManagement"),
    SIXML_PARTIAL_APPROVAL("sixml:PartialApproval"),
    SIXML_DCC("sixml:Dcc"),
    SIXML_TIP("sixml:Tip"),
    SIXML_PARTIAL_COMMIT("sixml:PartialCommit"),
    SIXML_PROCEED_REQUIRED("sixml:ProceedRequired"),
    SIXML_ALLOW_CLOSED_CARD_INSERT("sixml:AllowClosedCardInsert"),
    SIXML_QRCTIMEOUT("sixml:QRCTimeout"),
    SIXML_LATE_CHECKIN_TIMEOUT("sixml:LateCheckinTimeout"),
    SIXML_FAST_NTF_MODE("sixml:FastNtfMode"),
    SIXML_PERSISTENT_STATE("sixml:PersistentState");

    /**
     * Wire name, compared case-sensitively by both lookups below.
     */
    public final String value;
    
    private OptionType(String value) {
        this.value = value;
    }

    /**
     * @throws IllegalArgumentException   if the value is NULL or not supported
     */
    public static OptionType withValue(String value) {
        // Returns the first constant whose string equals the argument. A null argument never
        // matches because equals(null) is false, so both null and unknown names reach the throw.
        for ( OptionType optionType : values() ) {
            if ( optionType.value.equals(value) ) {
                return optionType;
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * @return NULL if the value is NULL or not supported
     */
    public static OptionType withValueIfValid(String value) {
        // Uses the same scan as withValue but ends with null instead of throwing; for example,
        // "sixml:dcc" in the wrong case gives null.
        for ( OptionType optionType : values() ) {
            if ( optionType.value.equals(value) ) {
                return optionType;
            }
        }
        return null;
    }

}
