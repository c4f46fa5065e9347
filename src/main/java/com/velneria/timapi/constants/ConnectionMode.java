/*
 * Two connection modes: broadcast or on a fixed IP.
 */
package com.velneria.timapi.constants;

public enum ConnectionMode {
    BROADCAST,
    ON_FIX_IP
}
