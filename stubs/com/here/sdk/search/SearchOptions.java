/*
 * Stand-in for com.here.sdk.search.SearchOptions of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. The language and the most results of a search;
 * the stand-in's place list (see SearchEngine) has one language, so only the most results count.
 */
package com.here.sdk.search;

import com.here.sdk.core.LanguageCode;

public final class SearchOptions {
    final int maxItems;

    public SearchOptions(LanguageCode languageCode, int maxItems) {
        this.maxItems = maxItems;
    }
}
