/*
 * Stand-in for com.here.sdk.search.SearchEngine of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. HERE's place search runs on HERE's servers, which
 * are not rebuilt here and hold the only place data: every suggest request ends with
 * SearchError.OFFLINE, on the main thread. Addresses reach QuotesHere through
 * QuotesHere.getSelectAddresLatLong instead.
 */
package com.here.sdk.search;

import android.os.Handler;
import android.os.Looper;

import com.here.sdk.core.errors.InstantiationErrorException;
import com.here.sdk.core.threading.TaskHandle;

public final class SearchEngine {
    private final Handler main = new Handler(Looper.getMainLooper());

    public SearchEngine() throws InstantiationErrorException {
    }

    public TaskHandle suggest(TextQuery query, SearchOptions options, SuggestCallback callback) {
        main.post(() -> callback.onSuggestCompleted(SearchError.OFFLINE, null));
        return new TaskHandle() {
        };
    }
}
