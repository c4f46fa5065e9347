/*
 * Stand-in for com.here.sdk.search.SearchEngine of the HERE SDK for Android (not served by any
 * registry), with the members QuotesHere calls. HERE's place search runs on HERE's servers, which
 * are not rebuilt here: suggest searches the place list of this machine that the Places stand-in
 * searches too (com.altavo.standin.PlaceList) for the query's text, nearest the query's centre
 * first, and answers with a place for each, on the main thread. When the list can't be read the
 * request ends with SearchError.OFFLINE.
 */
package com.here.sdk.search;

import android.os.Handler;
import android.os.Looper;

import com.altavo.standin.PlaceList;
import com.here.sdk.core.errors.InstantiationErrorException;
import com.here.sdk.core.threading.TaskHandle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SearchEngine {
    private final Handler main = new Handler(Looper.getMainLooper());

    public SearchEngine() throws InstantiationErrorException {
    }

    /**
     * The place list is searched on the calling thread before suggest returns, and only the
     * callback waits for the main thread; HERE's engine searches asynchronously, and its handle
     * can cancel the request.
     */
    public TaskHandle suggest(TextQuery query, SearchOptions options, SuggestCallback callback) {
        try {
            List<Suggestion> suggestions = new ArrayList<>();
            for (PlaceList.Place p : PlaceList.find(query.query, query.areaCenter.latitude, query.areaCenter.longitude, options.maxItems)) {
                suggestions.add(new Suggestion(new Place(p)));
            }
            main.post(() -> callback.onSuggestCompleted(null, suggestions));
        } catch (IOException e) {
            main.post(() -> callback.onSuggestCompleted(SearchError.OFFLINE, null));
        }
        return new TaskHandle() {
        };
    }
}
