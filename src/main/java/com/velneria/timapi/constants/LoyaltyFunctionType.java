/*
 * Four loyalty function types: init, update, deinit and query.
 */
package com.velneria.timapi.constants;

public enum LoyaltyFunctionType {
    INIT,
    UPDATE,
    DEINIT,
    QUERY
}
