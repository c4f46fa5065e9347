/*
 * Stand-in for com.here.sdk.core.errors.InstantiationErrorException of the HERE SDK for Android
 * (not served by any registry), with the members QuotesHere calls. Thrown when an engine cannot be
 * made; the stand-in engines are always made, so nothing throws it.
 */
package com.here.sdk.core.errors;

public class InstantiationErrorException extends Exception {
}
