/*
 * Stand-in for com.here.sdk.search.SuggestCallback of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. Receives the result of SearchEngine.suggest.
 */
package com.here.sdk.search;

import java.util.List;

public interface SuggestCallback {
    void onSuggestCompleted(SearchError searchError, List<Suggestion> suggestions);
}
