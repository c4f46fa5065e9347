/*
 * Stand-in for com.here.sdk.search.SearchError of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. Why a search gave no results.
 */
package com.here.sdk.search;

public enum SearchError {
    /** No place data can be reached. */
    OFFLINE
}
