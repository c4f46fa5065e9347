/*
 * Hands out one JsonHelper, built when the class loads and shared by every caller.
 */
package com.fenvevo.merchant.Network.json;

/**
 * Gives the SDK's JSON reader for the back end's models.
 */
public final class JsonHelperFactory {

    private static final JsonHelper sParser = new JsonHelper();

    private JsonHelperFactory() {
    }

    public static JsonHelper getParser() {
        return sParser;
    }
}
