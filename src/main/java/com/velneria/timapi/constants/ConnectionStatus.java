/*
 * Three connection states, declared from disconnected through logged out to logged in.
 */
package com.velneria.timapi.constants;

public enum ConnectionStatus {
    DISCONNECTED,
    LOGGED_OUT,
    LOGGED_IN
}
