/*
 * Stand-in for com.here.sdk.core.errors.InstantiationErrorException of the HERE SDK for Android
 * (not served by any registry), with the members QuotesHere calls. Thrown when an engine cannot be
 * made.
 */
package com.here.sdk.core.errors;

public class InstantiationErrorException extends Exception {
    public InstantiationErrorException(String message) {
        super(message);
    }
}
