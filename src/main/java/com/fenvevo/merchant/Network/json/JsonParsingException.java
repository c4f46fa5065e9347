/*
 * Checked failure from JsonHelper when JSON can't be read into or written from a model; the
 * two-argument form keeps Gson's error as the cause.
 */
package com.fenvevo.merchant.Network.json;

/**
 * JSON that does not fit the model it is read into.
 */
public class JsonParsingException extends Exception {

    public JsonParsingException(String message) {
        super(message);
    }

    public JsonParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
