/*
 * Wraps the single wallet string MASTERPASS, exposes it through value and resolves it back with
 * withValue, which throws on any other input, or withValueIfValid, which returns null for it.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum WalletType {
    MASTERPASS("MASTERPASS");

    public final String value;

    WalletType (String value) {
        this.value = value;
    }

    public static WalletType withValue (String value) {
        for (WalletType item : WalletType.values())
            if (item.value.equals(value))
                return item;
        throw new IllegalArgumentException();
    }

    public static WalletType withValueIfValid (String value) {
        for (WalletType item : WalletType.values())
            if (item.value.equals(value))
                return item;
        return null;
    }
}
