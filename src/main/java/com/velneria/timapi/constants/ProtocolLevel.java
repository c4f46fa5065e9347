/*
 * Protocol levels; SIXML_2_2 is the only constant.
 */
package com.velneria.timapi.constants;

public enum ProtocolLevel {
    SIXML_2_2
}
