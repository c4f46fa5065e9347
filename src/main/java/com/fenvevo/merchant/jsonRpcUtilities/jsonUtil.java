/*
 * Both readers treat a missing key and JSON null alike, returning null or the given default.
 */
package com.fenvevo.merchant.jsonRpcUtilities;

import org.json.JSONObject;

/**
 * Reads values of a JSON object that may be absent.
 */
public final class jsonUtil {

    private jsonUtil() {
    }

    /** The value as text (an object or array as its JSON), or null when absent. */
    public static String getString(JSONObject json, String key) {
        Object value = json.opt(key);
        // Numbers come back as text too, e.g. 5 gives "5".
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    /** The boolean value, or defaultValue when absent; a value of another type throws ClassCastException. */
    public static Boolean getBool(JSONObject json, String key, Boolean defaultValue) {
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? defaultValue : (Boolean) value;
    }
}
