/*
 * Stand-in for com.here.sdk.search.SearchOptions of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. The language and the most results of a search.
 */
package com.here.sdk.search;

import com.here.sdk.core.LanguageCode;

public final class SearchOptions {
    public final LanguageCode languageCode;
    public final int maxItems;

    public SearchOptions(LanguageCode languageCode, int maxItems) {
        this.languageCode = languageCode;
        this.maxItems = maxItems;
    }
}
