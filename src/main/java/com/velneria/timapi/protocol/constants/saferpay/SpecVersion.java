/*
 * The single spec version constant, carrying its text as value.
 */
package com.velneria.timapi.protocol.constants.saferpay;

public enum SpecVersion {
    V1_12("1.12");

    public final String value;

    SpecVersion (String value) {
        this.value = value;
    }
}
