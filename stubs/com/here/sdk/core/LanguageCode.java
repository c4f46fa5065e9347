/*
 * Stand-in for com.here.sdk.core.LanguageCode of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. The language of search results.
 */
package com.here.sdk.core;

public enum LanguageCode {
    EN_GB
}
