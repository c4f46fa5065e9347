/*
 * Stand-in for com.here.sdk.search.SearchOptions of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. The language and the most results of a search;
 * SearchEngine finds no results, so it keeps neither.
 */
package com.here.sdk.search;

import com.here.sdk.core.LanguageCode;

public final class SearchOptions {

    public SearchOptions(LanguageCode languageCode, int maxItems) {
    }
}
