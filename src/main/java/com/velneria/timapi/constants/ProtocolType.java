package com.velneria.timapi.constants;

/**
 * Protocol types; SIXML is the only constant.
 */
public enum ProtocolType {
    SIXML
}
