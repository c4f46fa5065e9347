/*
 * Maps the protocol's function-group names to enum constants with the same lookup pair as
 * Function: withValue throws IllegalArgumentException on an unknown or null name, and
 * withValueIfValid returns null.
 */
package com.velneria.timapi.protocol.constants.sixml;

public enum FunctionGroup {
    STATUS("Status"),
    ADMIN("Admin"),
    FIN_TRANSACTION("FinTransaction"),
    NON_FIN_TRANSACTION("NonFinTransaction"),
    DIALOG("Dialog"),
    REMOTE("Remote");

    /**
     * Holds the exact, case-sensitive wire name that both lookups compare against.
     */
    public final String value;

    private FunctionGroup(String value) {
        this.value = value;
    }

    public static FunctionGroup withValue(String value) {
        for (FunctionGroup functionGroup : FunctionGroup.values()) {
            if (functionGroup.value.equals(value))
                return functionGroup;
        }

        throw new IllegalArgumentException();
    }

    public static FunctionGroup withValueIfValid(String value) {
        for (FunctionGroup functionGroup : FunctionGroup.values()) {
            if (functionGroup.value.equals(value))
                return functionGroup;
        }

        return null;
    }
}
