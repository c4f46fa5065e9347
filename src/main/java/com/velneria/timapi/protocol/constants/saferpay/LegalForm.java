/*
 * Maps legal-form strings to LegalForm constants and back through value; the values keep mixed
 * case, such as GmbH and Misc.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum LegalForm {
    AG("AG"),
    /**
     * Looked up only by "GmbH" exactly; "GMBH" or "GMB_H" throws in withValue and gives null in
     * withValueIfValid.
     */
    GMB_H("GmbH"),
    MISC("Misc");

    public final String value;

    LegalForm (String value) {
        this.value = value;
    }

    public static LegalForm withValue (String value) {
        for (LegalForm item : LegalForm.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    public static LegalForm withValueIfValid (String value) {
        for (LegalForm item : LegalForm.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
