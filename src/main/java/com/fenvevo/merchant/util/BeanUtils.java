/*
 * Copies map entries onto an object by calling public setters named "set" plus the camel-cased
 * key, and returns the same object.
 */
package com.fenvevo.merchant.util;

import java.util.Map;
import java.util.Set;

public class BeanUtils {

    private static final String SETTER_PREFIX = "set";

    public static <T> T populate(T object, Map<String, Object> data) {
        Set<String> keys = data.keySet();

        for (String key : keys) {
            tryToSetProperty(object, key, data.get(key));
        }

        return object;
    }

    private static void tryToSetProperty(Object object, String key, Object value) {
        try {
            String setterName = SETTER_PREFIX + StringUtils.convertToCamelCase(key);

            // The setter must take exactly the value's runtime class; a mismatch, a null value or
            // a failing setter skips that key silently.
            object.getClass().getMethod(setterName, value.getClass()).invoke(object, value);
        } catch (Exception e) {
            // ignore
        }
    }
}
